/*
 * Starts the emulator 300 high, which leaves the v1 layout and cutscenes off; it holds only in a
 * JVM where no 320-high test started it first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShortScreenTest {
    @Test
    public void aShorterScreenPlaysTheV1LayoutWithoutCutscenes() {
        Emu.start(300);
        assertFalse(Game.v2Layout);
        assertFalse(Settings.enabled);
        Emu.play();
        assertEquals(28, LevelRenderer.topOffset);
        int[] header = new int[240 * 28];
        Game.world.renderer.buffer.getRGB(header, 0, 240, 0, 0, 240, 28);
        boolean text = false;
        // Any pixel not black in the 28-row header, alpha masked off, shows the header text was
        // drawn.
        for (int i = 0; i < header.length; i++) {
            text |= (header[i] & 0xffffff) != 0;
        }
        assertTrue(text);
        for (int level = 1; level <= 2; level++) {
            World w = Game.world;
            for (int i = 0; i < w.actorCount; i++) {
                w.actors[i].state = 4;
            }
            int next = level;
            Emu.waitFor("level " + next, () -> Game.world.levelIndex == next && Game.world.time > 0);
            // Level 1 is odd, yet no cutscene follows, since SceneManager plays one only with
            // Settings.enabled.
            assertFalse(Game.inCutscene);
        }
    }
}
