/*
 * Holds the game world as a 30 by 30 grid of tile numbers, each cell 64 by 32 pixels, and draws
 * and queries it. generateMap copies the built-in level_1 data into levelMap, and createBackground
 * renders repeated background cells into bgImg. levelMap and bgImg stay null until those two run,
 * so both must come before drawTiles. drawTiles places bgImg through drawBG and then draws every
 * non-empty cell in the window that starts at -Player.xt, -Player.yt. getTile, setTile and
 * clearTile read or write the cell under a sprite's centre, and checkBorderTiles tests four points
 * near its corners against tileSolid. All state is static and shared by these methods.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Level {
	
	
	/**
	 * Working copy of the current level, indexed [row][column]. setTile and clearTile change only
	 * this copy and never level_1, so a later generateMap call restores the stored layout.
	 */
	static byte[][] levelMap;
	
	// indexed by tile number: true where the tile blocks movement
	static final boolean[] tileSolid = {
			false,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			false,
			false,
			false,
			false,
			
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			true,
			
			false,
			false,
			false,	
			false,
			false,
			false,
			true,
			true,
			
			false,
			false,
			true,
			true,
			false,
			false,
			true,
			true,
			false,
			false,
			true,
			true,
			false,
			false,
			true,
			true,
			
			false,
			false,
			false,
			false
	};
	
	
		/**
		 * Map size in cells. With the 64 by 32 pixel cells below, the map spans 1920 by 960
		 * pixels, which is the range drawTiles tests before it indexes levelMap.
		 */
		static final int tiles_w = 30;
		static final int tiles_h = 30;
		/**
		 * Cell size in pixels. drawTiles snaps with the masks ~63 and ~31, which equal rounding
		 * down to a cell only while these stay 64 and 32, so changing a size here means changing
		 * its mask too.
		 */
		static final int RASTER_X = 64;
		static final int RASTER_Y = 32;
		
		static final byte EMPTY = 0;
		/**
		 * Every number in GOALS, BONUS and BLOOD maps to false in tileSolid, so sprites pass over
		 * them. In level_1 each 40,41 pair sits directly above a 44,45 pair, e.g. indexes 123,124
		 * over 153,154.
		 */
		static final byte[] GOALS = {40,41,44,45};
		static final byte BONUS = 48;
		static final byte BLOOD = 49;
		
		static Image bgImg;
		static int bgImg_w;
		static int bgImg_h;
		/**
		 * Current animation frame for BONUS tiles, kept between drawTiles calls.
		 */
		static byte bonusFrame = 0;

		// tile numbers of level 1, row by row (tiles_w per row)
		static byte level_1[] = new byte[tiles_w * tiles_h];
		
		
		static{
			// Cells not assigned here stay 0, which is EMPTY, because a new byte array starts
			// zeroed. The index is row * 30 + column, so level_1[123] = 40 lies in row 4, column
			// 3; the blank-line groups in this block do not mark row ends.
			level_1[0] = 1;
			level_1[1] = 1;  
			level_1[2] = 1;  
			level_1[3] = 18;  
			level_1[4] = 7;  
			level_1[5] = 1;  
			level_1[6] = 1;  
			level_1[7] = 1;  
			level_1[8] = 1;  
			level_1[9] = 1;  
			level_1[10] = 1;  
			level_1[11] = 1;  
			level_1[12] = 1;  
			level_1[13] = 1;  
			level_1[14] = 1;  
			level_1[15] = 1;  
			level_1[16] = 1;  
			level_1[17] = 1;  
			level_1[18] = 1;  
			level_1[19] = 1;  
			level_1[20] = 1;  
			level_1[21] = 1;  
			level_1[22] = 1;  
			level_1[23] = 1;  
			level_1[24] = 1;  
			level_1[25] = 1;  
			level_1[26] = 1;  
			level_1[27] = 1;  
			level_1[28] = 1;  
			level_1[29] = 1;  
			level_1[30] = 1;  
			level_1[31] = 1;
			
			level_1[32] = 16;
			level_1[33] = 22;
			level_1[34] = 11;
			level_1[35] = 6;
			level_1[36] = 1;
			level_1[37] = 1;
			level_1[38] = 17;
			level_1[39] = 5;
			
			level_1[40] = 1;  
			level_1[41] = 1;  
			level_1[42] = 1;  
			level_1[43] = 1;  
			level_1[44] = 1;  
			level_1[45] = 1;  
			level_1[46] = 19;  
			level_1[47] = 5;
			
			level_1[48] = 1;  
			level_1[49] = 1;  
			level_1[50] = 1;  
			level_1[51] = 1;  
			level_1[52] = 1;  
			level_1[53] = 1;  
			level_1[54] = 19;  
			level_1[55] = 7;
			
			level_1[56] = 1;  
			level_1[57] = 1;  
			level_1[58] = 1;  
			level_1[59] = 1;  
			level_1[60] = 1;  
			level_1[61] = 18;  
			level_1[62] = 20;  
			level_1[63] = 26;
			
			level_1[64] = 14;
			level_1[65] = 10;
			level_1[66] = 4;
			level_1[67] = 18;
			level_1[68] = 21;
			level_1[69] = 9;
			level_1[70] = 6;
			level_1[71] = 1;
			
			level_1[72] = 1;  
			level_1[73] = 1;  
			level_1[74] = 1;  
			level_1[75] = 17;  
			level_1[76] = 23;  
			level_1[77] = 9;  
			level_1[78] = 6;  
			level_1[79] = 1;
			
			level_1[80] = 1;  
			level_1[81] = 1;  
			level_1[82] = 1;  
			level_1[83] = 16;  
			level_1[84] = 23;  
			level_1[85] = 11;  
			level_1[86] = 4;  
			level_1[87] = 1;
			
			level_1[88] = 1;  
			level_1[89] = 1;  
			level_1[90] = 19;  
			level_1[91] = 22;  
			level_1[92] = 26;  
			level_1[95] = 14;
			
			level_1[96] = 8;
			level_1[97] = 23;
			level_1[98] = 25;
			level_1[99] = 13;
			level_1[100] = 10;
			level_1[101] = 7;
			level_1[102] = 1;
			level_1[103] = 1;
			
			level_1[104] = 19;
			level_1[105] = 21;
			level_1[106] = 27;
			level_1[107] = 13;
			level_1[108] = 10;
			level_1[109] = 5;
			level_1[110] = 1;
			level_1[111] = 1;
			
			level_1[112] = 17;
			level_1[113] = 20;
			level_1[114] = 27;
			level_1[115] = 15;
			level_1[116] = 8;
			level_1[117] = 5;
			level_1[118] = 1;
			level_1[119] = 1;
			
			level_1[120] = 3;
			level_1[121] = 26;
			level_1[123] = 40;
			level_1[124] = 41;
			level_1[126] = 12;
			level_1[127] = 27;
			
			level_1[130] = 14;
			level_1[131] = 11;
			level_1[132] = 4;
			level_1[133] = 1;
			level_1[134] = 3;
			level_1[135] = 25;
			
			level_1[138] = 14;
			level_1[139] = 9;
			level_1[140] = 7;
			level_1[141] = 19;
			level_1[142] = 21;
			level_1[143] = 24;
			
			level_1[146] = 12;
			level_1[147] = 9;
			level_1[148] = 6;
			level_1[149] = 1;
			level_1[150] = 1;
			level_1[151] = 47;
			level_1[152] = 29;
			level_1[153] = 44;
			level_1[154] = 45;
			
			level_1[161] = 15;
			level_1[162] = 8;
			level_1[163] = 6;
			level_1[164] = 1;
			level_1[165] = 47;
			level_1[166] = 29;
			
			level_1[169] = 13;
			level_1[170] = 11;
			level_1[171] = 23;
			level_1[172] = 25;
			level_1[174] = 40;
			level_1[175] = 41;
			level_1[177] = 13;
			level_1[178] = 2;
			level_1[179] = 1;
			level_1[180] = 1;
			level_1[181] = 1;
			level_1[182] = 47;
			level_1[183] = 29;
			
			level_1[188] = 28;
			level_1[189] = 29;
			
			level_1[192] = 12;
			level_1[193] = 10;
			level_1[194] = 7;
			level_1[195] = 18;
			level_1[196] = 33;
			level_1[200] = 14;
			level_1[201] = 27;
			
			level_1[204] = 44;
			level_1[205] = 45;
			level_1[206] = 28;
			level_1[207] = 46;
			level_1[208] = 1;
			level_1[209] = 1;
			level_1[210] = 1;
			level_1[211] = 1;
			level_1[212] = 17;
			level_1[213] = 33;
			level_1[217] = 28;
			level_1[218] = 46;
			level_1[219] = 47;
			level_1[220] = 29;
			level_1[223] = 14;
			
			level_1[224] = 11;
			level_1[225] = 22;
			level_1[226] = 37;
			level_1[235] = 28;
			level_1[236] = 46;
			level_1[237] = 1;
			level_1[238] = 1;
			level_1[239] = 1;
			level_1[240] = 1;
			level_1[241] = 19;
			level_1[242] = 21;
			level_1[243] = 37;
			level_1[246] = 28;
			level_1[247] = 46;
			level_1[248] = 1;
			level_1[249] = 19;
			level_1[250] = 33;
			level_1[254] = 15;
			level_1[255] = 26;
			
			level_1[264] = 28;
			level_1[265] = 35;
			level_1[266] = 5;
			level_1[267] = 1;
			level_1[268] = 1;
			level_1[269] = 1;
			level_1[270] = 1;
			level_1[271] = 3;
			level_1[272] = 25;
			level_1[275] = 28;
			level_1[276] = 46;
			level_1[277] = 1;
			level_1[278] = 19;
			level_1[279] = 23;
			level_1[280] = 37;
			
			level_1[293] = 28;
			level_1[294] = 34;
			level_1[295] = 23;
			level_1[296] = 9;
			level_1[297] = 6;
			level_1[298] = 1;
			level_1[299] = 1;
			level_1[300] = 1;
			level_1[301] = 19;
			level_1[302] = 33;
			level_1[304] = 28;
			level_1[305] = 46;
			level_1[306] = 1;
			level_1[307] = 1;
			level_1[308] = 3;
			level_1[309] = 27;
			
			level_1[318] = 28;
			level_1[319] = 29;
			
			level_1[322] = 28;
			level_1[323] = 34;
			level_1[324] = 22;
			level_1[325] = 27;
			level_1[326] = 13;
			level_1[327] = 10;
			level_1[328] = 6;
			level_1[329] = 1;
			level_1[330] = 1;
			level_1[331] = 3;
			level_1[332] = 37;
			level_1[333] = 28;
			level_1[334] = 46;
			level_1[335] = 1;
			level_1[336] = 18;
			level_1[337] = 4;
			level_1[338] = 1;
			level_1[339] = 47;
			level_1[340] = 29;
			
			level_1[347] = 28;
			level_1[348] = 46;
			level_1[349] = 47;
			level_1[350] = 29;
			
			level_1[352] = 32;
			level_1[353] = 22;
			level_1[354] = 26;
			
			level_1[357] = 14;
			level_1[358] = 2;
			level_1[359] = 1;
			level_1[360] = 1;
			level_1[361] = 1;
			level_1[362] = 47;
			level_1[363] = 46;
			level_1[364] = 1;
			level_1[365] = 16;
			level_1[366] = 22;
			level_1[367] = 8;
			level_1[368] = 6;
			level_1[369] = 1;	
			level_1[370] = 47;
			level_1[371] = 29;
			
			level_1[376] = 28;
			level_1[377] = 35;
			level_1[378] = 4;
			level_1[379] = 16;
			level_1[380] = 31;
			level_1[381] = 29;
			level_1[382] = 36;
			level_1[383] = 26;
			level_1[386] = 28;
			level_1[387] = 46;
			level_1[388] = 1;
			level_1[389] = 1;
			level_1[390] = 1;
			level_1[391] = 1;
			level_1[392] = 1;
			level_1[393] = 1;
			level_1[394] = 19;
			level_1[395] = 20;
			level_1[396] = 26;
			level_1[397] = 12;
			level_1[398] = 10;
			level_1[399] = 5;
			level_1[400] = 1;
			level_1[401] = 47;
			level_1[402] = 29;
			
			level_1[405] = 28;
			level_1[406] = 34;
			level_1[407] = 23;
			level_1[408] = 8;
			level_1[409] = 20;
			level_1[410] = 11;
			level_1[411] = 31;
			level_1[412] = 29;
			
			level_1[415] = 28;
			level_1[416] = 46;
			level_1[417] = 1;
			level_1[418] = 1;
			level_1[419] = 1;
			level_1[420] = 1;
			level_1[421] = 1;
			level_1[422] = 1;
			level_1[423] = 18;
			level_1[424] = 39;
			level_1[425] = 24;
			
			level_1[428] = 14;
			level_1[429] = 9;
			level_1[430] = 7;
			level_1[431] = 16;
			level_1[432] = 33;
			
			level_1[434] = 28;
			level_1[435] = 34;
			level_1[436] = 22;
			level_1[437] = 27;
			level_1[438] = 12;
			level_1[439] = 24;
			level_1[440] = 15;
			level_1[441] = 11;
			level_1[442] = 30;
			level_1[443] = 29;
			level_1[445] = 32;
			level_1[446] = 7;
			level_1[447] = 1;
			level_1[448] = 1;
			level_1[449] = 1;
			level_1[450] = 1;
			level_1[451] = 1;
			level_1[452] = 17;
			level_1[453] = 22;
			level_1[454] = 11;
			level_1[455] = 30;
			level_1[456] = 29;
			
			level_1[459] = 13;
			level_1[460] = 11;
			level_1[461] = 20;
			level_1[462] = 37;
			level_1[464] = 32;
			level_1[465] = 38;
			level_1[466] = 26;
			
			level_1[471] = 15;
			level_1[472] = 42;
			level_1[473] = 33;
			level_1[475] = 36;
			level_1[476] = 11;
			level_1[477] = 6;
			level_1[478] = 1;
			level_1[479] = 1;
			level_1[480] = 1;
			level_1[481] = 19;
			level_1[482] = 21;
			level_1[483] = 26;
			level_1[484] = 15;
			level_1[485] = 10;
			level_1[486] = 31;
			level_1[487] = 29;
			
			level_1[490] = 15;
			level_1[491] = 24;
			level_1[494] = 36;
			level_1[495] = 10;
			level_1[496] = 31;
			level_1[497] = 29;
			
			level_1[500] = 28;	
			level_1[501] = 35;
			level_1[502] = 22;
			level_1[503] = 37;
			level_1[506] = 15;
			level_1[507] = 2;
			level_1[508] = 1;
			level_1[509] = 1;
			level_1[510] = 1;
			level_1[511] = 3;
			level_1[512] = 25;
			level_1[513] = 40;
			level_1[514] = 41;
			level_1[515] = 14;
			level_1[516] = 11;
			level_1[517] = 33;
			
			level_1[525] = 14;	
			level_1[526] = 11;	
			level_1[527] = 30;
			level_1[528] = 29;
			level_1[530] = 32;
			level_1[531] = 23;
			level_1[532] = 26;
			
			level_1[535] = 28;
			level_1[536] = 46;
			level_1[537] = 1;
			level_1[538] = 1;
			level_1[539] = 1;
			level_1[540] = 1;
			level_1[541] = 1;
			level_1[542] = 47;
			level_1[543] = 44;
			level_1[544] = 45;
			level_1[546] = 15;
			level_1[547] = 37;
			level_1[548] = 28;
			level_1[549] = 29;
			
			level_1[556] = 15;
			level_1[557] = 2;
			level_1[558] = 47;
			level_1[559] = 29;
			level_1[560] = 36;
			level_1[561] = 27;
			
			level_1[564] = 28;
			level_1[565] = 46;
			level_1[566] = 1;
			level_1[567] = 1;
			level_1[568] = 1;
			level_1[569] = 1;
			level_1[570] = 1;
			level_1[571] = 1;
			level_1[572] = 1;
			level_1[573] = 47;
			level_1[574] = 29;
			level_1[578] = 32;

			level_1[579] = 31;
			level_1[580] = 29;
			
			level_1[585] = 28;
			level_1[586] = 46;
			level_1[587] = 1;
			level_1[588] = 18;
			level_1[589] = 33;
			level_1[593] = 28;
			level_1[594] = 34;
			level_1[595] = 7;
			level_1[596] = 1;
			level_1[597] = 1;
			level_1[598] = 1;
			level_1[599] = 1;
			level_1[600] = 1;
			level_1[601] = 1;
			level_1[602] = 1;
			level_1[603] = 18;
			level_1[604] = 33;
			
			level_1[608] = 36;
			level_1[609] = 43;    
			level_1[610] = 33;
		    
			level_1[615] = 32;
			level_1[616] = 7;
			level_1[617] = 17;
			level_1[618] = 22;
			level_1[619] = 37;
			level_1[622] = 28;
			level_1[623] = 34;
			level_1[624] = 22;
			level_1[625] = 11;
			level_1[626] = 5;
			level_1[627] = 1;
			level_1[628] = 1;
			level_1[629] = 1;
			level_1[630] = 1;
			level_1[631] = 1;
			level_1[632] = 17;
			level_1[633] = 22;
			level_1[634] = 37;
			level_1[637] = 28;
			level_1[638] = 35;
			level_1[639] = 23;
			level_1[640] = 37;
			
			level_1[645] = 36;
			level_1[646] = 11;
			level_1[647] = 21;
			level_1[648] = 26;
			
			level_1[651] = 28;
			level_1[652] = 35;
			level_1[653] = 22;
			level_1[654] = 26;
			level_1[655] = 15;
			level_1[656] = 9;
			level_1[657] = 4;
			level_1[658] = 1;
			level_1[659] = 1;
			level_1[660] = 1;
			level_1[661] = 19;
			level_1[662] = 21;
			level_1[663] = 26;
			
			level_1[666] = 28;
			level_1[667] = 34;
			level_1[668] = 23;
			level_1[669] = 27;
			level_1[672] = 28;
			level_1[673] = 29;
			
			level_1[676] = 15;
			level_1[677] = 25;
			level_1[681] = 32;
			level_1[682] = 23;
			level_1[683] = 26;
			
			level_1[686] = 13;	
			level_1[687] = 8;
			level_1[688] = 6;
			level_1[689] = 1;
			level_1[690] = 1;
			level_1[691] = 3;
			level_1[692] = 25;
			level_1[696] = 32;
			level_1[697] = 22;
			level_1[698] = 27;
			level_1[701] = 28;
			level_1[702] = 46;
			level_1[703] = 47;
			
			level_1[711] = 36;
			level_1[712] = 27;
			
			level_1[717] = 12;
			level_1[718] = 2;
			level_1[719] = 1;
			level_1[720] = 1;
			level_1[721] = 16;
			level_1[722] = 30;
			level_1[723] = 29;
			
			level_1[726] = 36;
			level_1[727] = 26;
			
			level_1[730] = 28;
			level_1[731] = 46;
			level_1[732] = 1;
			level_1[733] = 19;
			level_1[734] = 33;
			level_1[738] = 28;
			
			level_1[745] = 40;
			level_1[746] = 41;
			level_1[747] = 32;
			level_1[748] = 6;
			level_1[749] = 1;
			level_1[750] = 16;
			level_1[751] = 20;
			level_1[752] = 10;
			level_1[753] = 31;
			level_1[754] = 29;
			
			level_1[759] = 28;
			level_1[760] = 46;
			level_1[761] = 1;
			level_1[762] = 17;
			level_1[763] = 23;
			level_1[764] = 37;
			
			level_1[767] = 28;
			level_1[768] = 46;
			level_1[769] = 47;
			level_1[770] = 29;
			level_1[775] = 44;
			level_1[776] = 45;
			level_1[777] = 36;
			level_1[778] = 2;
			level_1[779] = 1;
			
			level_1[780] = 20;
			level_1[781] = 24;
			level_1[782] = 14;
			level_1[783] = 9;	
			level_1[784] = 30;
			level_1[785] = 29;
			level_1[788] = 28;
			level_1[789] = 46;
			level_1[790] = 1;
			level_1[791] = 19;
			level_1[792] = 21;
			level_1[793] = 27;
			level_1[796] = 28;
			level_1[797] = 46;
			level_1[798] = 1;
			level_1[799] = 1;
			level_1[800] = 47;
			level_1[801] = 29;
			
			level_1[804] = 28;
			level_1[805] = 29;
			level_1[806] = 28;
			level_1[807] = 46;
			level_1[808] = 1;
			level_1[809] = 1;
			level_1[810] = 24;
			
			// Tile 51 is the highest number used and the last entry of tileSolid, which has 52
			// entries; checkBorderTiles looks up every tile it probes in that table.
			level_1[812] = 51;
			level_1[813] = 13;
			level_1[814] = 2;
			level_1[815] = 47;
			level_1[816] = 29;
			level_1[817] = 28;
			level_1[818] = 46;
			level_1[819] = 1;
			level_1[820] = 1;
			level_1[821] = 3;
			level_1[822] = 25;
			level_1[825] = 28;
			level_1[826] = 46;
			level_1[827] = 1;
			level_1[828] = 1;
			level_1[829] = 1;
			level_1[830] = 1;
			level_1[831] = 47;
			level_1[832] = 29;
			level_1[833] = 28;
			level_1[834] = 46;
			level_1[835] = 47;
			level_1[836] = 46;
			level_1[837] = 1;
			level_1[838] = 1;
			level_1[839] = 1;
			level_1[842] = 28;
			level_1[843] = 46;
			level_1[844] = 1;
			level_1[845] = 1;
			level_1[846] = 47;
			level_1[847] = 46;
			level_1[848] = 1;
			level_1[849] = 1;
			level_1[850] = 1;
			level_1[851] = 1;
			level_1[852] = 47;
			level_1[853] = 29;
			level_1[854] = 28;
			level_1[855] = 46;
			level_1[856] = 1;
			level_1[857] = 1;
			level_1[858] = 1;
			level_1[859] = 1;
			level_1[860] = 1;
			level_1[861] = 1;
			level_1[862] = 47;
			level_1[863] = 46;
			level_1[864] = 1;
			level_1[865] = 1;
			level_1[866] = 1;
			level_1[867] = 1;
			level_1[868] = 1;
			level_1[869] = 1;
			level_1[871] = 28;
			level_1[872] = 46;
			level_1[873] = 1;
			level_1[874] = 1;
			level_1[875] = 1;
			level_1[876] = 1;
			level_1[877] = 1;
			level_1[878] = 1;
			level_1[879] = 1;
			level_1[880] = 1;
			level_1[881] = 1;
			level_1[882] = 1;
			level_1[883] = 47;
			level_1[884] = 46;
			level_1[885] = 1;
			level_1[886] = 1;
			level_1[887] = 1;
			level_1[888] = 1;
			level_1[889] = 1;
			level_1[890] = 1;
			level_1[891] = 1;
			level_1[892] = 1;
			level_1[893] = 1;
			level_1[894] = 1;
			level_1[895] = 1;
			level_1[896] = 1;
			level_1[897] = 1;
			level_1[898] = 1;
			// Row 29 (indexes 870 to 899) is all solid tile 1 except index 870, which is left
			// EMPTY.
			level_1[899] = 1;
		}
		
		/**
		 * Builds a fresh levelMap for level_nr. Only 1 has stored data, so any other number yields
		 * a map whose cells are all EMPTY.
		 */
		public static void generateMap(int level_nr){
			
			// Kept in step with the row-major loops, so it always equals h * tiles_w + w; it
			// advances even when nothing is copied.
			int byte_nr = 0;
			
			// A new array on each call discards earlier setTile and clearTile changes.
			levelMap = new byte [tiles_h][tiles_w]; 
			
			for(int h = 0; h < tiles_h; h++){
				for( int w = 0; w < tiles_w; w++){
					// A level only gets cells through a branch like this one.
					if(level_nr == 1){
						levelMap[h][w] = level_1[byte_nr];
					}
					byte_nr++;
				}
			}
		}
		
		public static void drawTiles(Graphics g) {
			
			int rotate = 0;
			drawBG(g);
			
			// Advanced once per call, before the loops, so every bonus cell drawn in one call
			// shows the same frame.
			bonusFrame = Tb.getFrame(bonusFrame, (byte) 0, (byte)2,(byte)3);
			// Because x is snapped inside the loop, the first column can start up to 63 pixels
			// before the window. For example, a window start of 100 and Tb.w of 240 give x = 64,
			// 128, 192, 256 and 320, covering 64 to 384.
			for (int x = -Player.xt; x < (-Player.xt + Tb.w); x += RASTER_X) {
				for (int y = -Player.yt; y < (-Player.yt + Tb.h); y += RASTER_Y) {
					// snap to the tile grid
					x &= ~63;
					// On negative values the masks round toward minus infinity, e.g. -10 & ~31 =
					// -32, so cells left of or above the map still land on the grid and reach the
					// else branch.
					y &= ~31;
					if (x >= 0 && x < (tiles_w * RASTER_X) && y >= 0
							&& y < (tiles_h * RASTER_Y)) {
						// y picks the row and x the column; for example, x = 128 and y = 96 read
						// levelMap[3][2].
						byte tileNr = levelMap[y / RASTER_Y][x / RASTER_X];
						// EMPTY cells draw nothing, leaving the background from drawBG visible.
						if( tileNr != EMPTY){
							// Non-bonus tiles follow the sheet rule noted below, e.g. tile 22
							// gives column 22&3 = 2 and row 22>>2 = 5.
							if(tileNr == BONUS){
								// Bonus cells take their column from bonusFrame and pass 0 where
								// other tiles pass their row, so they ignore the tile number.
								Tb.drawFrame(Tb.PNGBONUS, RASTER_X, RASTER_Y, bonusFrame, rotate, 0, x, y, g);
							}else{
								// tile sheet: low two bits select the column, the rest the row
								Tb.drawFrame(Tb.PNGTILES,RASTER_X, RASTER_Y, tileNr&3,rotate, tileNr>>2, x, y, g);
							}
						}						
						
					} else {
						// Every cell outside the map uses column 1, row 0, the same sheet cell
						// that map tile 1 gets, so the edges match the solid tile 1.
						Tb.drawFrame(Tb.PNGTILES,RASTER_X, RASTER_Y, 1, 0, 0, x, y, g);
					}
				}
			}
		}
		
		/**
		 * Renders the background image once; drawBG only places it afterwards.
		 */
		public static void createBackground() {

			// The image is two cells wider than Tb.w, rounded down to whole cells. For example,
			// Tb.w 240 gives 368, rounded to 320, which is still more than 63 pixels beyond 240
			// and so covers the shift that drawBG's snapping adds.
			int w = (Tb.w + RASTER_X * 2); 
			bgImg_w = ((w/RASTER_X) * RASTER_X );
			// The height works the same way with 32-pixel cells; for example, Tb.h 320 gives 384,
			// already a multiple of 32.
			int h = (Tb.h + RASTER_Y * 2);
			bgImg_h = ((h/RASTER_Y) * RASTER_Y );
			// Image.createImage(width, height) gives a mutable image, which is what allows
			// getGraphics on the next line.
			bgImg = Image.createImage(bgImg_w,bgImg_h);
			Graphics b = bgImg.getGraphics();

			// Chooses the sheet column that fills every cell. The sheet is shifted left by bgTile
			// cells so that column lands in the clip, and 0 uses the first column.
			byte bgTile = 0;
			for (int spalte = 0; spalte <= bgImg_w; spalte += RASTER_X) {
				for (int zeile = 0; zeile <= bgImg_h; zeile += RASTER_Y) {
					// The clip limits each draw to one cell, so only a cell-sized part of the
					// whole tile sheet is copied each time.
					b.setClip(spalte, zeile, RASTER_X, RASTER_Y);
					b.drawImage(Tb.img[Tb.PNGTILES], spalte-bgTile*RASTER_X , zeile, Tb.anchor);
				}
			}
		}
		/**
		 * Places bgImg at the window origin rounded to a whole cell, so its repeated cells line up
		 * with the grid drawTiles draws on.
		 */
		public static void drawBG(Graphics g) {
			
			int ox = -Player.xt;
			int oy = -Player.yt;

			// Integer division truncates toward zero: -Player.xt = 100 gives ox = 64, while -100
			// gives -64, rounding up for negative values.
			ox /= RASTER_X;
			oy /= RASTER_Y;
			ox *= RASTER_X;
			oy *= RASTER_Y;
		
			g.drawImage(bgImg, ox, oy, Tb.anchor);
		}
		/**
		 * Returns the tile under the sprite's centre point. For example, x 100, w 20, y 50 and h
		 * 10 give the point (110, 55) and levelMap[1][1]. Points at or beyond 1920 by 960 pixels,
		 * or 64 or more pixels negative, throw ArrayIndexOutOfBoundsException.
		 */
		public static int getTile(Sprite s) {
			int mpX = s.x+ s.w/2;
			int mpY = s.y+ s.h/2;
			return levelMap[mpY/RASTER_Y][mpX/RASTER_X];
		}
		
		/**
		 * Writes into the same centre cell getTile reads, changing only levelMap; drawTiles shows
		 * the new tile on its next call.
		 */
		public static void setTile(Sprite s, byte tile) {
			int mpX = s.x+ s.w/2;
			int mpY = s.y+ s.h/2;
			levelMap[mpY/RASTER_Y][mpX/RASTER_X] = tile;
		}
		
		/**
		 * Returns true when any of four probe points lands on a tile that is true in tileSolid.
		 * The top two points sit 10 pixels outside the sprite's left and right edges; the bottom
		 * two sit on its lower corners without that widening.
		 */
		public static boolean checkBorderTiles(Sprite s){
			
			// For example, x 130, y 40, w 20 and h 30 probe (120, 40), (160, 40), (130, 70) and
			// (150, 70), which are cells [1][1], [1][2], [2][2] and [2][2].
			int x1 = (s.x-10), y1 = s.y;
			int x2 = (s.x+s.w+10), y2 = s.y;
			int x3 = s.x, y3 = (s.y+s.h);
			int x4 = (s.x+s.w), y4 = (s.y+s.h);
			
			// All four cells are read before any test, so a probe outside the map throws even when
			// an earlier probe would already return true. Tile values must lie in 0 to 51, the
			// range tileSolid covers.
			int colObOL = levelMap[y1/RASTER_Y][x1/RASTER_X];
			int colObOR = levelMap[y2/RASTER_Y][x2/RASTER_X];
			int colObUL = levelMap[y3/RASTER_Y][x3/RASTER_X];
			int colObUR = levelMap[y4/RASTER_Y][x4/RASTER_X];
			
			if( tileSolid[colObOL])
				return true;
			if( tileSolid[colObOR])
				return true;
			if( tileSolid[colObUL])
				return true;
			if( tileSolid[colObUR])
				return true;
			
			return false;
		}
		
		/**
		 * Same as setTile with EMPTY: the centre cell stops being drawn and, because tileSolid[0]
		 * is false, stops blocking checkBorderTiles.
		 */
		public static void clearTile(Sprite s) {
			int mpX = s.x+ s.w/2;
			int mpY = s.y+ s.h/2;
			levelMap[mpY/RASTER_Y][mpX/RASTER_X] = EMPTY;
		}
		
}
