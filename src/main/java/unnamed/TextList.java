/*
 * Draws a fixed-length list of labels as single-choice rows of 17 pixels each. It keeps two
 * indexes. The cursor moves with moveSelection and is highlighted while focused. selectedIndex is
 * the committed choice, marked with a different icon, and only changes through setSelected or
 * notifyChanged. Rows away from the cursor alternate with a filled stripe on even indexes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextList extends UiItem {

    private static final int ROW_HEIGHT = 17;

    private int selectedIndex;
    private String[] labels;
    private int cursor = 0;
    private boolean isFocused;
    private TextRenderer renderer;

    public TextList(final int count) {
        // The row count is fixed here; setLabel must be called for each index below count, since
        // unset labels stay null.
        this.labels = new String[count];
        this.renderer = TextRenderer.getInstance();
    }

    public final void paintContent(Graphics g, int y, int x, int maxHeight, int width) {
        int itemY = y;

        for (int i = 0; i < this.labels.length; i++) {
            if (isFocused && (cursor == i)) {
                g.setColor(48905);
                g.fillRect(0, itemY, width, ROW_HEIGHT);
                renderer.drawText(g, this.labels[i], 22, itemY + 3, 0, 0, 20, 1);
            } else {
                // Only even rows get the stripe, and a row under the focused cursor always gets
                // the highlight instead.
                if (i % 2 == 0) {
                    g.setColor(15132390);
                    g.fillRect(0, itemY, width, ROW_HEIGHT);
                }

                renderer.drawText(g, this.labels[i], 22, itemY + 3, 0, 0, 20, 5);
            }

            g.setColor(16777215);

            if (this.selectedIndex == i) {
                // The committed choice gets icon 14 and every other row gets icon 15, whatever the
                // cursor position.
                ImageCache.getInstance().drawIcon((byte) 14, g, 7, itemY + 3, 20);
            } else {
                ImageCache.getInstance().drawIcon((byte) 15, g, 7, itemY + 3, 20);
            }

            itemY += ROW_HEIGHT;
        }
    }

    public final void setLabel(int index, String label) {
        this.labels[index] = label;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final int measureHeight(int width) {
        return (this.labels.length * ROW_HEIGHT);
    }

    public final Object getValue() {
        // Returns the cursor position, not the committed selectedIndex.
        return new Integer(this.cursor);
    }

    public final boolean canMove(boolean forward) {
        if (forward) {
            if ((cursor + 1) < this.labels.length) {
                return true;
            } else {
                return false;
            }
        } else {
            if ((cursor - 1) >= 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public final void notifyChanged() {
        // Commits the row under the cursor as the choice and notifies the listener through
        // setSelected.
        setSelected(cursor);
    }

    public final void onHide() {
        isFocused = false;
    }

    public final void onShow() {
        isFocused = true;
    }

    public final void moveSelection(boolean forward) {
        if (forward) {
            if ((cursor + 1) < this.labels.length) {
                cursor++;
            }
        } else {
            if ((cursor - 1) >= 0) {
                cursor--;
            }
        }
    }

    public final int getSelectedY() {
        // The offset is from the list's top, so cursor 3 gives 51.
        return (cursor * ROW_HEIGHT);
    }

    public final int getSelectedHeight() {
        return ROW_HEIGHT;
    }

    public final void setSelected(int index) {
        this.selectedIndex = index;
        notifyListener();
    }

    public final int getSelected() {
        return this.selectedIndex;
    }

    public final int getCursorIndex() {
        return cursor;
    }

}
