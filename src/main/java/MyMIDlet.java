/*
 * Starts the game by showing a new Ac, built with this MIDlet, on the MIDlet's display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet {

	public void startApp() {
		Display display = Display.getDisplay(this);
		Ac ac = new Ac(this);
		display.setCurrent(ac);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
