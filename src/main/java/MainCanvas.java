/*
 * Holds either a Scene or a GameScreen as the target of ticks, paint and keys; setScreen clears
 * the scene so the screen takes over. A scene whose update reports it is done is passed to
 * SceneManager, and the loop thread stops once instance no longer points at this canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas. Every 50 ms it updates the running scene, or else lets the current
 * screen repaint; paint and keys go to the same one. The soft keys (-6 left, -7 right) become the
 * soft-key Commands of MenuBar.
 */
public final class MainCanvas extends Canvas implements Runnable {
    public static MainCanvas instance;
    public static long lastActionTime;

    public GameScreen currentScreen;
    private Scene scene;

    public MainCanvas() {
        instance = this;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    /** The screen takes over from a running scene. */
    public final void setScreen(GameScreen screen) {
        screen.canvas = this;
        scene = null;
        currentScreen = screen;
        repaint();
    }

    public final void setScene(Scene scene) {
        this.scene = scene;
        repaint();
    }

    /** Runs until the MIDlet is destroyed (instance cleared) or a new canvas takes over. */
    public final void run() {
        while (instance == this) {
            long start = System.currentTimeMillis();
            // Read once into a local because setScene can replace the field from another thread
            // during the tick.
            Scene s = scene;
            if (s != null) {
                // Only a scene still installed after its own update is reported; one replaced
                // meanwhile is not.
                if (s.update() && scene == s) {
                    SceneManager.instance.onFinished(s);
                }
            } else if (currentScreen != null) {
                currentScreen.flushRepaint();
            }
            // Sleeps the rest of the 50 ms, at least 5: a 30 ms tick sleeps 20, a 48 ms tick
            // sleeps 5.
            long wait = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected final void paint(Graphics g) {
        Scene s = scene;
        if (s != null) {
            s.render(g);
        } else if (currentScreen != null) {
            currentScreen.paint(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        lastActionTime = System.currentTimeMillis();
        Command cmd = keyCode == -6 ? MenuBar.leftCommand : keyCode == -7 ? MenuBar.rightCommand : null;
        // With no command bound and play interrupted, a soft key only resumes:
        // MenuBar.handleCommand(null) sets mode back to 0 and the key goes no further.
        if (cmd == null && (keyCode == -6 || keyCode == -7) && MenuBar.mode == -1) {
            MenuBar.handleCommand(null);
            repaint();
            return;
        }
        Scene s = scene;
        if (s != null) {
            if (cmd != null) {
                s.onCommand(cmd);
            } else {
                s.keyPressed(keyCode);
            }
        } else if (currentScreen != null) {
            if (cmd != null) {
                currentScreen.handleCommand(cmd);
            } else {
                currentScreen.handleKeyPressed(keyCode);
            }
        }
        repaint();
    }

    protected final void keyReleased(int keyCode) {
        Scene s = scene;
        if (s != null) {
            s.keyReleased(keyCode);
        } else if (currentScreen != null) {
            currentScreen.handleKeyReleased(keyCode);
        }
    }

    protected final void hideNotify() {
        // Losing the display interrupts play just as pauseApp does.
        MenuBar.mode = -1;
    }

    protected final void showNotify() {
        if (currentScreen != null) {
            currentScreen.refresh();
        }
    }
}
