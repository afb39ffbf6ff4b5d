/*
 * Shows a full-screen scrolling text page. showText assembles a text from Texts.strings; open
 * makes this the current screen and MenuBar listener while remembering the previous ones, and
 * goBack restores them. On each content paint the text moves by one step while an up or down key
 * is held. The text area is then redrawn into BaseScreen's shared buffer, with a scrollbar when
 * the text is taller than the view.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends GameScreen implements MenuListener {

    public static Image headerImage;
    public static Image bodyTileImage;
    public static Image footerImage;
    public static int backColor;
    public static int textColor;
    public static BitmapFont font;

    /**
     * Set after the first full paint; while set, later paints skip the header, body tiles, footer
     * and title and only refresh the text area.
     */
    public boolean chromeDrawn = false;
    public boolean contentReady = false;
    public GameScreen previousScreen;
    public MenuListener previousListener;
    public String title;
    /**
     * Vertical shift of the text in pixels: 0 at the top and negative further down; scrolling up
     * is clamped at 0.
     */
    public int scrollOffset;
    public boolean canScrollUp;
    public boolean canScrollDown;
    public Vector lines;
    public Vector parsedText;
    public int contentHeight;
    /**
     * 0 when idle, 1 while down is held, 2 while up is held.
     */
    public int scrollDirection = 0;
    private static final int SCROLL_STEP = 8;

    public TextScreen() {
        scrollOffset = 0;
    }

    public final void open(String title, int option) {
        this.title = title;
        // The screen and listener in place now are kept so that goBack can put them back.
        previousScreen = MainCanvas.instance.currentScreen;
        MainCanvas.instance.setScreen(this);
        previousListener = MenuBar.listener;
        MenuBar.listener = this;
        MenuBar.setSoftKeys(null, Texts.strings[1]);
    }

    public final void showText(String title, int textId, String extraText) {
        // A page shown again on this screen is laid out and drawn afresh, from its top.
        lines = null;
        scrollOffset = 0;
        chromeDrawn = false;
        open(title, 0);
        String text = Texts.strings[textId];
        if (text != null) {
            // Ids 50, 34 and 82 are handled specially depending on GameMidlet.showExtraInfo; for
            // 34 the about details replace the text unless that flag is set, in which case they
            // are appended.
            if (textId == 50 && GameMidlet.showExtraInfo) {
                text = Texts.strings[53];
            }
            if (textId == 34) {
                String info = "\n\n" + Texts.strings[69] + " " + GameMidlet.aboutValue + "." + "\n\n" + Texts.strings[54] + " " + GameMidlet.aboutDetail + (GameMidlet.aboutNote.compareTo("") == 0 ? "" : "\n\n") + GameMidlet.aboutNote;
                if (GameMidlet.showExtraInfo) {
                    text = text + info;
                } else {
                    text = info;
                }
            }
            if (textId == 82 && GameMidlet.showExtraInfo) {
                text = text + "\n\n" + Texts.strings[23];
            }
            parsedText = GameScreen.parseText(text);
            if (textId == 34) {
                // parsedText holds mixed elements: here an image, an Integer marker and the first
                // parsed piece of another string, added after the parsed text.
                parsedText.addElement(Assets.instance.getImage("spl"));
                parsedText.addElement(new Integer(-1));
                parsedText.addElement(GameScreen.parseText(Texts.strings[63]).elementAt(0));
            }
        } else {
            // With no string for the id, lines is filled in advance, so drawText does no layout.
            lines = new Vector();
            lines.addElement("");
        }
        MainCanvas.lastActionTime = System.currentTimeMillis();
        contentReady = true;
    }

    public final void paint(Graphics g) {
        Graphics buf = BaseScreen.offscreenBuffer.getGraphics();
        buf.setClip(0, 0, BaseScreen.offscreenBuffer.getWidth(), BaseScreen.offscreenBuffer.getHeight());
        if (!contentReady) {
            buf.setColor(0xff000000);
            buf.fillRect(0, 0, 240, 320);
        }
        MenuBar.paintBar(buf);
        MenuBar.paintLabels(buf);
        buf.setClip(0, 0, 240, MenuBar.getContentHeight());
        // In this MenuBar mode only the bar and labels are refreshed; the text is neither scrolled
        // nor drawn.
        if (MenuBar.mode == -1) {
            g.drawImage(BaseScreen.offscreenBuffer, 0, 0, 20);
            return;
        }
        if (!contentReady) {
            return;
        }
        // Scrolling happens per paint: the text moves 8 pixels each time a paint runs while a key
        // is held. The limit downward comes from the scrollbar check of the previous paint.
        if (scrollDirection == 1 && canScrollDown) {
            scrollOffset -= SCROLL_STEP;
        } else if (scrollDirection == 2 && canScrollUp) {
            scrollOffset += SCROLL_STEP;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }
        int footerY = 302 - footerImage.getHeight();
        if (!chromeDrawn) {
            buf.setColor(0xff000000);
            buf.fillRect(0, 0, 240, 302);
            buf.drawImage(headerImage, 0, 0, 20);
            for (int i = headerImage.getHeight(); i < footerY; i++) {
                buf.drawImage(bodyTileImage, 0, i, 20);
            }
            buf.drawImage(footerImage, 0, footerY, 20);
            buf.setColor(0xffffffff);
            MenuBar.titleFont.drawString(title, (buf.getClipWidth() - MenuBar.titleFont.stringWidth(title)) / 2, 9, buf);
        }
        int textY = headerImage.getHeight();
        buf.setClip(12, textY, 212, footerY - textY);
        buf.setColor(backColor);
        buf.fillRect(buf.getClipX(), buf.getClipY(), buf.getClipWidth(), buf.getClipHeight());
        buf.setColor(textColor);
        int contentX = buf.getClipX() + 12;
        int contentY = buf.getClipY() + scrollOffset + 12;
        // The clip starts at x 12 and is 212 wide, so text starts at x 24 and the width passed is
        // 212 - 24 = 188.
        drawText(buf, contentX, contentY, buf.getClipWidth() - contentX, buf.getClipHeight() - contentY);
        buf.setClip(0, 0, BaseScreen.offscreenBuffer.getWidth(), BaseScreen.offscreenBuffer.getHeight());
        int visibleH = footerY - footerImage.getHeight() - textY;
        if (contentHeight > visibleH) {
            // text is taller than the visible area: draw the scrollbar
            buf.setClip(0, 0, 240, 320);
            int trackH = footerY - headerImage.getHeight();
            buf.setColor(0xff000000);
            buf.fillRect(225, textY + 1, 3, trackH - 1);
            if (!chromeDrawn) {
                buf.setColor(0xffffffff);
                buf.drawRect(224, textY, 4, trackH);
            }
            buf.setColor(0xffffffff);
            // Example: with a 30-pixel header and a 20-pixel footer, footerY is 282, visibleH 232
            // and trackH 252. For contentHeight 464 the thumb is 232*250/464 = 125 high, and at
            // scrollOffset -116 it sits (252-125-2)*116/232 = 62 pixels down.
            int thumbH = visibleH * (trackH - 2) / contentHeight;
            int thumbY = (trackH - thumbH - 2) * Math.abs(scrollOffset) / (contentHeight - visibleH);
            canScrollDown = true;
            // The thumb reaching the bottom of the track is what stops further downward scrolling.
            if (thumbY >= trackH - 1 - thumbH) {
                thumbY = trackH - 1 - thumbH;
                canScrollDown = false;
            }
            buf.fillRect(225, thumbY + textY + 1, 3, thumbH);
            canScrollUp = false;
            if (scrollOffset < 0) {
                canScrollUp = true;
            }
        } else {
            canScrollDown = false;
            canScrollUp = false;
        }
        g.drawImage(BaseScreen.offscreenBuffer, 0, 0, 20);
        chromeDrawn = true;
    }

    public final int drawText(Graphics g, int x, int y, int w, int h) {
        if (lines == null && parsedText != null) {
            // lay out the parsed text once, on first draw
            lines = new Vector();
            // parsedText is dropped afterwards so later paints reuse lines; the height gains one
            // line spacing of the default font.
            contentHeight = GameScreen.layoutLines(parsedText, font, w, lines) + BitmapFont.defaultFont.spacing;
            parsedText = null;
        }
        if (lines != null) {
            GameScreen.drawLines(g, lines, x, y, 20);
        }
        // Returns the y just below the laid-out text.
        return contentHeight + y;
    }

    public final void handleCommand(Command cmd) {
        if (cmd.getCommandType() == Command.CANCEL) {
            goBack();
        }
    }

    public final void handleKeyPressed(int keyCode) {
        // Key code -8 leaves the page like the cancel command does; other keys may start scrolling
        // and may cycle the sound settings.
        if (keyCode == -8) {
            goBack();
            return;
        }
        int action = canvas.getGameAction(keyCode);
        if (action == Canvas.DOWN) {
            scrollDirection = 1;
        } else if (action == Canvas.UP) {
            scrollDirection = 2;
        }
        cycleOption(keyCode);
    }

    public final void goBack() {
        MenuBar.clear();
        MainCanvas.instance.setScreen(previousScreen);
        // Cleared so that a later paint of this screen shows only black and the bar until showText
        // runs again.
        contentReady = false;
        MenuBar.listener = previousListener;
        MenuBar.repaintAll = true;
        MainCanvas.instance.repaint();
        MenuBar.repaintAll = true;
    }

    public final void handleKeyReleased(int keyCode) {
        int action = canvas.getGameAction(keyCode);
        if (action == Canvas.DOWN || action == Canvas.UP) {
            scrollDirection = 0;
        }
    }

    public final void onSelect(int menuId, int selectionIndex) {
        if (menuId == 1) {
            goBack();
        }
    }

    public final void onCommandNoop(Command cmd) {
    }

    public final void onShortEvent(short param1, EventData param2, int param3) {
    }

    public final void onShortInput(short param1) {
    }

    public final void onPause() {
    }

    public final void resetScroll() {
        scrollDirection = 0;
    }

    /**
     * If music is off it is turned on (settings[21] = 0); else if effects are off both are turned
     * on (1); else both are turned off (2). The whole settings array is then written back.
     */
    public static final void cycleOption(int keyCode) {
        if (keyCode == Canvas.KEY_STAR) {
            // '*' key cycles through the sound settings
            MenuBar.repaintAll = true;
            int[] settings = GameMidlet.settingsStore.loadValues();
            if (!MusicPlayer.instance.musicOn) {
                MusicPlayer.instance.musicOn = true;
                settings[21] = 0;
            } else if (!SoundEffects.sfxOn) {
                MusicPlayer.instance.musicOn = true;
                SoundEffects.sfxOn = true;
                settings[21] = 1;
            } else {
                SoundEffects.sfxOn = false;
                MusicPlayer.instance.musicOn = false;
                settings[21] = 2;
            }
            GameMidlet.settingsStore.saveValues(settings);
        }
    }
}
