package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// Item: special string item
public final class VisitHistoryItem extends UiItem {

    // data store
    private ParamMap comments;
    // max index count to scroll
    private int maxIndex;
    // selected index
    private int selected = 0;
    // hashtable keys
    private long timestamps[];
    // render object
    private TextRenderer renderer;

    // constructor (1)
    public VisitHistoryItem(final ParamMap entries) {
        super();

        // get render ref
        renderer = TextRenderer.getInstance();

        // A null or empty input yields an empty table and no timestamps. loadTimestamps runs only
        // with at least one entry, because quickSort reads items[low] unconditionally.
        if ((entries != null) && (entries.size() > 0)) {
            comments = entries;
            loadTimestamps();
        } else {
            //use an empty table
            comments = new ParamMap();
            timestamps = new long[0];
        }
    }

    // method: add comment item
    public final void addComment(final String userName, final String text) {
        final Hashtable comment = new ParamMap();
        comment.put("c", text);
        comment.put("u", userName);

        // current time in seconds as identifier, the next free second if that is taken
        long second = com.game.TimeFormat.getCurrentTime() / 1000;
        // Keys are whole seconds. Two comments added in the same second t get the keys t and t+1.
        while (comments.containsKey(String.valueOf(second))) {
            ++second;
        }
        final String uniqueId = String.valueOf(second);

        // After this put the table is non-empty, so loadTimestamps can sort safely.
        comments.put(uniqueId, comment);

        // load timestamps again
        loadTimestamps();
    }

    // method: collect timestamps and sort them, newest first
    private void loadTimestamps() {
        timestamps = new long[comments.size()];
        int index = 0;
        // loop array
        for (final Enumeration e = comments.keys(); e.hasMoreElements();) {
            // Every key must be a numeric string, or parseLong throws.
            timestamps[index] = Long.parseLong(String.valueOf(e.nextElement()));

            ++index;
        }

        quickSort(timestamps, 0, timestamps.length - 1);
    }

    // method: do a simple descending qsort
    private static void quickSort(final long[] items, int low, int high) {
        int i = low, j = high;
        // The first element is the pivot. The partition sorts in descending order, so the newest
        // comment comes first.
        final long pivot = items[low];
        do {
            while (items[i] > pivot) {
                ++i;
            }
            while (items[j] < pivot) {
                --j;
            }
            if (i <= j) {
                final long temp = items[i];
                items[i] = items[j];
                items[j] = temp;

                ++i;
                --j;
            }
        } while (i <= j);

        // recursive call
        if (low < j) {
            quickSort(items, low, j);
        }
        if (i < high) {
            quickSort(items, i, high);
        }
    }

    // method: determine whether this item can be focused
    public final boolean isFocusable() {
        return true;
    }

    // method: paint item contents
    public final void paintContent(final Graphics g, final int y, final int left, final int h, final int width) {
        final InfoItem info = new InfoItem();

        // Only a placeholder is drawn. The loop below then runs zero times.
        if (timestamps.length == 0) {
            // no comment timestamps
            renderer.drawText(g, "--", 5, y + 3, left, h, Graphics.TOP | Graphics.LEFT, 5);
        }

        // calculate start y
        int startY = y + 3;

        //paint timestamps
        for (int idx = 0; idx < timestamps.length; ++idx) {
            final Hashtable comment = comments.getMap(String.valueOf(timestamps[idx]));

            startY += 2;

            // Keys are stored in seconds. The time helpers take milliseconds.
            long current = com.game.TimeFormat.identity(timestamps[idx] * 1000L);

            info.text = String.valueOf(comment.get("u")) + " " + com.game.TimeFormat.formatAgo(current);
            info.paintContent(g, startY, 0, 0, width);

            // calculate new start y
            startY += info.getHeightFor(width) + 2;

            //layout comment text
            renderer.layout(5, String.valueOf(comment.get("c")), width - 10);

            //paint comment text
            startY += renderer.drawWrapped(g, 5, startY, width - 10, 2);
        }
    }

    // method: compute preferred height
    public final int measureHeight(final int w) {
        // measureHeight also sets maxIndex, which canMove and moveSelection read, so it must run
        // before scrolling. An empty table gives 12.
        int height = 0;
        final InfoItem info = new InfoItem();

        //measure all strings
        for (final Enumeration e = comments.keys(); e.hasMoreElements();) {
            final Hashtable comment = (Hashtable) comments.get(e.nextElement());

            //add height of info item + spacer
            height += 2;
            height += info.getHeightFor(w) + 2;

            //layout comment text
            renderer.layout(5, String.valueOf(comment.get("c")), w);

            //add height of layouted str
            height += renderer.getTextHeight();
        }

        // subtract one font height per item
        height -= (comments.size() * renderer.getFontHeight(5));

        //scroll limit derived from the height
        maxIndex = height / 25;

        //special case: no items at all
        height = (comments.size() == 0) ? 12 : height;

        return height;
    }

    // method: get value
    public final Object getValue() {
        return null;
    }

    // method: determine whether selection can be moved
    public final boolean canMove(final boolean direction) {
        if (direction) {
            // as far as moveSelection goes
            if (selected + 1 < maxIndex) {
                // Uses the same bound as moveSelection, so a permitted move always happens.
                return true;
            }
        } else {
            if (selected > 0) {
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

    public int getSelectedY() {

        // selected << 2 is selected*4 text lines. With selected 2, font 12 and gap 2, this gives
        // 8*14 = 112.
        return (selected << 2) * (renderer.getFontHeight(5) + renderer.getLineGap());

    }

    public int getSelectedHeight() {
        // The selected band is four text lines tall.
        return 4 * (renderer.getFontHeight(5) + renderer.getLineGap());
    }

    // method: move selection
    public final void moveSelection(final boolean direction) {
        if ((direction) && (selected + 1 < maxIndex)) {
            // Steps by 2, so starting from 0 the selection stays even.
            selected += 2;
        } else if ((!direction) && (selected - 1 >= 0)) {
            selected -= 2;
        }
    }
}
// class: VisitHistoryItem
