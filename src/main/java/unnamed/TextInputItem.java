/*
 * Form field that draws a prompt line above a bordered value box, optionally showing the value as
 * one asterisk per character. The value is set through the constructor or setValue and read back
 * through getValue or getText. onShow and onHide toggle the flag that chooses the highlighted
 * prompt drawing. canMove always returns false, so the field never consumes navigation moves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.game.AppController;

public final class TextInputItem extends UiItem {
    private final String label;
    private String value;
    private boolean focused;
    private boolean masked = false;
    /**
     * Maintained only when masked; holds one '*' for each character of the value.
     */
    private String displayText = "";
    private final TextRenderer renderer;
    private final int padding;
    private final int lineHeight;

    public TextInputItem(String prompt, String initialValue) {
        this.label = prompt;
        this.value = initialValue;
        renderer = TextRenderer.getInstance();
        padding = renderer.getLineGap();
        // The extra pixel is carried into every height and offset derived from lineHeight.
        lineHeight = renderer.getFontHeight(6) + 1;
    }

    public TextInputItem(String prompt, String initialValue, boolean masked) {
        this(prompt, initialValue);
        this.masked = masked;
        // With a null initial value no stars are built; paintContent draws no value text when the
        // value is null.
        if (initialValue != null) {
            for (int i = 0; i < initialValue.length(); i++) {
                this.displayText += '*';
            }
        }
    }

    public boolean isFocusable() {
        return true;
    }

    public void onShow() {
        focused = true;
    }

    public void onHide() {
        focused = false;
    }

    public void paintContent(Graphics g, int y, int offset, int height,
                             int width) {
        // paint the prompt
        if (focused) {
            // focused: paint on blue background
            g.setColor(48905);
            // fill the prompt's background
            g.fillRect(0, y, width, getHeightFor(width) - getTitleHeight());
            // paint the text on the background
            renderer.drawText(g, label, 5, y + padding + 2, 0, 0,
                    20, 2);
            // Both branches advance y by the same prompt block height, padding + 2 + lineHeight +
            // 2 * padding, so the edit box sits in the same place whether focused or not.
            y = y + padding + 2 + lineHeight + 2 * padding;
        } else {
            // not focused
            renderer.drawText(g, label, 5, y + padding + 2, 0, 0,
                    20, 6);
            y = y + padding + 2 + lineHeight + 2 * padding;
        }

        // paint visible edit field
        g.setColor(0);
        // A black rectangle with a white one inset by one pixel forms a one-pixel border; with
        // lineHeight 13 and padding 2, the box is 19 pixels tall and the white area 17.
        g.fillRect(5, y, width - 10, lineHeight + 2 * padding + 2);
        g.setColor(0xffffff);
        g.fillRect(6, y + 1, width - 10 - 2, lineHeight + 2 * padding);
        y = y + 1 + padding;
        if (value != null) {
            if (masked) {
                renderer.drawText(g, displayText, 6 + this.padding, y, 0, 0,
                        20, 5);
            } else {
                renderer.drawText(g, value, 6 + this.padding, y, 0, 0,
                        20, 5);
            }
        }
    }

    public boolean canMove(boolean downward) {
        return false;
    }

    public int measureHeight(int width) {
        // Two blocks of lineHeight + 2 * padding plus 6 pixels of spacing; with lineHeight 13 and
        // padding 2, that is 2 + 17 + 17 + 2 + 2 = 40.
        return 2 + (lineHeight + (2 * padding)) + (lineHeight
                + (2 * padding)) + 2 + 2;
    }

    public void moveSelection(boolean forward) {
    }

    public Object getValue() {
        return value;
    }

    public int getSelectedY() {
        return 0;
    }

    public int getSelectedHeight() {
        return getHeightFor(AppController.getInstance().navigator.canvasWidth);
    }

    public void setValue(String value) {
        this.value = value;
        // The mask is rebuilt from scratch so its length follows the new value; for "abc" it
        // becomes "***".
        if (masked && value != null) {
            displayText = "";
            for (int i = 0; i < value.length(); i++) {
                this.displayText += '*';
            }
        }
    }

    public String getText() {
        return value;
    }
}
