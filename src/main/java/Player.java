/*
 * Drives the player sprite from the Ac input flags: move picks one of eight directions, steps
 * through SpriteTool.moveAndCheckBorders and then collects bonus tiles. scrollMap centers the
 * player by translating the Graphics, keeping the offset in static xt and yt for
 * SpriteTool.checkForScreen.
 */
import javax.microedition.lcdui.Graphics;

public class Player extends Sprite 
{
	int score = 0;
	static int speedX, speedY;
	static int xt, yt;
	
	Player()
	{
		type = MARINE;
		img = Tb.PNGMEDIC;
		frameAnz = 4;
		min=0; max=3; step=3;
		speedXstraight=5; speedXskew=4;
		speedYstraight=3; speedYskew=2;
		w = 26;
		h = 29;
	}

	public void init() 
	{
		score = 0;
	}

	public void draw(Graphics g) 
	{
		SpriteTool.putOnScreen(this, g);
	}
	
	public void move(Graphics g)
	{
		// Range 1..1 holds a standing pose. Only a successful step widens it to 0..3.
		min = 1; max = 1;
		
		if(Ac.right)
		{
			if(Ac.down) dir = DOWNRIGHT;
			else if(Ac.up) dir = UPRIGHT;
			else if(!(Ac.up | Ac.down)) dir = RIGHT;
		}
		else if(Ac.left)
		{
			if(Ac.down) dir = DOWNLEFT;
			else if(Ac.up) dir = UPLEFT;
			else if(!(Ac.up | Ac.down)) dir = LEFT;
		}
		else if(!(Ac.left | Ac.right)) 
		{
			if(Ac.down) dir = DOWN;
			else if(Ac.up) dir = UP;
			else if(!(Ac.up | Ac.down)) { min=1;max=1; return;}
		}
		
		if(SpriteTool.moveAndCheckBorders(this)) 
		{ min = 0; max = 3; checkForTiles();}
	}
	
	public void checkForTiles()
	{
		int colOb = Level.getTile(this);
		
		if(colOb==Level.BONUS) {Game.disksCollected++; score +=Game.POINTS_BONUS; Level.clearTile(this);}
		
	}
	
	public void scrollMap(Graphics g)
	{
		// For example, a 176-wide screen, w 26 and x 300 give xt = 88 - 13 - 300 = -225.
		xt = Tb.w/2 - w/2 - x;
		yt = Tb.h/2 - h/2 - y;
		g.translate(xt, yt);
	}
}
