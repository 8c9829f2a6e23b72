/*
 * Lets the user pick a friend from online and offline lists, re-synced from the contacts when they
 * change. In mode 0 selecting a friend opens a form for an optional message, and sendSticker shows
 * dialog 144 with stickerName, the chosen recipient and that message; any other mode opens the
 * composer directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RecipientPickerScreen extends ScreenContainer implements FieldListener {
  private long lastRefresh = 0;

  private ObjectList onlineList;

  private ObjectList offlineList;

  private int mode; // 0 - stick

  /**
   * Set from outside before sendSticker runs; empty until then.
   */
  String stickerName = "";

  private String recipientName;

  public RecipientPickerScreen(int mode) {
    super("choose recipient", "back", "minimize");
    this.mode = mode;
    showsAdBanner = true;
    adKey = "2128";
  }

  public void onEnter() {
    onlineList = new AlternatingRowList(this, "friends online");
    offlineList = new AlternatingRowList(this, "friends offline");
    onlineList.setItems(app.state.contacts.onlineList, app.state.contacts.contactsByName);
    offlineList.setItems(app.state.contacts.offlineList, app.state.contacts.contactsByName);
    lastRefresh = System.currentTimeMillis();
    addChild(onlineList, this);
    addChild(offlineList, this);
  }

  public void onAction(int action) {
    handleKey(action);
    switch (action) {
      case 6: {
        controller.minimize();
        return;
      }
      case 7: {
        controller.showParent(this);
        break;
      }
    }
  }

  public void paintBody(Graphics g) {
    // Lists are re-copied only when the contacts were updated after the last sync.
    if (lastRefresh < app.state.contacts.getLastUpdate()) {
      onlineList.setItems(app.state.contacts.onlineList, app.state.contacts.contactsByName);
      offlineList.setItems(app.state.contacts.offlineList, app.state.contacts.contactsByName);
      lastRefresh = System.currentTimeMillis();
    }
    paint(g);
  }

  /**
   * Relies on recipientName set in onFieldSelected, so it must come after a selection.
   */
  public void sendSticker(String message) {
    controller.showDialog(144, new String[] {stickerName, recipientName,
        message});
  }

  public void updateMenu(StickerCarousel menu) {
    // A focused ad banner gets a single "view" item when a banner exists.
    if (controller.canvas.isAdBannerFocused()) {
      if (controller.canvas.hasAdBanner()) {
        menu.setItem(0, "view", (byte) 0);
        menu.setCount(1);
        menu.scrollTo(0);
      } else {
        menu.setCount(0);
      }
      return;
    }
    UserData friend = null;
    if (getFocusedChild() == onlineList) {
      friend = (UserData) onlineList.getValue();
    }
    if (getFocusedChild() == offlineList) {
      friend = (UserData) offlineList.getValue();
    }
    if (friend != null) {
      // The sticker label needs mode 0 and capability 1 for that friend; otherwise the single item
      // is a message entry.
      if (mode == 0 && app.hasCapability(friend.nickname, 1)) {
        menu.setItem(0, TextUtil.format("stick a sticker on %s", friend.nickname),
            (byte) 1);
      } else {
        menu.setItem(0, "message to " + friend.nickname, (byte) 5);
      }
      menu.setCount(1);
      menu.scrollTo(0);
    } else {
      menu.setCount(0);
    }
  }

  public void onFieldSelected(UiItem field) {
    UserData friend = null;
    if (field == onlineList) {
      friend = (UserData) onlineList.getValue();
    }
    if (field == offlineList) {
      friend = (UserData) offlineList.getValue();
    }
    // A selection with no friend value does nothing.
    if ((field == onlineList || field == offlineList) && friend != null) {
      recipientName = friend.nickname;
      if (mode == 0) {
        EditForm newMessageForm = new EditForm("optional message to recipient ", null, this,
            5);
        controller.setCurrentDisplayable(newMessageForm);
      } else {
        // The composer is given this screen's parent rather than this screen.
        controller.showComposer(friend.nickname, parent, "", 0);
      }
    }
  }
}
