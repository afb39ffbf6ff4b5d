/*
 * Wraps a device Font with a fixed colour; drawString sets both on the Graphics, so they stay in
 * effect for whatever is drawn next.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A device font drawn in one colour of its own. */
public final class BitmapFont {
    public static final BitmapFont defaultFont = new BitmapFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0xffffff);

    public final int height;
    /**
     * Extra pixels between lines that GameScreen and MenuBar add to the font height to get a line
     * pitch.
     */
    public final int spacing = 2;
    private final Font font;
    private final int color;

    public BitmapFont(Font font, int color) {
        this.font = font;
        this.color = color;
        height = font.getHeight();
    }

    public final void drawString(String s, int x, int y, Graphics g) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int stringWidth(String s) {
        return font.stringWidth(s);
    }
}
