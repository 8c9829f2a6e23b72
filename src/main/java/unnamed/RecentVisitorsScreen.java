package unnamed;

/**
 * Shows the list of recent visitors and the actions available for each.
 *
 * @see RowListView
 **/
public final class RecentVisitorsScreen extends ScreenContainer implements FieldListener {
    /** A display of the most recent visitors to a user's account. */
    public FriendList visitors;
    /** The current set of friendship states. */
    public ParamMap friendStates;

    /**
     * Creates a new <tt>RecentVisitorsScreen</tt>.
     **/
    public RecentVisitorsScreen() {
        super("recent visitors", "back", "minimize");
        this.hasMenu = true;
    }

    /**
     * Handles the soft keys: minimizes the app or goes back to the
     * parent screen.
     *
     * @param key key pressed
     */
    public final void onAction(int key) {
        // Here the key is handled and the display refreshed before the soft-key action runs.
        handleKey(key);
        
        controller.refresh();
        switch (key) {
            case 6:
                controller.minimize();
                return;
            case 7:
                controller.showParent( this );
                break;
        }
    }

    /**
     * Fills the options menu for the selected visitor.
     *
     * @param c carousel to fill
     */
    public final void updateMenu(StickerCarousel c) {
        // get currently selected nick
        String visitor = (String) visitors.getValue();
        // With no visitor selected, the menu is left as it was.
        if (visitor != null) {
            // add options for various user operations
            c.setItem(0, TextUtil.format("stick a sticker on %s",
                    visitor), (byte) 8);
            c.setItem(1, "profile of ".concat(visitor),
                    (byte) 7);
            c.setItem(2, TextUtil.format("send message to %s",
                    visitor), (byte) 5);
            // friendStates must hold a map for every visitor with an "isFriend" string. Only "1"
            // counts as a friend.
            String friendState = (String) this.friendStates.getMap(visitor).get("isFriend");
            if (friendState.equals("1")) {
                c.setItem(3, TextUtil.format("remove friend?", visitor),
                        (byte) 23);
            } else {
                c.setItem(3, TextUtil.format(" befriend with %s",
                        visitor), (byte) 9);
            }
            c.setCount(4);
        }
    }

    public final void onFieldSelected(UiItem f) {
        String visitor = (String) visitors.getValue();

        // select action based on current depth
        switch (controller.getMenuSelection()) {
            case 0: // sticker
                new StickerLoader(visitor, 0).run(app);
                return;
            case 1: // profile
                new ProfileLoader(visitor).start(app);
                return;
            case 2: // message
                controller.showComposer(visitor, this, null, 0);
                return;
            case 3: // friendship
                // check for existing friendship state
                String friendState = (String) this.friendStates.getMap(visitor).get("isFriend");
                if (friendState.equals("1")) {
                    // remove friend
                    controller.showDialog(3, visitor);
                    // The local state flips as soon as the dialog opens, before the user answers
                    // it.
                    this.friendStates.getMap(visitor).remove("isFriend");
                    this.friendStates.getMap(visitor).put("isFriend", "0");
                    return;
                }
                // add friend
                controller.showComposer(visitor, this, null, 4);
                this.friendStates.getMap(visitor).remove("isFriend");
                // This flips to friend as soon as the composer opens, whether or not the invite is
                // ever sent.
                this.friendStates.getMap(visitor).put("isFriend", "1");
                break;
        }
    }
}
