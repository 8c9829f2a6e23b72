/*
 * shows an info text and username and password inputs, prefilled from the CredentialStore values
 * "tu" and "tp". The save key (code 6) passes the current texts to an AccountSettingsSaver started
 * with mode 0. The back key (code 7) returns to the parent screen. Selecting an input opens an
 * EditForm for it.
 */
package unnamed;

import com.game.CredentialStore;

/**
 * this class handles twitter configuration.
 * 
 */
public final class TwitterSettingsScreen extends ScreenContainer implements
		FieldListener {
	private ChoiceItem infoText;
	private TextInputItem usernameField;
	private TextInputItem passwordField;

	/**
	 * creates a new twitter configuration screen.
	 */
	public TwitterSettingsScreen() {
		super("twitter settings", "back", "save");
		hasMenu = false;
		infoText = new ChoiceItem(
				"\nyou're already using twitter? great! because twitter and blinkbuddy are a great fit. enter your twitter username and password below. then your blinkbuddy status line changes will be twittered automatically.",
				false, true);
		usernameField = new TextInputItem("twitter username", CredentialStore
				.getInstance().get("tu"));
		passwordField = new TextInputItem("twitter password", CredentialStore
				.getInstance().get("tp"), true);

		addChild(infoText, this);
		addChild(usernameField, this);
		addChild(passwordField, this);

		resetFocus();
	}

	/**
	 * called when a button is pressed
	 * @param buttonId the id of the pressed button.
	 */
	public final void onAction(int buttonId) {
		switch (buttonId) {
		case 7:
			// unlike the login screen, there is no check for a missing parent.
			controller.showParent(this);
			break;
		case 6:
			// the texts are passed as typed; this class does no blank or length check.
			new AccountSettingsSaver(usernameField.getText(), passwordField.getText(),
					0).start(app);
			break;
		default:
			break;
		}
		// runs after the switch for every button id, so the base key handling always happens.
		this.handleKey(buttonId);
	}

	public final void updateMenu(StickerCarousel evt) {
	}

	public final void onFieldSelected(UiItem item) {
		// these use the same edit codes, 3 and 6, as the login screen's username and password
		// forms.
		if (item == usernameField) {
			controller.setCurrentDisplayable(new EditForm(
					"username (min. 4 characters):", usernameField, this,
					3));
		}

		if (item == passwordField) {
			controller.setCurrentDisplayable(new EditForm(
					"password (min. 6 characters):", passwordField, this,
					6));
		}

	}

}
