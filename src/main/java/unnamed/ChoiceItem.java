package unnamed;

import javax.microedition.lcdui.Graphics;

// Item: a multi-line, optionally selectable text item
public final class ChoiceItem extends UiItem {

    // value to display
    private String label;
    // string renderer
    private final TextRenderer renderer;
    // index of currently selected line
    private int selectedIndex = 0;
    // number of lines of the laid-out label, number of selectable lines
    private int itemCount, visibleCount;
    // text wrap width, first and last line inside the clip area
    private int wrapWidth, firstVisible, lastVisible = 0;
    // selectable flag, hidden flag
    private boolean selectable, hidden = false;
    // override color (-1: none)
    public int color = -1;
    // horizontal text offset
    private int textX;
    // string style
    private int style;
    // line padding, row height
    private int padding, rowHeight;
    // add half a row to the measured height
    private boolean centered;

    // constructor
    public ChoiceItem(final String text, final boolean selectable, final boolean center) {
        super();

        // set layout flag (or not)
        this.selectable = selectable;
        this.centered = center;

        // create renderer
        renderer = TextRenderer.getInstance();

        // default offset and style
        textX = 5;
        style = 5;

        // set default padding
        padding = renderer.getLineGap();
        // rowHeight follows the current style. setStyle recomputes it.
        rowHeight = renderer.getFontHeight(style);

        // set value
        label = text;
    }

    public final void setLabel(final String str) {
        label = str;
    }

    // method: determine whether item can be focused
    public final boolean isFocusable() {
        // Focus follows the selectable flag, which setSelectable can change later.
        return selectable;
    }

    // method: paint value string
    public final void paintContent(final Graphics g, final int y, final int left, final int h, final int width) {
        if (hidden) {
            // A hidden item paints nothing, and measureHeight returns 0, so it takes no space.
            return;
        }

        // layout the label for the available width
        wrapWidth = width - 15;
        // Line counts are recomputed on every paint. canMove and moveSelection work from the
        // values of the last paint.
        renderer.layout(style, label, wrapWidth);
        itemCount = renderer.getLineCount();
        visibleCount = itemCount;
        // selectedIndex may equal itemCount, one past the last line, but never exceed it.
        if (selectedIndex > itemCount) {
            selectedIndex = itemCount;
        }

        // apply color override
        if (color != -1) {
            g.setColor(color);
        }

        // paint the label
        renderer.drawWrapped(g, textX, y + 2, wrapWidth, padding);

        // Both bounds are reset before the clip scan, so stale values from an earlier clip do not
        // survive.
        firstVisible = lastVisible = 0;

        // find the lines inside the clip area
        for (int renderIdx = 0; renderIdx < visibleCount; ++renderIdx) {
            final int top = y + (padding * 2 + rowHeight) * renderIdx;
            final int bottom = y + (padding * 2 + rowHeight) * (renderIdx + 1);

            // determine if start of possible partial paint
            if (top < g.getClipY()) {
                // The last line whose top lies above the clip top, i.e. the top line that is
                // partly cut off.
                firstVisible = renderIdx;
            }

            // determine if end of possible partial paint
            lastVisible = renderIdx;
            // Stops at the first line that reaches the clip bottom, which becomes lastVisible.
            if (bottom >= (g.getClipY() + g.getClipHeight())) {
                break;
            }
        }
    }

    // method: get height
    public final int measureHeight(final int w) {
        if (hidden) {
            return 0;
        }

        // the label laid out as paintContent lays it out (the renderer is shared)
        renderer.layout(style, label, w - 15);
        // Example: 3 lines with rowHeight 12 and padding 2 give 36 + 12 = 48, plus 6 when
        // centered.
        return (renderer.getLineCount() * rowHeight + padding * 2 * renderer.getLineCount()) + (centered ? rowHeight / 2 : 0);

    }

    // method: get value
    public final Object getValue() {
        return null;
    }

    // method: get selected line index
    public final int getSelected() {
        return selectedIndex;
    }

    // method: determine whether item can move selection
    public final boolean canMove(final boolean direction) {
        if (direction) {
            if (selectedIndex < visibleCount) {
                return true;
            }
        } else {
            if (selectedIndex > 0) {
                return true;
            }
        }

        return false;
    }

    // method: on hide
    public final void onHide() {
        ;
    }

    // method: on show
    public final void onShow() {
        ;
    }

    // method: move selection
    public final void moveSelection(final boolean direction) {
        // move past the last visible line
        if (direction && (selectedIndex + 1 <= visibleCount)) {
            // Moving down pages past the last line shown, and moving up jumps to the first line
            // shown, not one line at a time.
            selectedIndex = lastVisible + 1;
        // move to the first visible line
        } else if (!direction && (selectedIndex - 1 >= 0)) {
            selectedIndex = firstVisible;
        }
    }

    //set style and text offset
    public void setStyle(final int style, final int textX) {
        this.style = style;
        rowHeight = renderer.getFontHeight(style);
        this.textX = textX;
        //see if we need to remove default padding
        if(style == 7) {
            // Style 7 drops the padding, so rows pack at rowHeight apart.
            this.padding = 0;
        } else {
            this.padding = renderer.getLineGap();
        }
        //reset the label
        setLabel(label);
    }

    //getSelectedY
    public int getSelectedY() {
        // Uses the same pitch as the clip scan in paintContent.
        return selectedIndex * (rowHeight + padding * 2);
    }

    //getItemHeight
    public int getSelectedHeight() {
        // A hidden item reports no selection height.
        return (hidden) ? 0 : 1 * (rowHeight + padding * 2);
    }

    //setSelectable
    public void setSelectable(boolean val) {
        this.selectable = val;
    }

    /** Shows or hides this item. */
    public void setVisible(boolean val) {
        this.hidden = !val;
    }
}
