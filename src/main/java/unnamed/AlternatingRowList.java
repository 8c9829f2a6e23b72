package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Able to display 2 rows for every item in the list
 */
public final class AlternatingRowList extends ObjectList {

    public AlternatingRowList(ScreenContainer screen, String title) {
        super(screen);
        setTitle(title, false);
    }

    /**
     * Needs an extras entry keyed by the item's string form for every index; a missing entry
     * leaves friend null and fails at the nickname.
     */
    protected int paintItem(int idx, Graphics g, int y, int w) {
        int style = 0;
        int rowHeight = selectedHeights[idx];
        // get associated friend information
        UserData friend = (UserData) extras.get(String.valueOf(items[idx]));
        // if item is selected and this child has focus
        if (idx == getSelected() && isFocused()) {
            g.setColor(48905);
            g.fillRect(0, y, w, rowHeight);
            style = 1;
        } else if (idx % 2 == 0) {
            g.setColor(15132390);
            g.fillRect(0, y, w, rowHeight);
            style = 5;
        } else {
            g.setColor(16777215);
            g.fillRect(0, y, w, rowHeight);
            style = 5;
        }
        // paint friend nickname
        renderer.drawText(g, friend.nickname, 4, y
                + renderer.getLineGap(), w, rowHeight,
                20, style);
        return rowHeight;
    }

    /**
     * Recalculate the height of this list.
     */
    protected synchronized void refresh() {
        // The new arrays start at zero, so the += below gives exactly one height per row. With a
        // line gap of 2 and a font height of 14, each row is 18 pixels.
        contentHeight = 0;
        selectedHeights = new int[items.length];
        rowHeights = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            // each item is 2 rows
            selectedHeights[i] += (2 * renderer.getLineGap())
                    + renderer.getFontHeight(5);
            rowHeights[i] += selectedHeights[i];
            // if this row currently has focus
            if ((getSelected() == i) && isFocused()) {
                // make the current view scroll to this row
                selectedY = contentHeight;
                contentHeight += selectedHeights[i];
            } else {
                contentHeight += rowHeights[i];
            }
        }
    }
}
