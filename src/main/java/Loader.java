import javax.microedition.lcdui.Font;

/** Loads, once, what the text pages and the menu need, then opens the main menu on the title. */
public final class Loader {
    private static boolean loaded = false;

    public static final void load() {
        if (!loaded) {
            TextScreen.headerImage = Assets.instance.getImage("txt_top");
            TextScreen.bodyTileImage = Assets.instance.getImage("txt_mid");
            TextScreen.footerImage = Assets.instance.getImage("txt_bot");
            TextScreen.backColor = 0xf6ead2;
            TextScreen.textColor = 0x3a2412;
            TextScreen.font = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), TextScreen.textColor);
            MenuBar.titleFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE), 0xffffff);
            loaded = true;
        }
        TitleScene.instance.showDialog(MenuBar.MAIN_MENU);
    }

    /** Play, from the main menu: level 0 of a new game. */
    public static final void play() {
        TitleScene.instance.stop();
        Game.setPaused(false);
        Game.reset(0, 0, 0);
        SceneManager.instance.setScene(1, new Scene(0, false));
    }
}
