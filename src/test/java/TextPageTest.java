/*
 * Walks one title screen through its text pages in name order, each test starting where the last
 * left off. Setup answers the sound dialog and opens the menu; open(item) moves down item places
 * and selects, so 1 is Help, 2 Controls and 3 About, then waits until the page is laid out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextPageTest {
    private static TitleScene title;

    @BeforeClass
    public static void start() {
        Emu.start(320);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        title = TitleScene.instance;
    }

    private static TextScreen open(int item) {
        for (int i = 0; i < item; i++) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.FIRE);
        Emu.waitFor("a text page", () -> MainCanvas.instance.currentScreen instanceof TextScreen);
        TextScreen page = (TextScreen) MainCanvas.instance.currentScreen;
        Emu.waitFor("its layout", () -> page.chromeDrawn);
        return page;
    }

    @Test
    public void a_helpScrollsToItsEndAndBack() {
        TextScreen page = open(1);
        assertTrue(page.canScrollDown);
        MainCanvas.instance.keyPressed(Emu.DOWN);
        // Held down, the page scrolls to its end, where scrollOffset is negative, and stays there
        // on later frames.
        Emu.waitFor("the end", () -> !page.canScrollDown && page.scrollOffset < 0);
        int end = page.scrollOffset;
        Emu.waitFor("more frames", () -> page.canScrollUp);
        assertEquals(end, page.scrollOffset);
        MainCanvas.instance.keyReleased(Emu.DOWN);
        MainCanvas.instance.keyPressed(Emu.UP);
        Emu.waitFor("the top", () -> page.scrollOffset == 0 && !page.canScrollUp);
        MainCanvas.instance.keyReleased(Emu.UP);
    }

    @Test
    public void b_starCyclesTheSoundAndSavesIt() {
        assertTrue(MusicPlayer.instance.musicOn && SoundEffects.sfxOn);
        // Each row is music, effects and slot 21 after one * press (key 42), starting from both
        // on: off and 2, music only and 0, both and 1, as SettingsStore numbers them.
        int[][] expected = {{0, 0, 2}, {1, 0, 0}, {1, 1, 1}};
        for (int[] step : expected) {
            Emu.key(42);
            assertEquals(step[0] == 1, MusicPlayer.instance.musicOn);
            assertEquals(step[1] == 1, SoundEffects.sfxOn);
            assertEquals(step[2], GameMidlet.settingsStore.loadValues()[21]);
        }
    }

    @Test
    public void c_backReturnsToTheTitleAndItsListener() {
        // The right soft key goes back from the page to the same title object, with the midlet
        // listening again.
        Emu.key(Emu.SOFT_RIGHT);
        assertSame(title, MainCanvas.instance.currentScreen);
        assertTrue(MenuBar.listener instanceof GameMidlet);
        Emu.key(Emu.FIRE);
        assertEquals(1, MenuBar.dialogLevel);
    }

    @Test
    public void d_controlsAndAboutShowTheirTexts() {
        TextScreen controls = open(2);
        assertEquals(Texts.strings[96], controls.title);
        assertTrue(((String) controls.lines.firstElement()).startsWith("Arrow keys"));
        Emu.key(-8);
        Emu.key(Emu.FIRE);
        TextScreen about = open(3);
        boolean image = false;
        for (int i = 0; i < about.lines.size(); i++) {
            image |= about.lines.elementAt(i) instanceof Image;
        }
        assertTrue(image);
        // The About page holds an image line, ends with the thanks line and shows the version
        // line, but not the game name line from index 34.
        assertEquals(Texts.strings[63], about.lines.lastElement());
        assertTrue(about.lines.contains(Texts.strings[69] + " 1.0.0."));
        assertFalse(about.lines.contains(Texts.strings[34].substring(0, 12)));
        // Shown again on the same screen, another page is laid out afresh.
        Emu.key(-8);
        // Reusing the About screen for Controls must replace its lines rather than add to them.
        about.showText(Texts.strings[96], 82, null);
        Emu.waitFor("its layout", () -> about.chromeDrawn);
        assertEquals(controls.lines, about.lines);
    }
}
