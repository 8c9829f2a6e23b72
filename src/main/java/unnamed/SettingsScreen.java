/*
 * Lets the user pick one of three connection types, preselected from the network manager's current
 * setting. Back leaves without saving. Ok leaves and then starts a ConnectionSaver given this
 * screen; the saver can read the choice through getModeList, because the list itself is private.
 */
package unnamed;

import com.game.CredentialStore;

public final class SettingsScreen extends ScreenContainer implements FieldListener, Callback {

  private TextList modeList;

  protected CredentialStore config;

  public SettingsScreen() {
    super("settings", "back", "ok");
    this.config = CredentialStore.getInstance();
    hasMenu = false;
    this.modeList = new TextList(3);
    this.modeList.setTitle("connection type", false);
    this.modeList.setLabel(0, "automatic");
    this.modeList.setLabel(1, "socket");
    this.modeList.setLabel(2, "http (if socket fails)");
    // The stored type is used directly as the list position, so it must be 0, 1 or 2 in the label
    // order above.
    this.modeList.setSelected(this.app.networkManager.getConnectionType());
    addChild(this.modeList, this);
    resetFocus();
  }

  public final void onAction(final int code) {
    switch (code) {
    case 7:
      controller.showParent(this);
      break;
    case 6:
      // The screen is left before the saver starts; handleKey still runs afterwards, as it does
      // for every code.
      controller.showParent(this);
      new ConnectionSaver(this, "LoginSettingsWindow.notifyKeyEvent()").start();
      break;
    default:
      break;
    }
    handleKey(code);
  }

  public final void onFieldSelected(final UiItem field) {
  }

  public final void updateMenu(final StickerCarousel menu) {
  }

  public final void onResult(final Object source, final Object result) {
  }

  static TextList getModeList(final SettingsScreen host) {
    return host.modeList;
  }
}
