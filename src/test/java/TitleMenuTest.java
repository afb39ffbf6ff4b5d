/*
 * Tests the title menu on an emulated device, with each test picking up the screen and settings
 * left by the one before it: an interruption, the sound dialog, the main menu overlay, the idle
 * demo and the start of play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order fixes the sequence that the shared state needs, so a test run alone or out of order
 * would start from the wrong screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    @BeforeClass
    public static void start() {
        Emu.start(320);
    }

    @Test
    public void a_anInterruptionHoldsTheKeysUntilASoftKeyResumes() {
        MainCanvas.instance.hideNotify();
        // After the interruption, fire is expected to leave one dialog level open instead of
        // acting.
        Emu.key(Emu.FIRE);
        assertEquals(1, MenuBar.dialogLevel);
        Emu.key(Emu.SOFT_LEFT);
        assertEquals(0, MenuBar.mode);
        assertEquals(1, MenuBar.dialogLevel);
    }

    @Test
    public void b_theSoundDialogSavesTheChoice() {
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertEquals(0, MenuBar.dialogLevel);
        assertFalse(MusicPlayer.instance.musicOn);
        assertFalse(SoundEffects.sfxOn);
        // Music and effects both off are expected to be stored as 2 in slot 21 of the saved
        // values.
        assertEquals(2, GameMidlet.settingsStore.loadValues()[21]);
    }

    @Test
    public void c_anyKeyOpensTheMainMenuAndTheBarIsDrawn() {
        Emu.key(Emu.UP);
        assertEquals(1, MenuBar.dialogLevel);
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        g.setColor(0x00ff00);
        g.fillRect(0, 0, 240, 320);
        MenuBar.paintOverlay(g);
        int[] pixel = new int[1];
        img.getRGB(pixel, 0, 1, 120, 310, 1, 1);
        // The alpha byte is masked off, and the pixel near the bottom edge must be the bar colour;
        // the centre pixel checked next must have been painted over the green fill.
        assertEquals(0x101010, pixel[0] & 0xffffff);
        img.getRGB(pixel, 0, 1, 120, 120, 1, 1);
        assertTrue((pixel[0] & 0xffffff) != 0x00ff00);
    }

    @Test
    public void d_leftAloneTheTitleStartsTheDemoThatAKeyEnds() {
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the help page", () -> MainCanvas.instance.currentScreen instanceof TextScreen);
        Emu.key(-8);
        // The current title is kept so that the wait below can tell when a different screen object
        // replaces it.
        TitleScene title = TitleScene.instance;
        Emu.waitFor("the demo", () -> Game.gameMode == 1 && Game.world != null && Game.world.time > 20);
        World demo = Game.world;
        // The player must have moved away from the point (1408, 1756), which shows that the demo
        // is running.
        assertTrue(demo.player.x != 5 * 256 + 128 || demo.player.y != 7 * 256 - 36);
        Emu.key(Emu.RIGHT);
        Emu.waitFor("a new title", () -> MainCanvas.instance.currentScreen != title);
        assertTrue(MainCanvas.instance.currentScreen instanceof TitleScene);
    }

    @Test
    public void e_playStartsLevelZero() {
        Emu.play();
        assertEquals(0, Game.world.levelIndex);
    }
}
