/** Starts scenes and decides what follows a finished one. */
public final class SceneManager {
    public static final SceneManager instance = new SceneManager();

    private int cutscene = 0;

    /** Starts scene: id 1 play, 2 demo, 3 cutscene. */
    public final void setScene(int id, Scene scene) {
        scene.start(MainCanvas.instance, id);
    }

    public final void onFinished(Scene scene) {
        if (Game.inCutscene) {
            Game.inCutscene = false;
            MusicPlayer.instance.stop();
            setScene(1, new Scene(Game.world.levelIndex + 1, false));
        } else if (Game.gameMode == 1 || Game.world.lives <= 0) {
            new TitleScene().handleCanvasKey(MainCanvas.instance, 0);
        } else if (Settings.enabled && Game.world.levelIndex % 2 == 1) {
            // After every second level, a cutscene: 0, 1, 2 in turn.
            setScene(3, new StageScene(cutscene++ % 3));
        } else {
            setScene(1, new Scene(Game.world.levelIndex + 1, false));
        }
    }
}
