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
    private TextRenderer theme;

    // constructor
    public CheckBoxItem(final String item, final String cryptoStr) {
        super();

        // assign attributes
        label = item;
        checked = ((cryptoStr.equals("0")) || (cryptoStr.equals(""))) == false;

        // create renderer
        theme = TextRenderer.getInstance();
    }

    /** Returns "1" if checked, else "0". */
    public final String getStoredValue() {
        return (checked ? "1" : "0");
    }

    // method: determine whether this item can be focused
    public final boolean isFocusable() {
        return true;
    }

    // method: paint label and checkbox icon
    public final void paintContent(final Graphics g, final int w, final int unused, final int h, final int width) {
        if (focused) {
            // draw cell background
            g.setColor(0x00bf09);
            g.fillRect(0, w, width, measureHeight(width));

            // create/layout string representation
            theme.layout(2, label, width - 30);

            // draw it
            theme.drawWrapped(g, 22, w + 4, width - 5, theme.getLineHeight());
        } else {

            // draw cell background
            if (backgroundColor != 0) {
                g.setColor(backgroundColor);
                g.fillRect(0, w, width, measureHeight(width));
            }

            // create/layout string representation
            theme.layout(6, label, width - 30);

            // draw it
            theme.drawWrapped(g, 22, w + 4, width - 30, theme.getLineHeight());

        }

        if (checked) {
            ImageCache.getInstance().drawIcon((byte) 12, g, 5, w + 3, Graphics.TOP | Graphics.LEFT);
        } else {
            ImageCache.getInstance().drawIcon((byte) 13, g, 5, w + 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    // method: compute item height (string height + padding)
    public final int measureHeight(final int w) {
        // layout item string
        theme.layout(2, label, w - 30);
        // return string height
        return 6 + theme.getLineCount() * (theme.getFontHeight(2) + theme.getLineHeight());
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
        notifyListener();
    }

    // method: on hide
    public final void onHide() {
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

    public int getPreferredHeight() {
        return 0;
    }

    public int getPreferredWidth() {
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
