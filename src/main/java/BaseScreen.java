/*
 * Base for screens drawn through one shared 240x320 off-screen image, with a MenuBar dialog
 * layered over the subclass content. While dialogActive is set and MenuBar reports an open dialog
 * level, keys go to the dialog, and the content is only redrawn when MenuBar asks for a full
 * repaint or is in mode -1. Otherwise keys reach handleKey. Once MenuBar's dialog level drops to
 * zero, the next command calls the subclass's dismissDialog.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen extends GameScreen implements CanvasClient {

    public boolean dialogActive = false;
    public static boolean overlayVisible = false;
    public static Image offscreenBuffer;

    /**
     * A positive id opens that dialog with a single soft-key label; zero or less clears both
     * labels and hands input back to the screen.
     */
    public final void showDialog(int activeDialog) {
        if (activeDialog > 0) {
            MenuBar.openDialog(activeDialog);
            MenuBar.setSoftKeys(Texts.strings[29], "");
            dialogActive = true;
            return;
        }
        MenuBar.setSoftKeys(null, null);
        dialogActive = false;
    }

    public abstract void paintContent(Graphics g);

    public abstract void handleKey(int keyCode);

    public final void paint(Graphics g) {
        if (offscreenBuffer == null) {
            // Created on first paint and kept static, so TextScreen draws into this same buffer.
            offscreenBuffer = Image.createImage(240, 320);
        }
        Graphics buf = offscreenBuffer.getGraphics();
        boolean hasDialog = MenuBar.dialogLevel > 0;
        // Content is skipped only while this screen's dialog is up, the dialog level is positive,
        // no full repaint is requested and the mode is not -1.
        if (!dialogActive || !hasDialog || MenuBar.repaintAll || MenuBar.mode == -1) {
            paintContent(buf);
        }
        if (overlayVisible) {
            MenuBar.paintOverlay(buf);
        }
        g.drawImage(offscreenBuffer, 0, 0, 20);
    }

    public final void handleKeyPressed(int keyCode) {
        if (MenuBar.mode != -1) {
            if (dialogActive && MenuBar.dialogLevel > 0) {
                MenuBar.dialogKey(keyCode);
                return;
            }
            handleKey(keyCode);
        }
    }

    public final void handleKeyReleased(int keyCode) {
    }

    public final void handleCommand(Command cmd) {
        boolean dismissed = MenuBar.dialogLevel == 0;
        if (dialogActive && dismissed) {
            dismissDialog();
            return;
        }
        if (MenuBar.mode == -1 || dialogActive && !dismissed) {
            MenuBar.handleCommand(cmd);
        }
    }

    public final void refresh() {
        if (dialogActive && MenuBar.dialogLevel > 0) {
            MenuBar.repaintAll = true;
        }
    }

    public abstract void dismissDialog();

    public boolean flushRepaint() {
        // Forces the queued paint to run now; the result is always false.
        canvas.repaint();
        canvas.serviceRepaints();
        return false;
    }

    public abstract boolean handleCanvasKey(Canvas canvas, int keyCode);
}
