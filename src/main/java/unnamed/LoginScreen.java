/*
 * builds the login form from an info text, a skyline image, username and password inputs, a
 * save-password checkbox and three command rows, each added with this screen as its listener.
 * onEnter fills the inputs from the CredentialStore "user" and "pass" values. The login soft key
 * (code 6) and the login row both run checkInput and then start a password-mode LoginTask with the
 * checkbox state. The settings and register rows open other screens, and selecting an input opens
 * an EditForm for it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.game.CredentialStore;

/**
 * this class represents the login screen.
 * 
 */
public final class LoginScreen extends ScreenContainer implements FieldListener {
	private ImageItem skylineItem; // skyline

	private ChoiceItem infoText;
	private TextInputItem usernameField;
	private TextInputItem passwordField;
	private CheckBoxItem savePasswordBox;
	private CredentialStore settingsStore = null;
	private ListRow loginCommand;
	private ListRow registerCommand;
	private ListRow settingsCommand;

	/**
	 * constructor.
	 */
	public LoginScreen() {
		super("blinkbuddy login", "back", "login");
		hasMenu = false;
		skylineItem = new ImageItem(ImageCache.getInstance().getSkylineImage(),
				3);

		usernameField = new TextInputItem("username:", null);
		passwordField = new TextInputItem("password:", null, true);

		settingsCommand = new ListRow((byte) 2, "settings",
				ImageCache.getInstance().getSymbol((byte) 0));
		registerCommand = new ListRow((byte) 2);
		registerCommand.title = "i'm not a member yet";
		registerCommand.icon = ImageCache.getInstance().getSymbol(
				(byte) 14);

		loginCommand = new ListRow((byte) 2, "login", ImageCache
				.getInstance().getSymbol((byte) 15));
		settingsStore = CredentialStore.getInstance();

		// an empty stored "svp" value makes the checkbox start from "1"; any other stored value is
		// passed on unchanged.
		String save = settingsStore.get("svp").equals("") ? "1" : settingsStore.get("svp");

		savePasswordBox = new CheckBoxItem("save password", save);
		infoText = new ChoiceItem("\nwelcome to blinkbuddy!\n  please log in.",
				false, true);
		infoText.setStyle(5, 5);

		// each child is registered with this screen as listener, which is how clicks reach
		// onFieldSelected.
		addChild(infoText, this);
		addChild(skylineItem, this);
		addChild(usernameField, this);
		addChild(passwordField, this);
		addChild(savePasswordBox, this);
		addChild(loginCommand, this);
		addChild(settingsCommand, this);
		addChild(registerCommand, this);

		resetFocus();

	}

	/**
	 * fills in the stored user name and password, if there are any.
	 */
	public final void onEnter() {
		String cachedUsername = CredentialStore.getInstance().get("user");
		String cachedPassword = CredentialStore.getInstance().get("pass");

		// an empty stored value skips setValue, so the field keeps whatever it already holds.
		if (cachedUsername.equals("") == false) {
			this.usernameField.setValue(cachedUsername);
		}

		if (cachedPassword.equals("") == false) {
			this.passwordField.setValue(cachedPassword);
		}

	}

	/**
	 * this method handles hardware key events.
	 * 
	 * @param keyCode
	 *            the id of the key code
	 */
	public final void onAction(int keyCode) {

		switch (keyCode) {
		case 7:
			// back key with no parent screen shows dialog 8; otherwise control returns to the
			// parent.
			if (this.parent == null) {
				this.controller.showDialog(
						8, null);
			} else {
				this.controller.showParent(this);
			}
			break;
		case 6:
			// same validation and LoginTask as the login row in onFieldSelected, so both paths log
			// in identically.
			if (this.checkInput()) {
				new LoginTask(usernameField.getText(), passwordField.getText(),
						this.savePasswordBox.isChecked(),
						LoginTask.MODE_PASSWORD).start(this.app);
			}
			break;
		}

		// runs after the switch for every key code, including 6 and 7, so the base key handling
		// always happens.
		this.handleKey(keyCode);

	}

	/**
	 * view paints its own background.
	 * 
	 * @param g
	 *            graphics
	 */
	public final void paintBody(Graphics g) {
		this.paint(g);
	}

	public final void updateMenu(StickerCarousel evt) {

	}

	/**
	 * form elements can call this to inform that they have been clicked.
	 * 
	 * @param sender
	 *            for type check
	 */
	public final void onFieldSelected(UiItem sender) {
		// each check compares by identity against a distinct child, so one sender triggers at most
		// one branch.
		if (sender == this.settingsCommand) {
			this.controller
					.showScreenByCode(13);
		}
		if (sender == this.registerCommand) {
			this.controller.showSignup();
		}
		if (sender == this.loginCommand) {
			if (this.checkInput()) {
				new LoginTask(usernameField.getText(), passwordField.getText(),
						this.savePasswordBox.isChecked(),
						LoginTask.MODE_PASSWORD).start(this.app);
			}

		}

		if (sender == usernameField) {
			controller.setCurrentDisplayable(new EditForm("username:", usernameField, this,
					3));
		}
		if (sender == passwordField) {
			controller.setCurrentDisplayable(new EditForm("password:", passwordField, this,
					6));
		}

	}

	/**
	 * checks that user name and password are filled in and shows an error
	 * otherwise.
	 */
	private boolean checkInput() {
		// null or whitespace-only text fails; for example "  " trims to "" and returns false. The
		// username is checked first, so only one message appears even when both fields are blank.
		if ((usernameField.getText() == null)
				|| (usernameField.getText().trim().equals(
						""))) {
			controller.showMessage("error: please fill in all fields");

			return false;
		}

		if ((passwordField.getText() == null)
				|| (passwordField.getText().trim().equals(
						""))) {
			controller.showMessage("error: please fill in all fields");
			return false;
		}

		return true;
	}

}
