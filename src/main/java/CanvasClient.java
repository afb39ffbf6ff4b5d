import javax.microedition.lcdui.Canvas;

/** Something that starts a screen on the canvas. */
public interface CanvasClient {
    boolean handleCanvasKey(Canvas canvas, int keyCode);
}
