/*
 * Moves, collides and draws sprites on behalf of their subclasses. move chooses random wandering
 * or chasing Game.player. Both go through moveAndCheckBorders, which tests level borders and
 * sprite overlap. checkColSprites also counts a civilian as killed when a hydra touches it. After
 * that, showExplosion plays a death animation and re-inits the sprite, and rescueAnimation does
 * the same for a rescue.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteTool 
{
	static final byte MOVE_RND = 0;
	static final byte FOLLOW_PLAYER = 1;
	// maps the summed direction code of followMarine (left 6 / right 3, up 1 / down 2) to a sprite direction
	static byte dirMap[] = {99, Sprite.UP, Sprite.DOWN, Sprite.RIGHT, Sprite.UPRIGHT,
			Sprite.DOWNRIGHT, Sprite.LEFT, Sprite.UPLEFT, Sprite.DOWNLEFT};
	
	public static void move(Sprite s, byte type)
	{
		switch(type)
		{
		case MOVE_RND: if(!s.hit)moveRnd(s); break;
		case FOLLOW_PLAYER: if(!s.hit)followMarine(s); break;		
		}
	}

	public static void moveRnd(Sprite s)
	{
		// Turns at random on roughly one call in 25. Blocked moves then get at most four attempts
		// in total, the last direction being kept even if it failed.
		if(Tb.rnd(25)==0) s.dir = (byte)Tb.rnd(8);
		byte loop = 0;
		while(!moveAndCheckBorders(s))
		{
			s.dir = (byte)Tb.rnd(8); loop++;
			if(loop>3) break;
		}
	}
	
	/**
	 * Each axis is moved and undone separately, so a diagonal blocked on one axis still slides
	 * along the other. Only Game.player ignores sprite overlap and stops only at border tiles.
	 * Returns true if either axis moved.
	 */
	public static boolean moveAndCheckBorders(Sprite s)
	{
		int moveX=0, moveY=0;
		switch(s.dir)
		{
		case Sprite.UP: moveY=-s.speedYstraight; break;
		case Sprite.UPRIGHT: moveX=s.speedXskew; moveY=-s.speedYskew; break;
		case Sprite.RIGHT: moveX=s.speedXstraight; break;
		case Sprite.DOWNRIGHT: moveX=s.speedXskew; moveY=s.speedYskew; break;
		case Sprite.DOWN: moveY=s.speedYstraight; break;
		case Sprite.DOWNLEFT: moveX=-s.speedXskew; moveY=s.speedYskew; break;
		case Sprite.LEFT: moveX=-s.speedXstraight; break;
		case Sprite.UPLEFT: moveX=-s.speedXskew; moveY=-s.speedYskew; break;
		}
		
		boolean success=false;
		if(moveX!=0) 
		{
			s.x+=moveX;	
			if(Level.checkBorderTiles(s)||
					((checkSpritesPlayer(s)||checkColWithAllSprites(s)) && s != Game.player) ) s.x-=moveX;
			else success=true;
		}
		
		if(moveY!=0) 
		{
			s.y+=moveY; 
			if(Level.checkBorderTiles(s) || 
					((checkSpritesPlayer(s) || checkColWithAllSprites(s)) && s != Game.player)) s.y-=moveY;
			else success=true;
		}
		
		return success;
	}
	
	public static void followMarine(Sprite s)
	{
		// Halved distances compare against straight speed, so a chaser stops adjusting an axis
		// once within twice its speed. Example: player.x 100, s.x 40, speed 2 gives distX 30 and
		// +3. A player above adds 1, giving 4, which maps to UPRIGHT.
		int distX = Math.abs(Game.player.x-s.x)>>1, distY = Math.abs(Game.player.y-s.y)>>1;
		byte protoDir=0;
		if(distX>s.speedXstraight)
		{
			if(Game.player.x < s.x) protoDir+=6;
			else protoDir+=3;
		}
		
		if(distY>s.speedYstraight)
		{
			if(Game.player.y < s.y) protoDir++;
			else protoDir+=2;
		}
		
		// When the sum is zero the sprite is close on both axes and keeps its previous direction
		// and frames.
		if(protoDir!=0)
		{
			s.dir = dirMap[protoDir];
			if(moveAndCheckBorders(s)) 
			{ s.min = 0; s.max = 3; }
			else
			{ s.min = 1; s.max = 1; }
		}
	}
	
	public static void drawSprites(Graphics g)
	{
		int i,j;
		for(i=0; i<Game.spriteList.length; i++)
		{
			Sprite s[] = Game.getSprite(Game.spriteList[i]);
			if(s!=null)for(j=0;j<s.length;j++) if(checkForScreen(s[j])) s[j].draw(g);
		}
	}

	public static boolean checkSpritesPlayer(Sprite s)
	{ return checkColSprites(s, Game.player); }

	public static void putOnScreen(Sprite s, Graphics g)
	{
		if(!s.hit)
		{
			s.frame = Tb.getFrame(s.frame, s.min, s.max, s.step);
			Tb.drawFrame(s.img, s.w, s.h, s.frame, 0, s.dir, s.x, s.y, g);
		}
		else showExplosion(s, g);
	}

	public static boolean checkColWithAllSprites(Sprite sprite)
	{
		int i, j;
		for(i = 0; i<Game.spriteList.length; i++)
		{
			Sprite [] s = Game.getSprite(Game.spriteList[i]);
			if (s!=null)for(j=0;j<s.length;j++)
				if(s[j]!=null && !s[j].equals(sprite) && checkColSprites(sprite, s[j])) return true;
		}
		return false;
	}
	
	public static boolean checkColSprites(Sprite s1, Sprite s2)
	{
		int tol = 5;
		// The tolerance shrinks only s2's box, inset by 2 on the left and top and by 3 on the
		// right and bottom.
		boolean hit = Tb.checkColRectTol(s1.x, s1.y, s1.w, s1.h, s2.x, s2.y, s2.w, s2.h,tol);
		// The !hit test stops one death from counting twice while the explosion plays over several
		// frames.
		if(hit && s1.type == Sprite.CIVILIAN && !s1.hit && s2.type == Sprite.HYDRA)
		{
			s1.hit = true;
			Game.civiliansLeft--;
			Game.player.score+=Game.POINTS_DEATH;
		}
		if(hit && s2.type == Sprite.CIVILIAN && !s2.hit && s1.type == Sprite.HYDRA)
		{
			s2.hit = true;
			Game.civiliansLeft--;
			Game.player.score+=Game.POINTS_DEATH;
		}
		return hit;
	}

	public static boolean checkForScreen(Sprite s)
	{
		if(s.drawAlways) return true;
		if(s.x==Sprite.OUT) return false;
		// The visible area is the screen rectangle placed at minus the scroll offset, i.e. in
		// level coordinates.
		return Tb.checkColRect(s.x, s.y, s.w, s.h, -Player.xt, -Player.yt, Tb.w, Tb.h);
	}

	public static void showExplosion(Sprite s, Graphics g)
	{
		// The death sheet holds four frames in a row. The rectangle is centered on the sprite.
		int w = Tb.img[Tb.PNGDEATH].getWidth() / 4;
		int h = Tb.img[Tb.PNGDEATH].getHeight();
		int x = s.x - (w - s.w)/2;
		int y = s.y - (h - s.h)/2;
		byte expStartFrame = 0;
		byte expEndFrame = 3;
		byte expStep = 4;


		s.eventFrame = Tb.getFrame(s.eventFrame, expStartFrame, expEndFrame, expStep);
		Tb.drawFrame(Tb.PNGDEATH, w, h, s.eventFrame, 0, 0, x, y, g);

		Tb.drawCustomString("-100", x + 16, y - 5 - s.eventFrame, 32, 8, 8, g);
		if(s.eventFrame >= expEndFrame)
		{
			// Once the last frame is reached, an empty tile gets blood and init reuses the sprite.
			if(Level.getTile(s)==Level.EMPTY) Level.setTile(s, Level.BLOOD);
			s.init();
		}
	}
	
	public static void rescueAnimation(Sprite s, Graphics g)
	{
		// Setting hit keeps move and putOnScreen off this sprite while the score text rises.
		s.hit = true;
		s.w = 0; s.h = 0;
		
		byte expStartFrame = 0;
		byte expEndFrame = 3;
		byte expStep = 4;
		int x = s.x, y = s.y;
		
		s.eventFrame = Tb.getFrame(s.eventFrame, expStartFrame, expEndFrame, expStep);
		Tb.drawCustomString("+50", x - 1, y - 5 - s.eventFrame, 32, 8, 8,g);

		if(s.eventFrame >= expEndFrame)
		{
			Game.player.score+=Game.POINTS_CIVILIAN;
			Game.civiliansLeft--;
			Game.civiliansSaved++;
			s.init();
		}
	}
}
