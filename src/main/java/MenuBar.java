/*
 * Static state for the soft-key bar below y 302 and a single dialog drawn over the screen.
 * openDialog opens it, dialogKey moves the highlight, and FIRE or the left soft key calls choose,
 * which closes it and reports the choice to listener. Item 0 of each list is the dialog's title,
 * so selections count from the item after it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar (302..320) and the one dialog that can be open over a screen. mode is -1 while
 * the game is interrupted, else 0.
 */
public final class MenuBar {
    public static final int MAIN_MENU = 5;

    public static MenuListener listener;
    public static int dialogLevel = 0;
    public static int mode = 0;
    public static boolean repaintAll = false;
    public static BitmapFont titleFont = BitmapFont.defaultFont;
    public static Command leftCommand;
    public static Command rightCommand;

    private static int dialogId;
    private static int selection;

    public static final void openDialog(int id) {
        dialogId = id;
        // The sound dialog starts on the choice in effect.
        selection = id == 4 && !MusicPlayer.instance.musicOn ? 1 : 0;
        dialogLevel = 1;
        BaseScreen.overlayVisible = true;
        repaintAll = true;
    }

    private static String[] items(int id) {
        // Id 4 is the sound dialog with two choices; any other id gives the main menu's five.
        if (id == 4) {
            return new String[] {Texts.strings[90], Texts.strings[91], Texts.strings[92]};
        }
        return new String[] {Texts.strings[93], Texts.strings[94], Texts.strings[95], Texts.strings[96], Texts.strings[97], Texts.strings[98]};
    }

    public static final void dialogKey(int key) {
        int count = items(dialogId).length - 1;
        int action = MainCanvas.instance.getGameAction(key);
        if (action == Canvas.UP) {
            // UP wraps too: with count 5, selection 0 moves to 4.
            selection = (selection + count - 1) % count;
        } else if (action == Canvas.DOWN) {
            selection = (selection + 1) % count;
        } else if (action == Canvas.FIRE) {
            choose();
        }
    }

    public static final void handleCommand(Command cmd) {
        // While interrupted any command, null included, only resumes play and asks for a full
        // repaint.
        if (mode == -1) {
            mode = 0;
            repaintAll = true;
        } else if (cmd == leftCommand && dialogLevel > 0) {
            choose();
        }
    }

    private static void choose() {
        // The dialog is closed before the listener runs, so the listener may open another.
        dialogLevel = 0;
        BaseScreen.overlayVisible = false;
        listener.onSelect(dialogId, selection);
    }

    public static final void setSoftKeys(String left, String right) {
        // A null label leaves that soft key with no command and no label.
        leftCommand = left == null ? null : new Command(left, Command.OK, 1);
        rightCommand = right == null ? null : new Command(right, Command.CANCEL, 1);
    }

    public static final void clear() {
        dialogLevel = 0;
        BaseScreen.overlayVisible = false;
        setSoftKeys(null, null);
    }

    public static final void paintOverlay(Graphics g) {
        String[] items = items(dialogId);
        BitmapFont font = BitmapFont.defaultFont;
        int lineH = font.height + font.spacing;
        // The box is centred in the 302 px above the bar: with lineH 16 and six items, h is 108
        // and y is 97.
        int h = lineH * items.length + 12;
        int y = (getContentHeight() - h) / 2;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x1a2a44);
        g.fillRect(30, y, 180, h);
        g.setColor(0xffffff);
        // One pixel less than the fill in each direction, so the outline lies inside the filled
        // box.
        g.drawRect(30, y, 179, h - 1);
        titleFont.drawString(items[0], 120 - titleFont.stringWidth(items[0]) / 2, y + 4, g);
        for (int i = 1; i < items.length; i++) {
            int ly = y + 8 + lineH * i;
            // The title takes row 0, so entry i is highlighted when selection is i - 1.
            if (i - 1 == selection) {
                g.setColor(0xc04020);
                g.fillRect(34, ly - 1, 172, lineH);
            }
            font.drawString(items[i], 120 - font.stringWidth(items[i]) / 2, ly, g);
        }
        paintBar(g);
        paintLabels(g);
        repaintAll = false;
    }

    public static final void paintBar(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x101010);
        g.fillRect(0, getContentHeight(), 240, 320 - getContentHeight());
    }

    public static final void paintLabels(Graphics g) {
        BitmapFont font = BitmapFont.defaultFont;
        // Centres the text vertically in the 18 px bar.
        int y = getContentHeight() + (320 - getContentHeight() - font.height) / 2;
        // While interrupted the left label is always Texts entry 102, whatever command is bound.
        String left = mode == -1 ? Texts.strings[102] : leftCommand == null ? null : leftCommand.getLabel();
        if (left != null) {
            font.drawString(left, 4, y, g);
        }
        if (rightCommand != null) {
            String right = rightCommand.getLabel();
            font.drawString(right, 236 - font.stringWidth(right), y, g);
        }
    }

    public static final int getContentHeight() {
        return 302;
    }
}
