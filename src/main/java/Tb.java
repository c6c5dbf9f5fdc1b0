/*
 * Static toolbox shared by the whole game: screen size, random numbers, images, rectangle tests, a
 * tick counter and sprite-sheet and bitmap-font drawing. preloader must run first. It builds the
 * font and random, loads every image, builds the background and then starts Game. pumpTimer
 * advances the counter that getFrame uses to pace all animations.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Tb 
{
	static final char cSKULL = '\u2620', cHEART ='\u2764';
	static final char cHEART1='\u2665', cSMILEY='\u263A';
	static final char cBOX = '\u2752';
	static int w, h;
	static byte anchor = Graphics.TOP|Graphics.LEFT,
			anchorM = Graphics.TOP|Graphics.HCENTER;
	static Random random;
	static Font font = Font.getDefaultFont();
	static int fontH;
	
	public static boolean preloaderReady = false;
	
	public static void preloader()
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		fontH = font.getHeight();
		
		// Created before Game.init, since any Tb.rnd call, including Sprite's dir initializer,
		// needs it.
		random = new Random();

		loadImages();

		Level.createBackground();
		
		Game.init();

		preloaderReady = true;
	}
	
	static Image[] img;
	static final byte PNGMEDIC = 0, PNGHYDRA = 1, PNGCIVILIAN = 2;
	static final byte PNGTILES = 3, PNGDEATH = 4, PNGBONUS = 5, PNGXFONT = 6;
	static final byte PNGLOGO = 7, PNGPAUSE = 8, JPGBG = 9;
	static final byte IMGCNT = 10;
	
	public static void loadImages()
	{
		try
		{
			// One failing load prints the message and skips the remaining createImage calls,
			// leaving those entries null.
			img = new Image[IMGCNT];
			img[PNGMEDIC] = Image.createImage("/medic.png");
			img[PNGHYDRA] = Image.createImage("/hydra.png");
			img[PNGCIVILIAN] = Image.createImage("/civilianweiss.png");
			img[PNGTILES] = Image.createImage("/StarcraftTiles.png");
			img[PNGDEATH] = Image.createImage("/blood.png");
			img[PNGBONUS] = Image.createImage("/DataDisk.png");
			img[PNGXFONT] = Image.createImage("/xfont.png");
			img[PNGLOGO] = Image.createImage("/Logo.png");
			img[PNGPAUSE] = Image.createImage("/PauseBG.png");
			img[JPGBG] = Image.createImage("/bg2.jpg");
		}
		catch(Exception e) {System.out.println("Bildladefehler! :" + e.getMessage());}
	}
	
public static boolean checkColPoint(int x1, int y1, int x2, int y2, int w, int h)
{
	if(x1>x2 && x1<x2+w && y1>y2 && y1<y2+h) return true;
	return false;
}

public static boolean checkCollision(int ax1, int ay1, int ax2, int ay2,
							int bx1, int by1, int bx2, int by2)
{
	// Edges are inclusive, so boxes that only touch count as colliding.
	if (ax2>=bx1 && bx2>=ax1 && ay2>=by1 && by2>=ay1) return true;
	return false;
}

public static boolean checkColRect(int ax1, int ay1, int aw, int ah,
									int bx1, int by1, int bw, int bh)
{
	int ax2 = ax1+aw, ay2 = ay1+ah;
	int bx2 = bx1+bw, by2 = by1+bh;
	return checkCollision(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2);
}

public static boolean checkColRectTol(int ax1, int ay1, int aw, int ah,
		int bx1, int by1, int bw, int bh, int tol)
{
	// With tol 5, the box moves 2 right and down and shrinks by 5, trimming 2 and 3 pixels from
	// opposite sides.
	bx1 += tol/2;
	by1 += tol/2;
	bw -= tol;
	bh -= tol;
	int ax2 = ax1+aw, ay2 = ay1+ah;
	int bx2 = bx1+bw, by2 = by1+bh;
	return checkCollision(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2);
}

	static void drawOutlineString(String s, int x, int y, int anchor,
										Font font, Graphics g)
{
		g.setFont(font);
		g.setColor(0x000000);
		// Four black copies shifted one pixel each way form an outline around the colored text
		// drawn last.
		g.drawString(s, x+1, y, anchor);
		g.drawString(s, x, y+1, anchor);
		g.drawString(s, x-1, y, anchor);
		g.drawString(s, x, y-1, anchor);
		g.setColor(0x7F7FFF);
		g.drawString(s, x, y, anchor);
}

	static byte timer=0;
	public static void pumpTimer()
{
	timer++;
	// A byte 127 wraps to -128 on increment. Resetting to 0 keeps timer%step in getFrame
	// non-negative.
	if(timer < 0) timer = 0;
}

	/**
	 * An out-of-range frame snaps to min first. The frame then advances only on ticks where timer
	 * is a multiple of step, wrapping past max to min. With step 3 each frame shows for three
	 * ticks.
	 */
	public static byte getFrame(byte frame, byte min, byte max, byte step)
{
	if(frame < min || frame > max) frame=min;
	if(step<1) step=1;
	if(timer%step == 0)
	{	frame++;
		if(frame > max) frame=min;
	}
	return frame;
}

	public static void drawFrame(byte image, int width, int height, int frame, int
			animation, int direction, int x, int y,Graphics g)
{
	// The clip exposes one cell. Shifting the sheet left by frame widths and up by direction
	// heights puts that cell at (x, y).
	g.setClip(x, y, width, height);
	g.drawImage(img[image], x-frame*width, y-direction*height, anchor);
	g.setClip(0,0,w, h);
}
	
	public static int rnd(int bound)
	{
		// The unsigned shift drops the sign, so the result is 0 to bound-1; bound must be
		// positive.
		return (random.nextInt() >>> 1) % bound;
	}

	public static void clearScreen(int bgColor, Graphics g)
	{
		g.setColor(bgColor);	
		g.fillRect(0, 0, w, h);
	}

	public static void drawCustomString(String s, Graphics g)
	{
		drawCustomString(s, 0, 0, w, h, 8, g);
	}
	
	public static void drawCustomString(String s, int x, int y, int width,
			int height, int spacing, Graphics g)
	{
		// The count of 8-pixel glyph columns sets where text wraps. A newline, mapped to -1, also
		// starts a new row.
		int columns = width/8;
		int cursorX = 0;
		int cursorY = 0;
		
		for(int i = 0; i < s.length(); i++)
		{
			int customChar = charToCustom(s.charAt(i));

			if(customChar == -1){cursorX = 0; cursorY++;}
			else
			{
				// The high nibble of the code picks the sheet column and the low nibble the row.
				// For example, 'A' (65, 0x41) draws column 4, row 1.
				drawFrame(PNGXFONT, 8, 8, customChar>>4,0, customChar&0xF,
						x+(cursorX*8), y+(cursorY*spacing), g);

				cursorX++;
				if(cursorX >= columns)
				{
					cursorX = 0;
					cursorY++;
				}
			}
		}
	}

	public static int charToCustom(char c)
	{
		// Printable ASCII is used unchanged as its glyph code. Listed special characters get fixed
		// codes and anything else draws glyph 0.
		if((c>=32)&(c<=127)) return c;
		
		switch(c)
		{
		case 10: return -1;
		case 196: return 1;
		case 214: return 2;
		case 220: return 3;
		case 7838: return 4;
		case '\u20AC': return 16;
		case 228: return 17;
		case 246: return 18;
		case 252: return 19;
		case 223: return 20;
		case 174: return 21;
		case '\u2620': return 22;
		case '\u263a': return 7;
		case '\u2752': return 8;
		case '\u2665':
		case '\u2764': return 26;
		case 169: return 5;
		default: return 0;
		}
	}
}
