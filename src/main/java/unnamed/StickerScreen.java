package unnamed;

public final class StickerScreen extends ScreenContainer
    implements FieldListener {
    private Sticker sticker;
    private StickerInfoItem stickerView;
    private ChoiceItem descriptionBox;
    private VisitHistoryItem bulletinList;

    /** Menu Item: Display information on the virtual sticker's current status */
    public StickerScreen() {
        // setSticker must be called before the screen is used, because updateMenu and
        // onFieldSelected dereference sticker without a null check.
        super("sticker", "back", "minimize");
    }

    /**
     * Handle left/right action keys.
     */
    public void onAction(int key) {
        switch (key) {
        // leave sticker screen
        case 6:
            controller.minimize();
            break;

        case 7:
            // minimize
            controller.showParent(this);
            break;
        }
        handleKey(key);
    }

    /**
     * Populate the menu.
     */
    public void updateMenu(StickerCarousel menu) {
        // view publisher's profile at the top
        menu.setItem(0, "sticker publisher ".concat(sticker.publisher),
                (byte) 7);
        // add link to get a list of users who wear this sticker
        menu.setItem(1, "show all sticker wearers", (byte) 32);
        // The count grows to 2, then 3, then 4 only when bulletins are allowed. Each count is set
        // after the items it covers.
        menu.setCount(2);
        if (sticker.owned) {
            // own sticker => allow throwing it away
            menu.setItem(2, "throw away sticker", (byte) 11);
        } else {
            // Status 2 switches the wording to "request"; onFieldSelected uses the same test to
            // choose between requesting and taking.
            if (sticker.status == 2) {
                menu.setItem(2, "request sticker", (byte) 6);
            } else {
                menu.setItem(2, "take sticker", (byte) 6);
            }
        }
        menu.setCount(3);
        if (sticker.bulletinsAllowed) {
            menu.setItem(3, "write bulletin", (byte) 30);
            menu.setCount(4);
        }
    }

    /**
     * Process user selection.
     */
    public void onFieldSelected(UiItem item) {

        // Dispatches on the menu index, not on item, so these cases must stay aligned with the
        // indices set in updateMenu.
        switch (controller.getMenuSelection()) {

        case 0:

            new ProfileLoader(sticker.publisher).start(app);
            return;

            // show all "sticker wearers"
        case 1:
            new FriendListRequest(sticker.name,
                    2).execute(app);
            return;

            // sticker action
        case 2:

            if (sticker.owned) {
                controller.showDialog(112,
                        this);
            } else {
                if (sticker.status == 2) {
                    new StickerMessenger(app)
                    .requestSticker(sticker.name);
                } else {
                    // take the sticker
                    Message bulletin = new Message();
                    // The sticker name doubles as the sender of the type 4 message passed to the
                    // form.
                    bulletin.stickerName = sticker.name;
                    bulletin.senderName = bulletin.stickerName;
                    bulletin.type = 4;
                    StickerTopicForm newBulletin = new StickerTopicForm(
                            bulletin, this);
                    controller.navigate(newBulletin);
                }
            }
            return;

            // write a bulletin
        case 3:
            controller.showComposer(sticker.name, this, null, 1);
            break;
        }
    }

    /**
     * @return the displayed sticker
     */
    public Sticker getSticker() {
        return sticker;
    }

    /**
     * Set sticker to display description of.
     *
     * @param sticker sticker to be displayed
     */
    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
        title = "sticker ".concat(sticker.name);
        stickerView = new StickerInfoItem(sticker);
        stickerView.setImage(this.sticker.imageData, false);
        stickerView.setClient(app);
        String description = this.sticker.description;
        // A null or empty description is shown as "--".
        if (description == null || description.equals("")) {
            description = "--";
        }
        descriptionBox = new ChoiceItem(description, true, false);
        descriptionBox.setTitle("worth knowing about ".concat(this.sticker.name), false);
        bulletinList = new VisitHistoryItem(this.sticker.bulletins);
        bulletinList.setTitle("bulletins", false);
        addChild(stickerView, this);
        addChild(descriptionBox, this);
        addChild(bulletinList, this);
        // Index 2 is the bulletin list, the third child added; onShow is called on it directly
        // after setting the index.
        focusIndex = 2;
        children[focusIndex].onShow();
    }
}
