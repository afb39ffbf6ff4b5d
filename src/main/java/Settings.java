/** enabled: the cutscenes run (they draw v2 scenes). debugMode: test helpers in the monsters. */
public final class Settings {
    public static boolean enabled = false;
    public static boolean debugMode = false;
}
