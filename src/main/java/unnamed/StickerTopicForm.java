/*
 * Lets the user pick one of twelve topics for a sticker message. Selecting a row sends a
 * ConfirmRequest of type 1 with the message and a topic code, then returns to the parent screen.
 * Rows are added in the order of their codes, 1 to 12. Action 6 minimizes and action 7 goes back
 * to the parent. The menu offers one entry, "take sticker".
 */
package unnamed;

public final class StickerTopicForm extends ScreenContainer implements FieldListener {
    private Message message;
    private ScreenContainer parentForm;
    private ListRow whatIAmItem;
    private ListRow occupationItem;
    private ListRow dayLocationItem;
    private ListRow nightLocationItem;
    private ListRow busyItem;
    private ListRow loveItem;
    private ListRow offerItem;
    private ListRow missingItem;
    private ListRow listenItem;
    private ListRow watchItem;
    private ListRow spendItem;
    private ListRow otherItem;

    public StickerTopicForm(Message message, ScreenContainer previousForm) {
        super("what is this sticker about?", "back", "minimize");
        this.parentForm = null;
        this.message = message;
        // The previous form is both the screen returned to and the form handed to the
        // ConfirmRequest.
        this.parentForm = previousForm;
        this.whatIAmItem = new ListRow((byte) 0);
        this.whatIAmItem.title = "what i am";
        this.occupationItem = new ListRow((byte) 0);
        this.occupationItem.title = "what i do for a living";
        this.dayLocationItem = new ListRow((byte) 0);
        this.dayLocationItem.title = "where i am during the day";
        this.nightLocationItem = new ListRow((byte) 0);
        this.nightLocationItem.title = "where i am at night";
        this.busyItem = new ListRow((byte) 0);
        this.busyItem.title = "what i'm busy with";
        this.loveItem = new ListRow((byte) 0);
        this.loveItem.title = "what i love";
        this.offerItem = new ListRow((byte) 0);
        this.offerItem.title = "what i have to offer";
        this.missingItem = new ListRow((byte) 0);
        this.missingItem.title = "what i'm missing";
        this.listenItem = new ListRow((byte) 0);
        this.listenItem.title = "what i listen to";
        this.watchItem = new ListRow((byte) 0);
        this.watchItem.title = "what i like watching";
        this.spendItem = new ListRow((byte) 0);
        this.spendItem.title = "what i spend my money on";
        this.otherItem = new ListRow((byte) 0);
        this.otherItem.title = "everything else";
        this.addChild(this.whatIAmItem, this);
        this.addChild(this.occupationItem, this);
        this.addChild(this.dayLocationItem, this);
        this.addChild(this.nightLocationItem, this);
        this.addChild(this.busyItem, this);
        this.addChild(this.loveItem, this);
        this.addChild(this.offerItem, this);
        this.addChild(this.missingItem, this);
        this.addChild(this.listenItem, this);
        this.addChild(this.watchItem, this);
        this.addChild(this.spendItem, this);
        this.addChild(this.otherItem, this);
        this.resetFocus();
    }

    public final void onAction(int action) {
        // handleKey runs before the action switch, so both action 6 and action 7 still get the
        // default key handling first.
        this.handleKey(action);
        switch (action) {
            case 6: {
                this.controller.minimize();
                return;
            }
            case 7: {
                this.controller.showParent(this);
                break;
            }
        }
    }

    public final void updateMenu(StickerCarousel menu) {
        // Fills slot 0, scrolls to it and sets the count to 1, leaving a single menu entry.
        menu.setItem(0, "take sticker", (byte) 1);
        menu.scrollTo(0);
        menu.setCount(1);
    }

    public final void onFieldSelected(UiItem item) {
        this.controller.showBusy("sticking sticker on");
        // Stays 0 if the item matches none of the twelve rows. For example, nightLocationItem
        // gives 4 and otherItem gives 12.
        int categoryCode = 0;
        if (item == this.whatIAmItem) {
            categoryCode = 1;
        }
        if (item == this.occupationItem) {
            categoryCode = 2;
        }
        if (item == this.dayLocationItem) {
            categoryCode = 3;
        }
        if (item == this.nightLocationItem) {
            categoryCode = 4;
        }
        if (item == this.busyItem) {
            categoryCode = 5;
        }
        if (item == this.loveItem) {
            categoryCode = 6;
        }
        if (item == this.offerItem) {
            categoryCode = 7;
        }
        if (item == this.missingItem) {
            categoryCode = 8;
        }
        if (item == this.listenItem) {
            categoryCode = 9;
        }
        if (item == this.watchItem) {
            categoryCode = 10;
        }
        if (item == this.spendItem) {
            categoryCode = 11;
        }
        if (item == this.otherItem) {
            categoryCode = 12;
        }
        ParamMap params = new ParamMap();
        // The code is boxed because the map value here is an object. The sticker message goes in
        // under "msg".
        params.put("cat", new Integer(categoryCode));
        params.put("msg", this.message);
        // showParent runs right after execute is called, with nothing in between.
        new ConfirmRequest(1, params, this.parentForm).execute(this.app);
        this.controller.showParent(this);
    }
}
