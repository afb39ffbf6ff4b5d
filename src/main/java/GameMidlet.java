/*
 * Starts the game: on the first start it loads the stored settings, reads the JAD properties,
 * installs the full-screen canvas and shows the title, while a later startApp only puts the same
 * canvas back. As MenuBar's listener it applies the sound dialog and runs the main-menu entries.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: reads the settings and the JAD, opens the canvas on the title and answers the menus. */
public final class GameMidlet extends MIDlet implements MenuListener {
    public static SettingsStore settingsStore;
    public static boolean showExtraInfo;
    public static String aboutValue;
    public static String aboutDetail;
    public static String aboutNote;

    private MainCanvas canvas;

    protected final void startApp() {
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
            return;
        }
        settingsStore = new SettingsStore();
        // Entry 21 holds the sound choice: 2 turns both off, 1 turns both on, and any other value
        // keeps music on with effects off.
        int sound = settingsStore.loadValues()[21];
        MusicPlayer.instance.musicOn = sound != 2;
        SoundEffects.sfxOn = sound == 1;
        showExtraInfo = "true".equals(getAppProperty("Extra-Info"));
        aboutValue = getAppProperty("MIDlet-Version");
        aboutDetail = getAppProperty("MIDlet-Vendor");
        aboutNote = getAppProperty("About-Note");
        if (aboutNote == null) {
            aboutNote = "";
        }
        canvas = new MainCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        Game.v2Layout = canvas.getHeight() >= 320;
        // The cutscenes draw v2 scenes.
        Settings.enabled = Game.v2Layout;
        MenuBar.listener = this;
        // The demo can start before Loader.load.
        LevelRenderer.loadFont();
        new TitleScene().handleCanvasKey(canvas, 0);
    }

    protected final void pauseApp() {
        // Interrupts play: Scene.update skips the world tick and render shows the bar and its left
        // label until a soft key sets mode back to 0.
        MenuBar.mode = -1;
    }

    protected final void destroyApp(boolean unconditional) {
        MainCanvas.instance = null;
        MusicPlayer.instance.stop();
    }

    public final void onSelect(int menuId, int selectionIndex) {
        if (menuId == 4) {
            // Entry 0 of the sound dialog is on and entry 1 off, matching how openDialog
            // preselects; the choice is stored as 1 or 2 in entry 21.
            boolean on = selectionIndex == 0;
            MusicPlayer.instance.musicOn = on;
            SoundEffects.sfxOn = on;
            int[] settings = settingsStore.loadValues();
            settings[21] = on ? 1 : 2;
            settingsStore.saveValues(settings);
        } else if (menuId == MenuBar.MAIN_MENU) {
            switch (selectionIndex) {
                case 0:
                    Loader.play();
                    break;
                case 1:
                    new TextScreen().showText(Texts.strings[95], 50, null);
                    break;
                case 2:
                    new TextScreen().showText(Texts.strings[96], 82, null);
                    break;
                case 3:
                    new TextScreen().showText(Texts.strings[97], 34, null);
                    break;
                // Selection runs 0..4 for the five main-menu entries, so this branch is the last
                // entry and exits.
                default:
                    destroyApp(true);
                    notifyDestroyed();
                    break;
            }
        }
    }
}
