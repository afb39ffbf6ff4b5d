/*
 * Checks when a cutscene starts its tune by reading MusicPlayer's private field player through
 * reflection: null means no tune is playing.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {
    @BeforeClass
    public static void start() {
        Emu.start(320);
        Emu.key(Emu.FIRE);
    }

    private static Object tune() throws Exception {
        Field f = MusicPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        return f.get(MusicPlayer.instance);
    }

    private static void cutscene(boolean paused) {
        // The pause flag is set before the reset, and the scene starts with id 3, the cutscene id
        // SceneManager uses.
        Game.setPaused(paused);
        Game.reset(0, 1, 0);
        Game.world.loadLevel(1);
        new StageScene(0).start(MainCanvas.instance, 3);
    }

    @Test
    public void theCutsceneTuneStartsOnlyWithMusicOnAndNotInTheDemo() throws Exception {
        cutscene(false);
        assertNotNull(tune());
        MusicPlayer.instance.musicOn = false;
        cutscene(false);
        assertNull(tune());
        MusicPlayer.instance.musicOn = true;
        cutscene(true);
        assertNull(tune());
    }
}
