/*
 * Screen that lists read messages in descending id order, with two rows leading to the recent and
 * sent message views. onEnter builds the list and fills it through refreshList from the shared
 * read-message store, which supplies both the ids and the id-to-message table. The menu entries
 * depend on which child holds focus, and onFieldSelected maps the chosen menu index back to an
 * action on that child.
 */
package unnamed;

import java.util.Vector;

public final class ReadMessagesScreen extends ScreenContainer
    implements FieldListener {
    private ListRow recentItem;
    private ListRow sentItem;
    private ObjectList messageList;

    /** Menu Item: Read Messages */
    public ReadMessagesScreen() {
        super("read messages", "back", "minimize");
        hasSubtitleBar = true;
        recentItem = new ListRow((byte) 2, "recent messages", ImageCache
                .getInstance().getIcon((byte) 5));
        sentItem = new ListRow((byte) 2, "sent messages", ImageCache
                .getInstance().getIcon((byte) 22));
        // updateMenu checks whether the canvas banner has focus before any of the child cases.
        showsAdBanner = true;
        adKey = "2127";
    }

    /**
     * Once the screen has become visible, add a list of messages as child item.
     */
    public void onEnter() {
        // A new list is created on every entry, so its contents reflect the store at that moment.
        messageList = new NotificationRow(this, 7);
        refreshList();
        // initialize and add list with message items
        addChild(messageList, this);
        addChild(recentItem, this);
        addChild(sentItem, this);
    }

    /**
     * Sort the inbox message ids, newest first, and fill the message list.
     */
    public void refreshList() {
        int pos = 0;

        // Ids are stored as objects and parsed to int through their string form, so each one must
        // be a decimal integer.
        int[] ids = new int[app.state.readMessages.messageIds.size()];

        for (int i = 0; i < app.state.readMessages.messageIds.size(); i++) {
            String thisID = String.valueOf(app.state.readMessages.messageIds.elementAt(i));
            ids[i] = Integer.parseInt(thisID);
        }

        for (int i = 0; i < ids.length; i++) {
            try {

                // Each pass walks adjacent pairs from the start and swaps any pair that is out of
                // order, leaving the array ascending. When pos reaches the last index, reading
                // ids[pos + 1] throws, which ends the pass, and pos is then reset. For [3, 1, 2],
                // the first pass gives [1, 3, 2] and then [1, 2, 3].
                for (int j = 0; j < ids.length; j++) {

                    if (ids[pos] < ids[pos + 1]) {
                        pos++;
                        continue;
                    }

                    int temp = ids[pos];
                    ids[pos] = ids[pos + 1];
                    ids[pos + 1] = temp;

                    pos++;
                }
            } catch (Exception err) {
                // the last comparison runs past the end of the array
            }
            pos = 0;
        }

        Vector newIDs = new Vector();

        // Copying the ascending array backwards gives descending order; for example, [1, 2, 3]
        // becomes 3, 2, 1.
        for (int i = ids.length - 1; i >= 0; i--) {
            newIDs.addElement(new Integer(ids[i]));
        }

        messageList.setItems(newIDs, app.state.readMessages.messagesById);
    }

    public void onAction(int key) {
        switch (key) {
        case 6:
            // leave recent chats list
            controller.minimize();
            break;

        case 7:
            // minimize
            controller.showParent(this);
            break;
        }
        // The container receives the key after the screen's own handling.
        handleKey(key);
    }

    public void updateMenu(StickerCarousel menu) {
        // While the banner has focus, the menu holds only a view entry, or is empty when no banner
        // exists, and the child checks below are skipped.
        if (controller.canvas.isAdBannerFocused()) {
            if (controller.canvas.hasAdBanner()) {
                menu.setItem(0, "view", (byte) 0);
                menu.setCount(1);
                menu.scrollTo(0);
                return;
            } else {
                menu.setCount(0);
                return;
            }
        }

        if (getFocusedChild() == recentItem) {
            menu.setItem(0, "show recent messages", (byte) 0);
            menu.scrollTo(0);
            menu.setCount(1);
        }

        if (getFocusedChild() == sentItem) {
            menu.setItem(0, "show read messages", (byte) 0);
            menu.scrollTo(0);
            menu.setCount(1);
        }

        // With a focusable message list, these four entries correspond to cases 0 to 3 in
        // onFieldSelected.
        if (getFocusedChild() == messageList && messageList.isFocusable()) {
            menu.setItem(0, "read message ", (byte) 0);
            menu.setItem(1, "reply to message", (byte) 22);
            menu.setItem(2, "delete message", (byte) 11);
            menu.setItem(3, "ignore sender from now on", (byte) 4);
            menu.setCount(4);
            return;
        }
        // Reached only when the list has focus but is not focusable; the recent row is shown,
        // passed to setFirstChild, and its single menu entry is offered instead.
        if (getFocusedChild() == messageList) {
            recentItem.onShow();
            setFirstChild(recentItem, 1);
            menu.setItem(0, "show recent messages", (byte) 0);
            menu.scrollTo(0);
            menu.setCount(1);
        }

    }

    public void onFieldSelected(UiItem item) {
        switch (controller.getMenuSelection()) {
        case 0:
            if (item == recentItem) {
                controller.showTab(2);
            }
            if (item == sentItem) {
                app.openFolder(2);
            }
            if (item == messageList) {
                // open the selected message
                Message msg = (Message) messageList.getValue();
                controller.openMessage(msg.messageId, app.state.readMessages);
                return;
            }
            break;

        // Cases 1 to 3 act on the message list whatever item is passed in; updateMenu offers those
        // entries only while the list is focused and focusable.
        case 1:
            // reply with a quote of the selected message
            Message msg = (Message) messageList.getValue();
            // buildQuote returns null for messages flagged as not quotable, so the composer may
            // receive no quote text.
            controller.showComposer(msg.senderName, this, Message.buildQuote(msg), 0);
            return;
            // show remove confirmation
        case 2:
            controller.showDialog(4, messageList);
            break;
            // ignore sender
        case 3:
            controller.showDialog(7, messageList.getValue());
            break;
        }
    }
}
