/*
 * Holds the position, size, speeds, direction and animation range that SpriteTool moves, collides
 * and draws. Subclasses supply init and draw.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite 
{
	static final byte MARINE = 0, CIVILIAN = 1, HYDRA = 2;
	byte type = -1;
	byte img;
	byte frameAnz = 1;
	/**
	 * Calls Tb.rnd, so sprites can only be built after Tb.preloader creates random.
	 */
	byte dir = (byte)Tb.rnd(8);

	static final byte	UP=0, UPRIGHT=1, RIGHT=2, DOWNRIGHT=3,
						DOWN=4,	DOWNLEFT=5, LEFT=6, UPLEFT=7;
	
	int x, y, w, h;
	int speedXstraight, speedXskew;
	int speedYstraight, speedYskew;
	boolean hit = false;
	
	byte frame=0;
	byte min=0, max=0, step=3;
	
	byte eventFrame = 0;
	boolean drawAlways = false;
	static final int OUT = -999999999;
	
	abstract void init();
	abstract void draw(Graphics g);
}
