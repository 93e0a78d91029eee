import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows GameScreen and drives its frames, one tick every 0.1 s.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    public static GameMIDlet instance;
    // 产品代码与渠道代码，写入每条短信
    public static String codePrefix = "000001";
    public static String codeSuffix = "01";

    private GameScreen screen;
    private Thread loop;

    public GameMIDlet() {
        instance = this;
    }

    protected final void startApp() {
        if (screen == null) {
            GameScreen.midlet = this;
            // A new game opens the tutorial and the first level; progress read below replaces it.
            GameScreen.unlocked = new boolean[7];
            GameScreen.unlocked[0] = true;
            GameScreen.unlocked[1] = true;
            GameScreen.loadProgress();
            screen = new GameScreen();
        }
        Display.getDisplay(this).setCurrent(screen);
        loop = new Thread(this);
        loop.start();
    }

    public final void run() {
        Thread self = Thread.currentThread();
        while (loop == self) {
            screen.repaint();
            screen.serviceRepaints();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected final void pauseApp() {
        loop = null;
    }

    protected final void destroyApp(boolean unconditional) {
        loop = null;
        SoundManager.stop();
    }

    public static final void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
