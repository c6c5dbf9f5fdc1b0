/*
 * Makes an enemy sprite that wanders at random: the constructor sets a 44×53 frame, three
 * animation frames and its speeds, and each draw moves it before placing it on screen.
 */
import javax.microedition.lcdui.Graphics;

// Für die Sprite-Id (x/y/img.... Variabeln) siehe Sprite.java
public class Hydra extends Sprite {
	byte moveType=-1;
	
	Hydra() {		
		moveType=SpriteTool.MOVE_RND;
		type=HYDRA;
		img=Tb.PNGHYDRA;
		
		frameAnz=3;
		
		min=0;
		max=2;
		step=4;
		
		speedXskew=2;
		speedXstraight=2;
		speedYskew=1;
		speedYstraight=2;
		
		drawAlways=false;
		
		w=44;
		h=53;
		init();
	}
	
	public void init() {
		eventFrame=0;
		hit=false;
	}
	
	public void draw(Graphics g) {
		// Laufen		
		SpriteTool.move(this,moveType);
		// zeichnen
		SpriteTool.putOnScreen(this,g);
	}
}
