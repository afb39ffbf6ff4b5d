/*
 * Base for the screens MainCanvas shows when no scene runs: MainCanvas calls flushRepaint every
 * tick, paint on repaint, the key and command handlers on input and refresh on showNotify. Its
 * static helpers turn text into lines: parseText splits at breaks, layoutLines wraps to a width
 * and drawLines draws them in the font layoutLines last used.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A screen shown by MainCanvas, with the text layout helpers the text pages use. */
public abstract class GameScreen {
    public MainCanvas canvas;

    /**
     * Set by layoutLines and read by drawLines, so drawLines must come after a layoutLines call
     * with the wanted font.
     */
    private static BitmapFont lineFont;

    public abstract void paint(Graphics g);

    public abstract void handleKeyPressed(int keyCode);

    public abstract void handleKeyReleased(int keyCode);

    public abstract void handleCommand(Command cmd);

    public void refresh() {
    }

    public boolean flushRepaint() {
        canvas.repaint();
        return false;
    }

    /** Splits text at its line breaks: Strings, with an Integer(-1) for each break. */
    public static Vector parseText(String text) {
        // Example: "ab\ncd" gives "ab", -1, "cd"; a trailing break leaves a final empty String.
        Vector parsed = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf('\n', start)) >= 0) {
            parsed.addElement(text.substring(start, end));
            parsed.addElement(new Integer(-1));
            start = end + 1;
        }
        parsed.addElement(text.substring(start));
        return parsed;
    }

    /**
     * Word-wraps the parsed elements to width into lines (Strings and Images) and returns their
     * height.
     */
    public static int layoutLines(Vector parsed, BitmapFont font, int width, Vector lines) {
        lineFont = font;
        int height = 0;
        String line = "";
        for (int i = 0; i < parsed.size(); i++) {
            Object e = parsed.elementAt(i);
            if (e instanceof Image) {
                // An image first flushes any pending text so that it starts on its own line.
                if (line.length() > 0) {
                    lines.addElement(line);
                    height += font.height + font.spacing;
                    line = "";
                }
                lines.addElement(e);
                height += ((Image) e).getHeight();
            } else if (e instanceof Integer) {
                // A break always ends a line, even an empty one, so two breaks in a row give a
                // blank line.
                lines.addElement(line);
                height += font.height + font.spacing;
                line = "";
            } else {
                String text = (String) e;
                int pos = 0;
                while (pos < text.length()) {
                    int space = text.indexOf(' ', pos);
                    // Each word keeps its trailing space; the width test trims it, so a space at
                    // the edge never forces a wrap.
                    String word = space < 0 ? text.substring(pos) : text.substring(pos, space + 1);
                    pos += word.length();
                    // An empty line takes the word whatever its width, so a word wider than width
                    // gets a line of its own.
                    if (line.length() > 0 && font.stringWidth(line + word.trim()) > width) {
                        lines.addElement(line);
                        height += font.height + font.spacing;
                        line = "";
                    }
                    line += word;
                }
            }
        }
        if (line.length() > 0) {
            lines.addElement(line);
            height += font.height + font.spacing;
        }
        return height;
    }

    public static void drawLines(Graphics g, Vector lines, int x, int y, int anchor) {
        for (int i = 0; i < lines.size(); i++) {
            Object e = lines.elementAt(i);
            if (e instanceof Image) {
                g.drawImage((Image) e, x, y, anchor);
                y += ((Image) e).getHeight();
            } else {
                lineFont.drawString((String) e, x, y, g);
                y += lineFont.height + lineFont.spacing;
            }
        }
    }
}
