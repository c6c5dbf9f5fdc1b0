/*
 * Runs the game's frame loop and keyboard state on a full-screen canvas. The constructor stores
 * the MIDlet statically, writes the screen size into Tb and starts a thread on run(), which
 * repaints about every 50 ms. Key events set static flags that updateDir folds into four direction
 * flags. paint shows a loading text until Tb.preloaderReady is set, then hands each frame to
 * Game.drawGame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Spiel-Canvas mit Spielschleife und Tastenverwaltung
public class Ac extends Canvas implements Runnable {
	static MyMIDlet midlet;
	Ac(MyMIDlet midlet) {
		Ac.midlet=midlet;
		setFullScreenMode(true);
		Tb.w=getWidth();
		Tb.h=getHeight();
		// The thread starts last so that Tb.w and Tb.h are set before the first paint can use
		// them.
		new Thread(this).start();
	}	
	
	
	static final int MAX_GAME_SPEED = 50;	
	// Timer, der die Gamespeed festlegt
	public void run()
	{	
		try {
			while (true) 
			{
				final long startTime=System.currentTimeMillis();
				repaint();
				// serviceRepaints waits until paint has finished, so the measured time includes
				// drawing.
				serviceRepaints();
				Thread.yield();
				final long executionTime=System.currentTimeMillis()-startTime;
				// Frames are padded to 50 ms: a 30 ms frame sleeps 20 ms and reports 20 fps, while
				// an 80 ms frame reports 1000/80 = 12; here executionTime is at least 50, so the
				// division never sees zero.
				if (executionTime < MAX_GAME_SPEED) 
				{
					Thread.sleep(MAX_GAME_SPEED - executionTime);
					fps=20;
				}
				else fps=(int)(1000/executionTime);
			}
		}
		catch (Exception e) 
		{
		}
	}

	
	// Variabeln um den Gedrückt-Status der Tasten zu speichern
	static boolean up=false;
	static boolean down=false;
	static boolean left=false;
	static boolean right=false;
	static boolean[] numkey=new boolean[10];
	static boolean firekey;
	static boolean upkey;
	static boolean downkey;
	static boolean leftkey;
	static boolean rightkey;
	static int fps;
	
	static boolean anyKey=false;
	protected void keyPressed(int keyCode) {
		anyKey=true;
		switch (getGameAction(keyCode)) {
			case Canvas.UP: upkey=true;
				break;
			case Canvas.DOWN: downkey=true;
				break;
			case Canvas.LEFT: leftkey=true;
				break;
			case Canvas.RIGHT: rightkey=true;
				break;
			case Canvas.FIRE: firekey=true;
				break;
		}
		
		// Raw key codes are checked after the game action, so one key can set both a direction
		// flag and a numkey flag.
		switch (keyCode) {
			case KEY_NUM0: numkey[0]=true;
				break;
			case KEY_NUM1: numkey[1]=true;
				break;
			case KEY_NUM2: numkey[2]=true;
				break;
			case KEY_NUM3: numkey[3]=true;
				break;
			case KEY_NUM4: numkey[4]=true;
				break;
			case KEY_NUM6: numkey[6]=true;
				break;
			case KEY_NUM7: numkey[7]=true;
				break;
			case KEY_NUM8: numkey[8]=true;
				break;
			case KEY_NUM9: numkey[9]=true;
				break;
		}
		updateDir();
	}
	
	protected void keyReleased(int keyCode) {
		// Any release clears anyKey, even while another key is still held.
		anyKey=false;
		switch (getGameAction(keyCode)) {
			case Canvas.UP: upkey=false;
				break;
			case Canvas.DOWN: downkey=false;
				break;
			case Canvas.LEFT: leftkey=false;
				break;
			case Canvas.RIGHT: rightkey=false;
				break;
			case Canvas.FIRE: firekey=false;
				break;
		}
		switch (keyCode) {
			case KEY_NUM0: numkey[0]=false;
				break;
			case KEY_NUM1: numkey[1]=false;
				break;
			case KEY_NUM2: numkey[2]=false;
				break;
			case KEY_NUM3: numkey[3]=false;
				break;
			case KEY_NUM4: numkey[4]=false;
				break;
			case KEY_NUM6: numkey[6]=false;
				break;
			case KEY_NUM7: numkey[7]=false;
				break;
			case KEY_NUM8: numkey[8]=false;
				break;
			case KEY_NUM9: numkey[9]=false;
				break;
		}
		updateDir();
	}
	
	void updateDir() {
		// Keypad diagonals feed two axes (1 up-left, 3 up-right, 7 down-left, 9 down-right); when
		// opposite sources are both held, the later test wins, so down beats up and right beats
		// left.
		if (upkey | numkey[1] | numkey[2] | numkey[3]) {
			down=false;
			up=true;
		}
		if (downkey | numkey[7] | numkey[8] | numkey[9]) {
			up=false;
			down=true;
		}
		
		if (leftkey | numkey[1] | numkey[4] | numkey[7]) {
			right=false;
			left=true;
		}
		if (rightkey | numkey[3] | numkey[6] | numkey[9]) {
			left=false;
			right=true;
		}
		// Each flag whose sources are all released is cleared here.
		if (!(upkey | numkey[1] | numkey[2] | numkey[3])) up=false;
		if (!(downkey | numkey[7] | numkey[8] | numkey[9])) down=false;
		if (!(leftkey | numkey[1] | numkey[4] | numkey[7])) left=false;
		if (!(rightkey | numkey[3] | numkey[6] | numkey[9])) right=false;
	}
	
	/**
	 * Only the raw flags are reset; up, down, left and right keep their values until the next
	 * updateDir.
	 */
	public static void clearKeys() {
		for (int i=0; i<numkey.length; i++) numkey[i]=false;
		upkey=false;
		downkey=false;
		leftkey=false;
		rightkey=false;
		firekey=false;
		anyKey=false;
	}
	
	boolean startPreloader=false;
	// Main Paint-Methode
	public void paint(Graphics g) {
		// Daten werden geladen - Ladescreen
		if (!Tb.preloaderReady) {
			Tb.drawOutlineString("Lade Daten...",Tb.w/2,Tb.h/2,Tb.anchorM,Tb.font,g);
			// The first paint only shows the text, so it is on screen while Tb.preloader runs from
			// the second paint on.
			if (startPreloader) {
				Tb.preloader();
			}	
			startPreloader=true;
		}
		// Game draw 
		else {
			Game.drawGame(g);
		}
	}

}
