/*
 * Screen for sent messages: a list of messages plus two rows that lead to recent and read
 * messages. onEnter builds the list, fills it through refreshList and adds the three children.
 * updateMenu fills the bottom carousel according to the focused child. onFieldSelected then acts
 * on the carousel choice together with that child. Keys 6 and 7 minimise or go back before every
 * key reaches handleKey.
 */
package unnamed;

import java.util.Vector;

import com.game.TimeFormat;

public final class MessagesScreen extends ScreenContainer implements FieldListener {

    private ListRow recentItem;
    private ListRow readItem;
    private ObjectList messageList;

    public MessagesScreen() {
        super("sent messages", "back",
              "minimize");
        hasSubtitleBar = true;
        recentItem = new ListRow((byte) 2,
                             "recent messages",
                             ImageCache.getInstance().getIcon((byte) 5));
        readItem = new ListRow((byte) 2,
                              "read messages",
                              ImageCache.getInstance().getIcon((byte) 28));
        adKey = "2126";
        showsAdBanner = true;
    }

    /**
     * The list must exist before refreshList, which calls setItems on it.
     */
    public final void onEnter() {
        messageList = new NotificationRow(this, 8);
        refreshList();
        addChild(messageList, this);
        addChild(recentItem, this);
        addChild(readItem, this);

    }

    public final void refreshList() {
        // Each stored id is parsed from its string form, so a non-numeric entry throws
        // NumberFormatException.
        int[] ids = new int[app.state.sentMessages.messageIds.size()];
        for (int i = 0; i < app.state.sentMessages.messageIds.size(); i++) {
            ids[i] =
                    Integer.parseInt(String.valueOf(app.state.sentMessages.messageIds.elementAt(i)));
        }
        // bubble sort; the pass ends when ids[j + 1] runs past the array
        int temp = 0, j = 0;
        // Each pass swaps when ids[j] >= ids[j + 1], so the array ends in ascending order after
        // ids.length passes. For [3,1,2] the first pass gives [1,3,2], then [1,2,3], then j + 1
        // reaches 3 and the exception is swallowed. A single id ends each pass at once; an empty
        // array skips the inner loop.
        for (int i = 0; i < ids.length; i++) {
            try {

                for (int k = 0; k < ids.length; k++) {
                    if (ids[j] < ids[j + 1]) {
                        j++;
                    }
                    else {
                        temp = ids[j];
                        ids[j] = ids[j + 1];
                        ids[j + 1] = temp;
                        j++;
                    }
                }
            }
            catch (Exception ex) {
            }
            j = 0;
        }
        // The ids are copied back to front, so the highest id is listed first.
        Vector out = new Vector();
        for (int i = ids.length - 1; i >= 0; i--) {
            out.addElement(new Integer(ids[i]));
        }
        // The list receives the ordered ids and the map from id to message.
        messageList.setItems(out, app.state.sentMessages.messagesById);
    }

    public final void onAction(int key) {
        switch (key) {
            case 6:
                controller.minimize();
                break;
            case 7:
                controller.showParent(this);
                break;
            default:
                break;
        }
        handleKey(key);
    }

    /**
     * While the ad banner has focus, the menu holds only "view", and only if a banner exists;
     * otherwise it is empty.
     */
    public final void updateMenu(StickerCarousel carousel) {
        if (controller.canvas.isAdBannerFocused()) {
            if (controller.canvas.hasAdBanner()) {
                carousel.setItem(0,
                                 "view",
                                 (byte) 0);
                carousel.setCount(1);
                carousel.scrollTo(0);
                return;
            }
            else {
                carousel.setCount(0);
                return;

            }
        }
        // The two navigation rows each get a single entry. They fall through to the list checks
        // below, which do not match for them.
        if (getFocusedChild() == recentItem) {
              carousel.setItem(0,
                               "show recent messages",
                               (byte) 0);
              carousel.scrollTo(0);
              carousel.setCount(1);
              }

        if (getFocusedChild() == readItem) {
              carousel.setItem(0,
                               "show sent messages",
                               (byte) 0);
              carousel.scrollTo(0);
              carousel.setCount(1);
              }

           // Entry indices 0 to 3 here match cases 0 to 3 in onFieldSelected.
           if (getFocusedChild() == messageList && messageList.isFocusable()){
             Message msg = (Message)messageList.getValue();
             carousel.setItem(0, "read message ", (byte) 0);
             carousel.setItem(1, "message to " + msg.senderName, (byte) 22);
             carousel.setItem(2, "delete message", (byte) 11);
             carousel.setItem(3, msg.senderName + " will be ignored", (byte) 4);
             carousel.setCount(4);
             return;
           }
           else if (getFocusedChild() == messageList){

             // An empty list that still has focus passes focus to the recent row and shows that
             // row's menu.
             setFirstChild(recentItem, 1);
              recentItem.onShow();
              carousel.setItem(0,
                               "show recent messages",
                               (byte) 0);
              carousel.scrollTo(0);
              carousel.setCount(1);
           }
    }

    public final void onFieldSelected(UiItem field) {
        // Choice 0 acts on whichever field was chosen. Choices 1 to 3 use the list's selected
        // message directly, since updateMenu offers them only for a focusable list.
        switch (controller.getMenuSelection()) {
            case 0:
                if (field == recentItem) {
                   controller.showTab(2);

                }
                if (field == readItem) {
                    app.openFolder(1);
                }
                if (field == messageList) {
                    Message msg = (Message)messageList.getValue();
                    controller.openMessage(msg.messageId, app.state.sentMessages);
                    return;
                }
                break;
            case 1:
                // reply
                Message msg = (Message)messageList.getValue();

                // The reply quotes the original message under a header with its sender and age,
                // using CRLF line ends.
                String detail = "\r\n\r\n---- " +msg.senderName+
                    " wrote " + TimeFormat.formatAgo(msg.getTimestamp())+ " ----\r\n" + msg.body + "\r\n";
                controller.showComposer(msg.senderName, this, detail, 0);
                  return;
            case 2:
                controller.showDialog(4, messageList);
              return;
            case 3:
                controller.showDialog(7, messageList.getValue());
                break;
            default:
                break;
        }
    }
}
