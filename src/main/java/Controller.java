import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** A scene that MainCanvas runs: updated every 50 ms, drawn, and given the keys. */
public interface Controller {
    boolean start(Canvas canvas, int arg);

    boolean update();

    void render(Graphics g);

    void onCommand(Command command);

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);
}
