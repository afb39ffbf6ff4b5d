/*
 * Runs a level as a Controller: start loads it into Game.world, hands the cook to the demo or to
 * the keys and installs itself on the canvas; then MainCanvas calls update every tick until it
 * returns true.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The level being played in Game.world. In the demo the cook walks by himself, and any key or a
 * lost life ends it.
 */
public class Scene implements Controller {
    public MainCanvas canvas;

    private int level;
    private boolean demo;
    private int lives;
    private boolean ended = false;

    public Scene() {
    }

    public Scene(int level, boolean demo) {
        this.level = level;
        this.demo = demo;
    }

    public boolean start(Canvas canvas, int arg) {
        this.canvas = (MainCanvas) canvas;
        Game.world.loadLevel(level);
        Game.world.player.auto = demo;
        // Lives at the start, so the demo can tell when one has been lost.
        lives = Game.world.lives;
        this.canvas.setScene(this);
        return true;
    }

    /** One tick; true once the level is cleared, the game is lost or the demo is over. */
    public boolean update() {
        // Nothing moves while MenuBar is interrupted or once the scene has ended; the repaint
        // still runs.
        if (MenuBar.mode != -1 && !ended) {
            World world = Game.world;
            world.tick();
            ended = world.lives <= 0 || world.cleared() || demo && world.lives < lives;
        }
        canvas.repaint();
        return ended;
    }

    public void render(Graphics g) {
        Game.world.draw(g);
        if (MenuBar.mode == -1) {
            MenuBar.paintBar(g);
            MenuBar.paintLabels(g);
        }
    }

    public void onCommand(Command command) {
        MenuBar.handleCommand(command);
    }

    public void keyPressed(int keyCode) {
        if (MenuBar.mode == -1) {
            return;
        }
        if (demo) {
            ended = true;
            return;
        }
        int action = canvas.getGameAction(keyCode);
        Player player = Game.world.player;
        if (action == Canvas.FIRE) {
            player.throwPepper(Game.world.pepper);
        } else {
            // Any other action, including none, gives 0 and stops the cook.
            player.heldDir = toDirection(action);
        }
    }

    public void keyReleased(int keyCode) {
        Player player = Game.world.player;
        // Only the direction still held is released: press RIGHT, then LEFT, then let go of RIGHT,
        // and the cook keeps going left.
        if (player.heldDir == toDirection(canvas.getGameAction(keyCode))) {
            player.heldDir = 0;
        }
    }

    private static int toDirection(int action) {
        // The bits match Runner.move: 1 left, 2 right, 4 up, 8 down.
        return action == Canvas.LEFT ? 1 : action == Canvas.RIGHT ? 2 : action == Canvas.UP ? 4 : action == Canvas.DOWN ? 8 : 0;
    }
}
