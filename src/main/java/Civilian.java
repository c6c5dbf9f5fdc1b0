import javax.microedition.lcdui.Graphics;

// Für die Sprite-Id (x/y/img.... Variabeln) siehe Sprite.java
public class Civilian extends Sprite {
	byte moveType=-1;
	boolean rescueAnimation=false;
	
	Civilian() {		
		moveType=SpriteTool.FOLLOW_PLAYER;
		type=CIVILIAN;
		img=Tb.PNGCIVILIAN;
		
		frameAnz=4;
		
		min=0;
		max=3;
		step=4;
		
		speedXskew=2;
		speedXstraight=3;
		speedYskew=1;
		speedYstraight=2;
		
		drawAlways=false;
		
		w=22;
		h=32;
		init();
	}
	
	public void init() {
		eventFrame=0;
		hit=false;
		// Parks the sprite far outside the map until setValidPos places it.
		x=OUT;
	}
	
	public void draw(Graphics g) {
		// Wenn sich ein Zivilist im Teleporter (am Ziel) befindet
		if (rescueAnimation) SpriteTool.rescueAnimation(this,g);
		else {
			// Laufen
			SpriteTool.move(this,moveType);
			// Auf Teleporterziel?
			int colOb=Level.getTile(this);
			if (colOb==Level.GOALS[0] || colOb==Level.GOALS[1] ||
					colOb==Level.GOALS[2] || colOb==Level.GOALS[3]) {
				// init doesn't reset this, so a civilian that reached a goal tile stays in the
				// rescue animation.
				rescueAnimation=true;
			}
			// zeichnen
			SpriteTool.putOnScreen(this,g);
		}
	}
}
