/*
 * Serves as the base for scrollable lists of objects. It keeps the selected index and mirrors the
 * selected object into the owning form's user data. Subclasses implement paintItem and refresh,
 * and through them fill rowHeights, selectedHeights, contentHeight and selectedY. These drive
 * painting, culling and scrolling here. The class also formats user status text and, as a
 * DataListener, stores downloaded contact pictures and then refreshes the navigator.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.AppController;
import com.game.TimeFormat;

public abstract class ObjectList extends UiItem implements DataListener {

    protected ScreenContainer form;

    protected int contentHeight;
    protected int selectedY;

    protected Object[] items;
    /**
     * The height of each row while it is the focused selection, which can differ from the plain
     * row height in rowHeights; both arrays are indexed like items.
     */
    protected int[] selectedHeights;
    protected int[] rowHeights;
    protected ParamMap extras;

    private int selected = 0;
    private boolean isFocused;

    /**
     * Loaded once per class from the jar; it stays null if the resource is missing, and it also
     * stands in for pictures that fail to load.
     */
    protected static Image icon = null;
    private static AppController app = AppController.getInstance();
    protected final static TextRenderer renderer = TextRenderer.getInstance();

    static {
        try {
            icon = Image.createImage("/icon.png");
        } catch (Exception error) {
            error.printStackTrace();
            icon = null;
        }
    }

    public ObjectList(ScreenContainer form) {
        this.form = form;
    }

    protected final boolean isFocused() {
        return isFocused;
    }

    public final ParamMap getExtras() {
        return extras;
    }

    public final int getSelected() {
        return selected;
    }

    /**
     * An index of -1 means no previous selection; it falls back to row 0 but only sets the form's
     * user data if the form has none yet, so an existing value is not replaced.
     */
    private synchronized void select(int index) {
        selected = index;

        if (selected > -1) {
            if ((items != null) && (items.length != 0)) {
                this.form.setUserData(items[selected]);
            }
        } else {
            selected = 0;

            if ((this.form.getUserData() == null) && (items != null) && (items.length != 0)) {
                this.form.setUserData(items[selected]);
            }
        }

        refresh();
    }

    public final synchronized void setItems(Vector items, ParamMap extras) {
        if (items == null) {
            return;
        }

        // The previous selection is matched by reference (==), not equals, so a new but equal
        // object from a fresh Vector does not keep the selection and row 0 is chosen.
        Object previousValue = this.form.getUserData();
        this.items = new Object[items.size()];
        items.copyInto(this.items);
        this.extras = extras;

        int index = -1;

        // keep the previously selected object selected if it is still in the list
        search:
        {
            if (this.items != null) {
                for (int i = 0; i < this.items.length; i++) {
                    if (this.items[i] == previousValue) {
                        index = i;
                        break search;
                    }
                }
            }
        }

        this.select(index);
    }

    public final boolean isFocusable() {
        if (this.items == null) {
            return false;
        }

        if (this.items.length > 0) {
            return true;
        }

        return false;
    }

    public final void paintContent(Graphics g, int y, int x, int maxHeight, int width) {
        int itemY = y;

        if (this.items.length > 0 && (selected == -1)) {
            select(0);
        }

        for (int i = 0; i < this.items.length; i++) {
            int skip = 0;
            if (i == selected && isFocused) {
                skip = selectedHeights[selected];
            } else {
                skip = rowHeights[i];
            }

            // only items inside the clip area are painted
            if ((itemY + skip > g.getClipY()) && (itemY < g.getClipY() + g.getClipHeight())) {
                itemY += paintItem(i, g, itemY, width);
            } else if (i == selected && isFocused) {
                itemY += this.selectedHeights[i];
            } else {
                itemY += this.rowHeights[i];
            }
        }
    }

    public final void moveSelection(boolean forward) {
        if (forward && (selected + 1 < this.items.length)) {
            this.select(selected + 1);
        }
        if (!forward && (selected - 1 >= 0)) {
            this.select(selected - 1);
        }
    }

    public final int measureHeight(int w) {
        return this.contentHeight;
    }

    public Object getValue() {
        if ((this.items == null) || (this.items.length <= selected) || (selected == -1)) {
            return null;
        }

        // The extras map is keyed by the string form of each item, so getValue returns the extra
        // value tied to the selected object rather than the object itself.
        return this.extras.get(String.valueOf(this.items[selected]));
    }

    public final boolean canMove(boolean forward) {
        if (forward && (selected + 1 < this.items.length)) {
            return true;
        }

        if (!forward && (selected > 0)) {
            return true;
        }

        return false;
    }

    public final void onShow() {
        this.isFocused = true;

        if ((this.items != null) && (this.items.length > 0)) {
            this.form.setUserData(this.items[selected]);
        }

        refresh();
    }

    public final void onHide() {
        this.isFocused = false;
        refresh();
    }

    protected abstract void refresh();

    protected abstract int paintItem(int itemIndex, Graphics g, int y, int width);

    protected static String getStatus(UserData user) {
        String status = null;

        // An online state of 1 gives "offline" and any other value gives "online"; categories 3 to
        // 6 then replace this with a time-based text.
        switch (user.onlineState) {
            case 1:
                status = "offline";
                break;

            default:
                status = "online";
        }

        switch (user.category) {
            case 3: {
                status = "nearby since".concat(" ");
                // If the relative time text contains " ago" past its first character, the text is
                // cut there, so the status reads "nearby since" followed by the time alone.
                int index = TimeFormat.describeRelative(user.firstSeenTime, false).indexOf(" ago");

                if (index > 0) {
                    status = status.concat(TimeFormat.describeRelative(user.firstSeenTime, false).substring(0, index));
                } else {
                    status = status.concat(TimeFormat.describeRelative(user.firstSeenTime, false));
                }

                break;
            }

            case 4:
                status = "discovered ".concat(TimeFormat.formatAgo(user.firstSeenTime));

                break;
            case 5:
            case 6:
                status = "discovered ".concat(TimeFormat.formatAgo(user.firstSeenTime));

                break;
        }

        return status;
    }

    public void onDataReceived(boolean success, byte[] data, String address) {
        UserData user = (UserData) app.state.contacts.contactsByName.get(address);

        if (success) {
            try {
                user.picture = Image.createImage(data, 0, data.length);
            } catch (Exception error) {
                error.printStackTrace();
                user.picture = ObjectList.icon;
            }
        } else {
            user.picture = ObjectList.icon;
            // On failure the fallback icon is shown; pictureRequested is set true only when no
            // data came back at all, and is cleared when some data arrived.
            user.pictureRequested = (data == null);
        }

        app.navigator.refresh();
    }

    public final int getSelectedY() {
        return this.selectedY;
    }

    public final int getSelectedHeight() {
        if ((selected >= 0) && (selected < this.items.length)) {
            return this.selectedHeights[selected];
        } else {
            return 0;
        }
    }

    /**
     * A title is shown only when the base class wants one and the list has at least one item, so
     * an empty list shows no title.
     */
    protected final boolean hasTitle() {
        if (!super.hasTitle()) {
            return false;
        }

        if ((this.items != null) && (this.items.length > 0)) {
            return true;
        }

        return false;
    }

}
