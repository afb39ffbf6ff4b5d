/*
 * Boots the game once in a headless emulator and gives tests two tools: a poll that fails after a
 * timeout, and key presses sent straight to the canvas.
 */
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the game once per test JVM in a headless MicroEmulator, and presses its keys. */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Only the first call launches, so a later call with another height finds the first screen
     * still running; the daemon thread lets the JVM exit while the emulator runs.
     */
    static void start(int height) {
        if (MainCanvas.instance == null) {
            Thread t = new Thread(() -> Headless.main(new String[] {"--resizableDevice", "240", "" + height,
                "--rms", "memory", "--appclassloader", "system", "--propertiesjad", "KitchenDrop.jad", "GameMidlet"}));
            t.setDaemon(true);
            t.start();
            waitFor("the title", () -> MainCanvas.instance != null && MainCanvas.instance.currentScreen instanceof TitleScene);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Polls every 10 ms and fails the test, naming what it waited for, once 20 seconds
            // pass.
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** From the title's sound dialog: choose, open the menu, Play; waits for level 0. */
    static void play() {
        key(FIRE);
        key(FIRE);
        key(FIRE);
        waitFor("level 0", () -> Game.gameMode == 0 && Game.world != null && Game.world.time > 0);
    }

    /**
     * Press and release back to back, so no key stays held.
     */
    static void key(int code) {
        MainCanvas.instance.keyPressed(code);
        MainCanvas.instance.keyReleased(code);
    }
}
