/*
 * Settings screen that shows an explanatory text and two input fields for an account username and
 * password, prefilled from CredentialStore keys au and ap. Selecting a field opens an EditForm on
 * it. The right softkey hands both current texts to an AccountSettingsSaver, and the left one
 * returns to the parent screen.
 */
package unnamed;

import com.game.CredentialStore;

public final class A1SettingsForm extends ScreenContainer implements FieldListener {
	private ChoiceItem infoText;

	private TextInputItem usernameField;

	private TextInputItem passwordField;

	public A1SettingsForm() {
		super("A1-over-IP settings", "back", "save");
		// updateMenu below is empty, since this screen has no menu.
		this.hasMenu = false;
		this.infoText = new ChoiceItem(
				"you already have friends on A1 over IP? great! because A1 over IP and aka-aki are a great fit. just enter your A1 over IP username and password below. then you can text your A1 buddys easily from within aka-aki. to add A1 buddys later, just use the search under the aki world menu.",
				false, true);
		this.usernameField = new TextInputItem("A1.net username",
				CredentialStore.getInstance().get("au"));
		this.passwordField = new TextInputItem("A1.net password", CredentialStore
				.getInstance().get("ap"), true);
		addChild(this.infoText, this);
		addChild(this.usernameField, this);
		addChild(this.passwordField, this);
		resetFocus();
	}

	/**
	 * Code 7 returns to the parent screen and code 6 saves. Every code, handled here or not, is
	 * then also passed to handleKey.
	 */
	public final void onAction(int type) {
		switch (type) {
		case 7:
			this.controller.showParent(this);
			break;

		case 6:
			new AccountSettingsSaver(this.usernameField.getText(),
					this.passwordField.getText(), 1).start(app);
			break;
		}
		handleKey(type);
	}

	public final void onFieldSelected(UiItem itemView) {
		if (itemView == this.usernameField) {
			this.controller.setCurrentDisplayable(new EditForm(
					"username (min. 6 characters):", this.usernameField, this, 3));
		}
		if (itemView == this.passwordField) {
			this.controller.setCurrentDisplayable(new EditForm(
					"password (min. 3 characters):", this.passwordField, this,
					6));
		}
	}

	public final void updateMenu(StickerCarousel menu) {
	}
}
