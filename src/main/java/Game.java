import javax.microedition.lcdui.Graphics;

// im Menü-Handling werden die einzelnen Zustände verwaltet(Hauptmenü, Spiel...)
// wenn das Spiel läuft -> also Level geladen, Sprites vorhanden sind, wird die play(Graphics g) Methode ausgeführt
public class Game {
	static Player player;
	// Array der verschiedenen Spritetypen (Sprite[]s)
	static Civilian[] civilian;
	static Hydra[] hydra;
	/**
	 * Type ids as used by getSprite: 1 for civilians, 2 for hydras.
	 */
	static byte[] spriteList=new byte[] {
		Sprite.CIVILIAN,
		Sprite.HYDRA
	};
	static final int HYDRA_ANZ=10;
	static final int CIVILIANS_ANZ=20;
	static final int BONUS_ANZ=3;
	static final int POINTS_BONUS=100;
	static final int POINTS_CIVILIAN=50;
	static final int POINTS_DEATH=-100;
	
	static Sprite[] getSprite(byte type) {
		if (type==Sprite.CIVILIAN) return civilian;
		else if (type==Sprite.HYDRA) return hydra;
		// Any other type gets null.
		return null;
	}
	
	// Anzahl der aktuellen Zivilisten im Level
	static int civiliansLeft=CIVILIANS_ANZ;
	// Anzahl der geretteten Zivilisten
	static int civiliansSaved=0;
	static int disksCollected=0;
	
	// Level Init-Befehle
	public static void init() {
		// Spawn
		civiliansSaved=0;
		disksCollected=0;
		// The map has to exist before the first setValidPos, which checks border tiles.
		Level.generateMap(1);
		// The last game's sprites go before any sprite is placed.
		civilian=new Civilian[CIVILIANS_ANZ];
		hydra=new Hydra[HYDRA_ANZ];
		// The player is placed first, because every later setValidPos also tests against the
		// player.
		player=new Player();
		setValidPos(player);
		
		for (int i=0; i<civilian.length; i++) {
			civilian[i]=new Civilian();
			setValidPos(civilian[i]);			
		}
		
		for (int i=0; i<hydra.length; i++) {
			hydra[i]=new Hydra();
			setValidPos(hydra[i]);			
		}
		// A rejected hydra spot that overlaps a civilian counts as a kill in checkColSprites, so
		// the counters and hit flags are reset once every sprite stands.
		for (int i=0; i<civilian.length; i++) civilian[i].hit=false;
		civiliansLeft=CIVILIANS_ANZ;
		player.init();
		// Bonus-Disk
		for (int i=0;i<BONUS_ANZ;i++) {
			int tilex,tiley;
			tilex=tiley=0;
			// suche leeres Feld
			while (Level.levelMap[tiley][tilex]!=Level.EMPTY) {
				tilex=Tb.rnd(Level.tiles_w);
				tiley=Tb.rnd(Level.tiles_h);
			}
			Level.levelMap[tiley][tilex]=Level.BONUS;
		}
	}
	
	// zufällige Position wird gewählt
	// es wird gewährleistet, dass keine Kollision mit anderen Sprites besteht
	// s ist die Sprite, die geprüft wird
	public static void setValidPos(Sprite s) {
		boolean col=true;
		while (col) {
			// Spawns start at x 64 and y 32. The random spans are 54*32 = 1728 and 27*32 = 864
			// pixels.
			s.x=64+Tb.rnd(54*32);
			s.y=32+Tb.rnd(27*32);

			// Retries until no check reports a collision, with no try limit.
			col=Level.checkBorderTiles(s);
			// Hydra und Zivilisten nicht im Startbereich zulassen
			if (s.x<256&s.y>832) col=true;
			// Kollistion mit anderen Sprites checken
			if (!col) col=SpriteTool.checkColWithAllSprites(s);
			// The player isn't tested against itself.
			if (!col&&!s.equals(player)) col=SpriteTool.checkColSprites(s,player);
		}
	}
	
	//0=Game 1=MainMenu 2=GameOver 3=Mission complete 4=manual 5=about 6=pause
	public static int[] state={1};
	public static final int PLAY=0;
	public static final int MAINMENU=1;
	public static final int GAME_OVER=2;
	public static final int FINISHED=3;
	public static final int MANUAL=4;
	public static final int ABOUT=5;
	public static final int PAUSE=6;
	
	// zeichnet je nach Zustand Spiel oder Menü
	// Aufruf durch Ac.java
	public static void drawGame(Graphics g) {
		Tb.pumpTimer();
		switch (state[0]) {
			case PLAY: play(g);
				break;
			case MAINMENU: mainMenu(g);
				break;
			case GAME_OVER: game_over(g);
				break;
			case FINISHED: finished(g);
				break;	
			case MANUAL: manual(g);
				break;
			case ABOUT: about(g);
				break;
			case PAUSE: pause(g);
				break;
		}
	}
	
	static int screenTimer=0;
	// Wenn das Spiel läuft -playstate
	public static void play(Graphics g) {
		// player bewegen, Animieren, scrolling
		player.move(g);
		player.scrollMap(g);
		// Leveltiles zeichnen
		Level.drawTiles(g);
		// alle Sprites zeichnen
		SpriteTool.drawSprites(g);
		// player zeichnen
		player.draw(g);		
		// hud zeichnen (keine Koordinaten sonder Bildschirmposition)
		g.translate(-Player.xt,-Player.yt);
		// The origin moves by -Player.xt,-Player.yt, so the HUD is placed by screen position. The
		// clip is reset to the whole screen.
		g.setClip(0,0,Tb.w,Tb.h);
		drawHUD(g);
		
		// Resets the counter so the next static screen draws on its first frame.
		screenTimer=0;		
		// Pause
		if (Ac.numkey[0]) {
			Ac.clearKeys();
			state[0]=PAUSE;
		}
		// wenn alle Zivilisten tot sind
		if (civiliansLeft<=0 && civiliansSaved==0) {
			Ac.clearKeys();
			state[0]=GAME_OVER;
		}
			
		// wenn alle Zivilisten in den Teleportern sind
		if (civiliansLeft<=0 && civiliansSaved>0) {
			Ac.clearKeys();
			state[0]=FINISHED;
		}
	}
	public static void pause(Graphics g) {
		screenTimer++;
		// Static screens draw only on the first frame after entering, when screenTimer is 1. Later
		// frames leave the picture as it is.
		if (screenTimer<2) {
			Tb.clearScreen(0,g);
			g.drawImage(Tb.img[Tb.PNGPAUSE],(Tb.w-Tb.img[Tb.PNGPAUSE].getWidth())/2,
					(Tb.h-Tb.img[Tb.PNGPAUSE].getHeight())/2,0);
			Tb.drawOutlineString("-PAUSE-",Tb.w/2,0,Tb.anchorM,Tb.font,g);
			drawPressAnyKey(g);
		}
		// wenn, WARTENDE Taste gedrückt
		if (Ac.anyKey) {
			screenTimer=0;
			state[0]=PLAY;
			// Clears key 0 so play doesn't switch back to PAUSE at once.
			Ac.numkey[0]=false;
		}
	}
	
	// auswahl
	public static int selection=0;
	public static void mainMenu(Graphics g) {
		screenTimer++;
		
		
		if (screenTimer<2) {
			drawBackground(g);
			
			int lx=Tb.w/2-70;
			// Centres the 22 px logo above the menu. For h=320: (160-22)/2-13 = 56.
			int ly=(Tb.h/2-22)/2-13;
			// Logo
			Tb.drawFrame(Tb.PNGLOGO,141,22,0,0,0,lx,ly,g);
			
			Tb.drawCustomString("SPACE RESCUE",Tb.w/2-48,ly+26,96,8,8,g);
			
			int tx=Tb.w/2-50;
			int ty=Tb.h/2-22;
			g.setColor(0x0000ff);
			// The bar moves 12 px per entry, the same spacing as the menu lines.
			g.fillRect(tx-2,ty-2+12*selection,108,12);
			Tb.drawCustomString("(1) Start",tx,ty,1000,8,8,g);
			Tb.drawCustomString("(2) Anleitung",tx,ty+12,1000,8,8,g);
			Tb.drawCustomString("(3) Info",tx,ty+24,1000,8,8,g);
			Tb.drawCustomString("(4) Ende",tx,ty+36,1000,8,8,g);
			
			int cx=Tb.w/2-68;
			// Centres the line below the menu. For h=320: 182+(320-182)/2-4 = 247.
			int cy=Tb.h/2+22+(Tb.h-(Tb.h/2+22))/2-4;
			Tb.drawCustomString("  2008 Sternwerk",cx,cy,1000,8,8,g);
			Tb.drawCustomString("v0.2",Tb.w-32,Tb.h-8,40,8,8,g);
		}
		if (screenTimer>0) {
			// A digit picks an entry directly; fire picks the highlighted one.
			if ((Ac.numkey[1])|(Ac.firekey&selection==0)) {
				Ac.clearKeys();
				screenTimer=0;
				state[0]=PLAY;
				// Each start builds a new level.
				init();
			}
			else if ((Ac.numkey[2])|(Ac.firekey&selection==1)) {
				Ac.clearKeys();
				screenTimer=0;
				state[0]=MANUAL;
			}
			else if ((Ac.numkey[3])|(Ac.firekey&selection==2)) {
				Ac.clearKeys();
				screenTimer=0;
				state[0]=ABOUT;
			}
			else if ((Ac.numkey[4])|(Ac.firekey&selection==3)) {
				Ac.clearKeys();
				Ac.midlet.notifyDestroyed();
			}
			else if (Ac.downkey) {
				Ac.clearKeys();
				screenTimer=0;
				// The mask wraps 0..3: (3+1)&3 = 0 and (0-1)&3 = 3.
				selection=(selection+1)&3;
				Ac.downkey=false;
			}
			else if (Ac.upkey) {
				Ac.clearKeys();
				screenTimer=0;
				selection=(selection-1)&3;
				Ac.upkey=false;
			}
		}
	}
	
	public static void game_over(Graphics g) {
		screenTimer++;
		
		Tb.drawOutlineString("GAME OVER!",Tb.w/2,Tb.h/2,Tb.anchorM,Tb.font,g);
		
		// Key presses count only after 20 frames, about one second at 50 ms per frame.
		if (Ac.anyKey&&screenTimer>20) {
			screenTimer=0;
			state[0]=MAINMENU;
			Ac.clearKeys();
		}
	}
	
	// mögliche Endkommentare und die dafür nötige Mindestpunktzahl
	public static final String[] comment=new String[] {
		"miserabel","schlecht","naja...","okay",
		"ganz gut","gut!","sehr gut!","Hervorragend!","Phänomenal!","!PERFEKT!",
	};
	/**
	 * Ascending minimum scores, one per entry in comment. The first value stops the search at
	 * index 0 for any lower score.
	 */
	public static final int[] commentscore=new int[] {-999999,0,200,400,500,700,1000,1100,1150,1300,};
	public static void finished(Graphics g) {
		screenTimer++;
		if (screenTimer<2) {
			drawBackground(g);
			
			Tb.drawCustomString("MISSION BEENDET",Tb.w/2-60,(Tb.h/2-28)/2-4,1000,
					8,8,g);

			// Searches from the top. A score of 450 stops at 400, giving "okay".
			int commentIndex=commentscore.length-1;
			while (player.score<commentscore[commentIndex]) {
				commentIndex--;
			}
			
			// Leerzeichen für die Ausrichtung ein- und zweistelliger Zahlen
			String savedSpace=" " +(civiliansSaved>=10?"":" ");
			String lostSpace=" " +(CIVILIANS_ANZ-civiliansSaved>=10?"":" ");
			Tb.drawCustomString(
					"Gerettet:"+savedSpace +civiliansSaved+" > " +civiliansSaved*POINTS_CIVILIAN +"\n"+
					"Verloren:"+lostSpace +(CIVILIANS_ANZ-civiliansSaved)+" > "
					  +(CIVILIANS_ANZ-civiliansSaved)*POINTS_DEATH +"\n"+  
					"Disks   :"+disksCollected+"/"+BONUS_ANZ+" > "+disksCollected*POINTS_BONUS+"\n"
					+"\n"+
					"TOTAL   :      "+player.score+"\n"+
					"\n"+
					" " +comment[commentIndex],
					Tb.w/2-72,Tb.h/2-28,Tb.w-20,56,8,g
			);
			drawPressAnyKey(g);
		}
		// Waits 40 frames, about two seconds, before a key counts.
		if (Ac.anyKey&&screenTimer>40) {
			screenTimer=0;
			state[0]=MAINMENU;
			Ac.clearKeys();
		}
	}
	
	public static void manual(Graphics g) {
		screenTimer++;
		if (screenTimer<2) {
			drawBackground(g);
			Tb.drawCustomString(
					"ANLEITUNG\n"+
					"Eine Forschungseinrichtung wurde von Hydralisken überrannt."+
					" Die Wissenschaftler sind in Panik!\n"+
					"Deine Aufgabe ist es, die Wissenschaftler zu finden und sicher"+
					" zu den Teleportern zu führen.\n"+
					"\n"+
					"STEUERUNG\n"+
					" 123 \n 4 6 Bewegen\n 789 \n  0  Pause",
					10,
					10,
					Tb.w-20,
					Tb.h-20,
					8,g
			);
			drawPressAnyKey(g);
		}
		if (Ac.anyKey) {
			screenTimer=0;
			state[0]=MAINMENU;
			Ac.clearKeys();
		}
	}
	
	public static void about(Graphics g) {
		screenTimer++;
		if (screenTimer<2) {
			drawBackground(g);
			
			String about="INFO\nhttp://spacerescue.example\n" +
					"Dieses Spiel ist Freeware und steht in keiner Verbindung zu" +
					" Blizzard Entertainment. Das Spiel darf frei verbreitet werden, solange" +
					" es unverändert und kostenlos bleibt.\n\n";
			String disclaimer="StarCraft®: Brood War®\n" +
					"©1998 Blizzard Entertainment, Inc. All rights reserved. " +
					"StarCraft, Brood War and Blizzard Entertainment are trademarks or " +
					"registered trademarks of Blizzard Entertainment, Inc. in the U.S. and/or other countries.";
			
			Tb.drawCustomString(
					about+disclaimer
					,g
			);
			drawPressAnyKey(g);
		}
		if (Ac.anyKey) {
			screenTimer=0;
			state[0]=MAINMENU;
			Ac.clearKeys();
		}
	}
	
	public static void drawHUD(Graphics g) {
		Tb.drawCustomString("P:"+player.score,5,5,100,10,8,g);
		Tb.drawCustomString("\u2764:"+civiliansSaved,5,13,100,10,8,g);
		Tb.drawCustomString("\u263A:"+civiliansLeft,5,21,100,10,8,g);
		// Dead civilians are derived: 20 total, 12 left and 5 saved gives 3.
		Tb.drawCustomString("\u2620:"+(CIVILIANS_ANZ-civiliansLeft-civiliansSaved),5,29,100,10,8,g);
		Tb.drawCustomString("\u2752:"+disksCollected,5,37,100,10,8,g);
	}
	
	static void drawBackground(Graphics g) {
		g.drawImage(Tb.img[Tb.JPGBG],(Tb.w-Tb.img[Tb.JPGBG].getWidth())/2,
				(Tb.h-Tb.img[Tb.JPGBG].getHeight())/2,0);
	}
	
	static void drawPressAnyKey(Graphics g) {
		Tb.drawCustomString("(TASTE DRÜCKEN)",(Tb.w-120)/2,Tb.h-12,1000,8,8,g);
	}
}
