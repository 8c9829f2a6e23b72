package unnamed;

import javax.microedition.lcdui.Graphics;

// List: location history
public final class LocationHistoryList extends ObjectList {

    public LocationHistoryList(ScreenContainer container) {
        super(container);
        setTitle("somewhere else", false);
    }

    /**
     * The returned height must match the per-row height that refresh() stores.
     */
    protected final int paintItem(int idx, Graphics g, int y, int width) {
        //get the current hashtable
        ParamMap link = (ParamMap) extras.get(items[idx]);

        //pick the row color
        final int color = (isFocused() && (idx == getSelected())) ? 0x00bf09 : (((idx % 2) == 0) ? 0xe6e6e6 : 0xffffff);
        //set the actual item's color
        g.setColor(color);
        // selectedHeights comes from refresh(), which must have run for the current items before
        // painting.
        g.fillRect(0, y, width, selectedHeights[idx]);

        //colors done, paint the location text
        renderer.drawText(g, "at " + String.valueOf(link.get("l")) + ": " + String.valueOf(link.get("n")), 5, y + 3, 0, 0, Graphics.TOP | Graphics.LEFT, (isFocused() && (idx == getSelected())) ? 1 : 5);

        return renderer.getFontHeight(1) + 6;
    }

    /** get location data matching the selected item */
    public final Object getValue() {
        if (items != null) {
            // -1 means nothing is selected. An index past the end also yields null.
            if ((items.length > getSelected()) && (getSelected() != -1)) {
                //get the displayed name
                Object val = items[getSelected()];
                //get the stored location
                return extras.get(Integer.valueOf(String.valueOf(val)));
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    protected final synchronized void refresh() {
        contentHeight = 0;

        // The arrays are freshly zeroed, so the += below acts as a plain assignment.
        selectedHeights = new int[items.length];
        rowHeights = new int[items.length];

        // measure string height for each element
        for (int i = 0; i < items.length; ++i) {
            //do the item measuring stuff
            selectedHeights[i] += renderer.getFontHeight(1) + (6);
            rowHeights[i] += (selectedHeights[i]);

            //if the item is the selected one, set values to scroll it correctly
            if ((getSelected() == i) && isFocused()) {
                // When focused, selectedY is the top of the selected row. Every row has the same
                // height, so selection does not change contentHeight.
                selectedY = contentHeight;
                contentHeight += (selectedHeights[i]);
            } //item not selected, just add heigth
            else {
                contentHeight += (rowHeights[i]);
            }
        }
    }
}
