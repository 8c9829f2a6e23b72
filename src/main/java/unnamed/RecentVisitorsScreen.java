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
        this.enabled = true;
    }

    /**
     * Handles the soft keys: minimizes the app or goes back to the
     * parent screen.
     *
     * @param key key pressed
     */
    public final void onAction(int key) {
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
    public final void onEvent(StickerCarousel c) {
        // get currently selected nick
        String talkingTo = (String) visitors.getValue();
        if (talkingTo != null) {
            // add options for various user operations
            c.setItem(0, TextUtil.format("stick a sticker on %s",
                    talkingTo), (byte) 8);
            c.setItem(1, "profile of ".concat(talkingTo),
                    (byte) 7);
            c.setItem(2, TextUtil.format("send message to %s",
                    talkingTo), (byte) 5);
            String friendState = (String) this.friendStates.getMap(talkingTo).get("isFriend");
            if (friendState.equals("1")) {
                c.setItem(3, TextUtil.format("remove friend?", talkingTo),
                        (byte) 23);
            } else {
                c.setItem(3, TextUtil.format(" befriend with %s",
                        talkingTo), (byte) 9);
            }
            c.setCount(4);
        }
    }

    public final void onFieldSelected(UiItem f) {
        String talkingTo = (String) visitors.getValue();

        // select action based on current depth
        switch (controller.getMenuSelection()) {
            case 0: // sticker
                StickerLoader loader = new StickerLoader(talkingTo, 0);
                loader.run(app);
                return;
            case 1: // profile
                ProfileLoader profile = new ProfileLoader(talkingTo);
                profile.start(app);
                return;
            case 2: // message
                controller.showComposer(talkingTo, this, null, 0);
                return;
            case 3: // friendship
                // check for existing friendship state
                String friendState = (String) this.friendStates.getMap(talkingTo).get("isFriend");
                if (friendState.equals("1")) {
                    // remove friend
                    controller.showDialog(3, talkingTo);
                    this.friendStates.getMap(talkingTo).remove("isFriend");
                    this.friendStates.getMap(talkingTo).put("isFriend", "0");
                    return;
                }
                // add friend
                controller.showComposer(talkingTo, this, null, 4);
                this.friendStates.getMap(talkingTo).remove("isFriend");
                this.friendStates.getMap(talkingTo).put("isFriend", "1");
                break;
        }
    }
}
