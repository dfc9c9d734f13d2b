/*
 * Creates the shared objects once, when the MIDlet is constructed, and keeps them in static fields
 * that other classes read. startApp shows the translator canvas and starts its loop thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public static TextLoader T = new TextLoader();
    public static SpeechPlayer MP3 = new SpeechPlayer();
	public static GameLogic gl;
	public static Main m;
	public static Display d;
	public static SpeechRecognizer spe;
	public static UpdateChecker upd;
	public static TranslatorCanvas canv;
	
	public Main() {
		canv = new TranslatorCanvas();
		upd = new UpdateChecker();
		spe = new SpeechRecognizer();
		m = this;
		// canv must exist first because GameLogic takes it; its running flag is then cleared.
		gl = new GameLogic(Main.canv);
		GameLogic.running = false;
		d = Display.getDisplay(this);
	}
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean abnormal) {
		this.notifyDestroyed();
	}
	
	public void startApp() {
	    d.setCurrent(canv);
	    new Thread(canv).start();
	    Main.canv.repaint();
	}
}
