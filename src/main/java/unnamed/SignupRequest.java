/*
 * Registers a new account. On success it stores the credentials, loads the session and opens the
 * profile editor. start resets the update worker and the contact list before sending, so no
 * earlier session state carries over. handleResponse then starts Bluetooth and the worker.
 */
package unnamed;

import com.game.AppController;

public final class SignupRequest implements ResponseHandler {
	private String username;
	private String password;
	private String phoneNumber;
	private boolean savePassword;

	private AppController client;

	public SignupRequest(String username, String password,
			boolean savePassword, String phoneNumber) {
		this.username = username;
		this.password = password;
		this.savePassword = savePassword;
		this.phoneNumber = phoneNumber;
	}

	public final void start(AppController client) {
		this.client = client;

		this.client.navigator.showBusy("performing signup");
		this.client.updateWorker = new UpdateWorker(this.client);
		this.client.state.contacts = new ContactList();

		ParamMap data = new ParamMap();
		data.put("op", "signup");
		data.put("u", this.username);

		// The server gets a hash of the lower-cased username, a colon and the password, never the
		// password itself. For example, user "Bob" with password "pw" hashes "bob:pw".
		StringBuffer buf = new StringBuffer();
		buf.append(this.username.toLowerCase());
		buf.append(":");
		buf.append(this.password);
		String hash = TextUtil.md5Hex(buf.toString());
		data.put("pwh", hash);
		data.put("pwhv", "1");

		data.put("n", this.phoneNumber);
		data.put("bta", this.client.bluetooth.getLocalAddress());
		data.put("lang", "en");

		// cc is sent only when it has exactly two characters, and tz only when it contains a
		// slash.
		String cc = this.client.prefs.get("cc");
		if (cc.length() == 2) {
			data.put("cc", cc);
		}

		String tz = this.client.prefs.get("tz");
		if (tz != null && tz.indexOf("/") >= 0) {
			data.put("tz", tz);
		}

		data.put("cac", this.client.midlet.status);
		this.client.runBlockingTaskDefault(data, 30, this);

		// The username is stored here as well as again on success.
		this.client.prefs.put("user", this.username);
		this.client.prefs.save();
	}

	public final void handleResponse(RequestRunner response) {
		if (response.done) {

			this.client.state.ownName = this.username;
			this.client.prefs.put("user", this.username);
			// Without savePassword, the stored password is blanked and svp is set to "0".
			if (this.savePassword) {
				this.client.prefs.put("svp", "1");
				this.client.prefs.put("pass", this.password);
			} else {
				this.client.prefs.put("pass", "");
				this.client.prefs.put("svp", "0");
			}
			this.client.prefs.save();

			this.client.loadSession(response.result);
			this.client.bluetooth.start();
			this.client.updateWorker.start();
			this.client.navigator.showProfileEditor(new ProfileData(),
					new Contact(), "signup", ProfileDataLoader.showDetails);

		} else {
			this.client.navigator
					.showMessage("error while logging in: ".concat(response.errorMessage));
		}
		this.client.navigator.canvas.hideBusy();
	}
}
