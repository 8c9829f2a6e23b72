package unnamed;

import javax.microedition.lcdui.Graphics;

// Item: a selectable text item with a checkbox
public final class CheckBoxItem extends UiItem {

    // alternative background color
    public int backgroundColor;
    // display string
    private String label = "";
    // focus/checked flag
    private boolean focused,
            checked = false;
    // string render object
    private TextRenderer renderer;

    // constructor
    public CheckBoxItem(final String text, final String value) {
        super();

        // assign attributes
        label = text;
        // Only "0" and "" mean unchecked, so "1" or any other text checks the box. A null value
        // throws.
        checked = ((value.equals("0")) || (value.equals(""))) == false;

        // create renderer
        renderer = TextRenderer.getInstance();
    }

    /** Returns "1" if checked, else "0". */
    public final String getStoredValue() {
        // Produces the two values the constructor reads back, so a stored state survives a round
        // trip.
        return (checked ? "1" : "0");
    }

    // method: determine whether this item can be focused
    public final boolean isFocusable() {
        return true;
    }

    // method: paint label and checkbox icon
    public final void paintContent(final Graphics g, final int y, final int left, final int h, final int width) {
        if (focused) {
            // draw cell background
            g.setColor(0x00bf09);
            // measureHeight calls layout itself, so the fill must come before the layout used for
            // drawing.
            g.fillRect(0, y, width, measureHeight(width));

            // create/layout string representation
            renderer.layout(2, label, width - 30);

            // draw it
            renderer.drawWrapped(g, 22, y + 4, width - 5, renderer.getLineGap());
        } else {

            // draw cell background
            if (backgroundColor != 0) {
                g.setColor(backgroundColor);
                // Same order as above: measure first, then lay out the label for drawing.
                g.fillRect(0, y, width, measureHeight(width));
            }

            // create/layout string representation
            renderer.layout(6, label, width - 30);

            // draw it
            renderer.drawWrapped(g, 22, y + 4, width - 30, renderer.getLineGap());

        }

        if (checked) {
            // Icon 12 is drawn when checked and 13 when unchecked, at x=5, left of the label at
            // x=22.
            ImageCache.getInstance().drawIcon((byte) 12, g, 5, y + 3, Graphics.TOP | Graphics.LEFT);
        } else {
            ImageCache.getInstance().drawIcon((byte) 13, g, 5, y + 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    // method: compute item height (string height + padding)
    public final int measureHeight(final int w) {
        // layout item string
        renderer.layout(2, label, w - 30);
        // return string height
        return 6 + renderer.getLineCount() * (renderer.getFontHeight(2) + renderer.getLineGap());
    }

    // method: get value
    public final Object getValue() {
        return null;
    }

    // method: determine whether item can change its selection
    public final boolean canMove(final boolean direction) {
        // don't allow multi-line handling
        return false;
    }

    // method: delegate notification
    public final void notifyChanged() {
        // toggle selection flag + pass to listener
        checked = !checked;
        // The state toggles before notifying, so the listener already sees the new value through
        // isChecked().
        notifyListener();
    }

    // method: on hide
    public final void onHide() {
        // The focus highlight is driven only by onShow/onHide.
        focused = false;
    }

    // method: on show
    public final void onShow() {
        focused = true;
    }

    // method: move not possible
    public final void moveSelection(final boolean direction) {
        ;
    }

    public int getSelectedY() {
        return 0;
    }

    public int getSelectedHeight() {
        // The selection is the whole item, measured at the navigator's canvas width.
        return getHeightFor(com.game.AppController.getInstance().navigator.canvasWidth);
    }

    /** Sets the checkbox state. */
    public void setChecked(boolean val) {
        this.checked = val;
    }

    /** Returns whether this checkbox is checked or not. */
    public boolean isChecked() {
        return checked;
    }
}
// class: CheckBoxItem
