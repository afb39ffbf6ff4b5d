import java.util.Random;

/** The state of the whole game: mode, score, sound pause and the world in play. */
public final class Game {
    public static boolean v2Layout = true;
    /** 0 play, 1 demo. */
    public static int gameMode = 0;
    public static int stageNumber = 1;
    public static final String[] levelTitles = {Texts.strings[99], Texts.strings[100], Texts.strings[101]};
    /** The squash sound (a note) of each monster kind 2 to 6. */
    public static final int[] soundIds = {72, 74, 76, 79, 81};
    public static boolean inCutscene = false;
    public static int baseBudget = 240;
    public static boolean easyMode = false;
    public static World world;

    static boolean paused = false;
    static int score = 0;
    private static final Random random = new Random();

    public static final int getScore(int player) {
        return score;
    }

    /** 0..99. */
    public static final int random() {
        return random.nextInt(100);
    }

    /** A new game in mode (0 play, 1 demo) from level with score. */
    public static final void reset(int mode, int level, int score) {
        world = new World();
        world.levelIndex = level;
        gameMode = mode;
        Game.score = score;
        inCutscene = false;
    }

    /** Paused, the music stops and music and effects are muted. */
    public static final void setPaused(boolean paused) {
        Game.paused = paused;
        if (paused) {
            MusicPlayer.instance.stop();
        }
    }
}
