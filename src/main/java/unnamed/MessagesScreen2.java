package unnamed;

import java.util.Vector;

public final class MessagesScreen2 extends ScreenContainer
    implements FieldListener {
    private ListRow recentItem;
    private ListRow sentItem;
    private ObjectList messageList;

    /** Menu Item: Read Messages */
    public MessagesScreen2() {
        super("read messages", "back", "minimize");
        loading = true;
        recentItem = new ListRow((byte) 2, "recent messages", ImageCache
                .getInstance().getIcon((byte) 5));
        sentItem = new ListRow((byte) 2, "sent messages", ImageCache
                .getInstance().getIcon((byte) 22));
        pendingSelect = true;
        key = "2127";
    }

    /**
     * Once the screen has become visible, add a list of messages as child item.
     */
    public void onEnter() {
        messageList = new NotificationRow(this, 7);
        findFirstSelectable();
        // initialize and add list with message items
        addChild(messageList, this);
        addChild(recentItem, this);
        addChild(sentItem, this);
    }

    /**
     * Sort the inbox message ids, newest first, and fill the message list.
     */
    public void findFirstSelectable() {
        int newest = 0;

        int[] id = new int[app.state.readMessages.visitorList.size()];

        for (int i = 0; i < app.state.readMessages.visitorList.size(); i++) {
            String thisID = String.valueOf(app.state.readMessages.visitorList.elementAt(i));
            id[i] = Integer.parseInt(thisID);
        }

        for (int i = 0; i < id.length; i++) {
            try {

                for (int j = 0; j < id.length; j++) {

                    if (id[newest] < id[newest + 1]) {
                        newest++;
                        continue;
                    }

                    int temp = id[newest];
                    id[newest] = id[newest + 1];
                    id[newest + 1] = temp;

                    newest++;
                }
            } catch (Exception err) {
                // the last comparison runs past the end of the array
            }
            newest = 0;
        }

        Vector newIDs = new Vector();

        for (int i = id.length - 1; i >= 0; i--) {
            newIDs.addElement(new Integer(id[i]));
        }

        messageList.setItems(newIDs, app.state.readMessages.friendList);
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
        handleKey(key);
    }

    public void onEvent(StickerCarousel menu) {
        if (controller.canvas.isFocusShown()) {
            if (controller.canvas.hasLinkDialog()) {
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

        if (getFocusedChild() == messageList && messageList.isFocusable()) {
            menu.setItem(0, "read message ", (byte) 0);
            menu.setItem(1, "reply to message", (byte) 22);
            menu.setItem(2, "delete message", (byte) 11);
            menu.setItem(3, "ignore sender from now on", (byte) 4);
            menu.setCount(4);
            return;
        }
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

        case 1:
            // reply with a quote of the selected message
            Message msg = (Message) messageList.getValue();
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
