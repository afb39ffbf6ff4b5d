/*
 * Runs the title screen. handleCanvasKey loads the images, opens dialog 4 and installs the screen;
 * after that, repeated flushRepaint calls advance 50-unit timers that flip the prompt text and the
 * flash image. After 10000 units the game is reset and scene 2 starts with a new Scene(-1, true).
 * A key press while active with no dialog open calls Loader.load instead. The lock serialises
 * painting, that load and the timeout switch, and finished blocks a load after the switch.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScene extends BaseScreen
{
    private static final int MAX_TIMEOUT = 10000;
    private static final int SPLASH_INTERVAL = 2000;

    public static TitleScene instance;
    
    public Image background;
    public Image flashImage;
    public Image menuBar;
    public int blinkTimer;
    /**
     * Is 0 until the first flushRepaint, so the first hidden phase ends at once; it is 4000 from
     * then on.
     */
    public int blinkPeriod;
    public boolean blinkOn;
    public BitmapFont font;

    private int toggleTimer;
    /**
     * Counts toward MAX_TIMEOUT; key presses do not reset it.
     */
    private int timeoutTimer;
    private boolean textVisible;
    private boolean active;
    public Object lock = new Object();
    public boolean finished = false;

    public TitleScene()
    {
        instance = this;
        blinkPeriod = 0;
        toggleTimer = 0;
        timeoutTimer = 0;
    }

    public final void dismissDialog()
    {
        synchronized(lock)
        {
            if (finished)
                return;

            Loader.load();
        }
    }

    public final void handleKey(final int key)
    {
        // Keys act only between setup and stop, and not while a dialog is open.
        if (active && MenuBar.dialogLevel == 0)
            dismissDialog();
    }

    public final boolean flushRepaint()
    {
        super.flushRepaint();
        // While a dialog is open or in mode -1 no timer advances.
        if (MenuBar.dialogLevel > 0 || MenuBar.mode == -1)
            return false;

        toggleTimer += 50;

        // Text stays visible for just over 2000 and hidden for just over blinkPeriod, and each
        // flip restarts the count.
        if (toggleTimer > (textVisible ? SPLASH_INTERVAL : blinkPeriod))
        {
            textVisible = !textVisible;
            toggleTimer = 0;
        }

        if (blinkPeriod == 0)
            blinkPeriod = SPLASH_INTERVAL * 2;

        blinkTimer += 50;
        // The flash image flips once blinkTimer passes 500, which takes 11 calls.
        if (blinkTimer > SPLASH_INTERVAL / 4)
        {
            blinkTimer = 0;
            blinkOn = !blinkOn;
        }

        timeoutTimer += 50;
        if (timeoutTimer > MAX_TIMEOUT)
        {
            synchronized(lock)
            {
                finished = true;
                MenuBar.clear();
                MenuBar.setSoftKeys(null, null);
                Game.setPaused(true);
                Game.reset(1, -1, 0);
                SceneManager.instance.setScene(2, new Scene(-1, true));
            }
            return true;
        }

        super.canvas.repaint();
        return false;
    }

    public final boolean handleCanvasKey(final Canvas canvas, final int n)
    {
        super.canvas = (MainCanvas)canvas;
        background = Assets.instance.getImage("title");
        flashImage = Assets.instance.getImage("title2");
        menuBar = Assets.instance.getImage("mmbar");
        font = BitmapFont.defaultFont;
        textVisible = false;
        showDialog(4);
        active = true;
        super.canvas.setScreen(this);
        return true;
    }

    public final void paintContent(final Graphics g)
    {
        synchronized(lock)
        {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (blinkOn)
                g.drawImage(flashImage, 240, 0, Graphics.RIGHT | Graphics.TOP);

            if (textVisible && MenuBar.dialogLevel == 0)
            {
                g.drawImage(menuBar, 0, 227, Graphics.TOP | Graphics.LEFT);
                // Centres the two lines and their 2-pixel gap inside the bar; a bar 40 high with a
                // font 12 high gives textY 234.
                int textY = 227 + (menuBar.getHeight() - (font.height * 2 + 2))/2;
                String str = Texts.strings[40];
                // Each string is centred on a width of 240.
                font.drawString(str, 240/2 - font.stringWidth(str)/2, textY, g);
                str = Texts.strings[39];
                font.drawString(str, 240/2 - font.stringWidth(str)/2, textY + font.height + 2, g);
            }
        }
    }

    public final void stop()
    {
        active = false;
    }

}
