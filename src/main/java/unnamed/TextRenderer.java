/*
 * Holds one shared set of fonts, colours and spacing, and wraps text into lines for drawing. Font
 * indices 0–3 and 4–7 map to the same four fonts (bold title, body, small, italic small) and
 * differ only in their COLORS entry; index 8 is a bold body font. layout must run before
 * getLineCount, getTextHeight or drawWrapped, which all read the lines and font it stores. Only
 * one layout is kept at a time, so each call replaces the last.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    private static TextRenderer instance;

    private static final int[] COLORS = {
        0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
        0x000000, 0x000000, 0x000000, 0x333333,
        0xFFFFFF
    };

    private Font[] fonts = new Font[9];
    private int gap = 2;
    private int margin = 3;

    private Vector lines = new Vector();
    private int layoutFont;

    public boolean centered;
    public String firstLine = "";
    public Image frame;

    private TextRenderer() {
        // Until init is called, the set for a screen under 320 pixels is used.
        setup(176);
    }

    public static TextRenderer getInstance() {
        if (instance == null) {
            instance = new TextRenderer();
        }
        return instance;
    }

    public static void init(int screenMax) {
        getInstance().setup(screenMax);
    }

    private void setup(int screenMax) {
        // A screenMax of 320 or more makes titles and body one size larger and widens gap and
        // margin. With 176 the title is medium, the body small, gap 2 and margin 3.
        boolean big = screenMax >= 320;
        int titleSize = big ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
        int bodySize = big ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
        Font title = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, titleSize);
        Font body = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, bodySize);
        Font small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font secondary = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        for (int i = 0; i < 8; i += 4) {
            fonts[i] = title;
            fonts[i + 1] = body;
            fonts[i + 2] = small;
            fonts[i + 3] = secondary;
        }
        fonts[8] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, bodySize);
        gap = big ? 3 : 2;
        margin = big ? 4 : 3;
    }

    private Font font(int font) {
        // An index outside 0–8 falls back to 1, the plain body font. apply uses the same fallback
        // for the colour.
        return fonts[font < 0 || font >= fonts.length ? 1 : font];
    }

    private void apply(Graphics g, int font) {
        g.setFont(font(font));
        g.setColor(COLORS[font < 0 || font >= COLORS.length ? 1 : font]);
    }

    public void drawText(Graphics g, String s, int x, int y, int w, int h, int anchor, int font) {
        if (s == null) {
            return;
        }
        // If no vertical or no horizontal anchor bit is set, TOP or LEFT is added, so drawString
        // always gets both.
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        apply(g, font);
        g.drawString(s, x, y, anchor);
    }

    public int getFontHeight(int font) {
        return font(font).getHeight();
    }

    public int stringWidth(String s, int font) {
        return s == null ? 0 : font(font).stringWidth(s);
    }

    public int getLineGap() {
        return gap;
    }

    public int getMargin() {
        return margin;
    }

    public void layout(int font, String text, int width) {
        layoutFont = font;
        lines.removeAllElements();
        if (text != null && text.length() > 0) {
            Font f = font(font);
            int start = 0;
            // The <= makes a text that ends in a newline yield a trailing empty line: "a\n" gives
            // "a" and then "", while "a\nb" gives just "a" and "b".
            while (start <= text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                wrapLine(f, text.substring(start, end), width);
                start = end + 1;
            }
        }
        firstLine = lines.isEmpty() ? "" : (String) lines.elementAt(0);
    }

    private void wrapLine(Font f, String line, int width) {
        // A width of zero or less turns wrapping off, so each paragraph stays a single line.
        if (width <= 0 || f.stringWidth(line) <= width) {
            lines.addElement(line);
            return;
        }
        int pos = 0;
        int len = line.length();
        while (pos < len) {
            int end = pos;
            int lastBreak = -1;
            // Grows the piece one character at a time while it still fits, remembering the last
            // space inside it.
            while (end < len && f.substringWidth(line, pos, end - pos + 1) <= width) {
                if (line.charAt(end) == ' ') {
                    lastBreak = end;
                }
                end++;
            }
            if (end >= len) {
                lines.addElement(line.substring(pos));
                return;
            }
            // A space just after the fitting piece is also a clean place to break.
            if (line.charAt(end) == ' ') {
                lastBreak = end;
            }
            if (lastBreak > pos) {
                lines.addElement(line.substring(pos, lastBreak));
                pos = lastBreak + 1;
            } else {
                // Forces at least one character per line, so a character wider than width cannot
                // stall the loop.
                if (end == pos) {
                    end = pos + 1;
                }
                lines.addElement(line.substring(pos, end));
                pos = end;
            }
            // Drops the spaces at the start of the next line. With each character one unit wide
            // and width 5, "ab cdefgh" gives "ab", then "cdefg" by a hard break, then "h".
            while (pos < len && line.charAt(pos) == ' ') {
                pos++;
            }
        }
    }

    public int getLineCount() {
        return lines.size();
    }

    public int getTextHeight() {
        // Counts the gap once per line, including after the last line.
        return lines.size() * (getFontHeight(layoutFont) + gap);
    }

    /**
     * Uses its own gap parameter rather than the field, and returns the height drawn: lines ×
     * (font height + gap).
     */
    public int drawWrapped(Graphics g, int x, int y, int width, int gap) {
        int step = getFontHeight(layoutFont) + gap;
        int top = y;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (centered) {
                drawText(g, line, x + width / 2, y, 0, 0, Graphics.TOP | Graphics.HCENTER, layoutFont);
            } else {
                drawText(g, line, x, y, 0, 0, Graphics.TOP | Graphics.LEFT, layoutFont);
            }
            y += step;
        }
        return y - top;
    }
}
