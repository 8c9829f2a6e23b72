package unnamed;

import com.game.AppController;

public final class SignupRequest implements ResponseHandler {
	private String username;
	private String password;
	private String displayName;
	private boolean savePassword;

	private AppController client;

	public SignupRequest(String username, String password,
			boolean savePassword, String displayName) {
		this.username = username;
		this.password = password;
		this.savePassword = savePassword;
		this.displayName = displayName;
	}

	public final void start(AppController client) {
		this.client = client;

		this.client.navigator.showBusy("performing signup");
		this.client.updateWorker = new UpdateWorker(this.client);
		this.client.state.contacts = new ContactList();

		ParamMap data = new ParamMap();
		data.put("op", "signup");
		data.put("u", this.username);

		StringBuffer buf = new StringBuffer();
		buf.append(this.username.toLowerCase());
		buf.append(":");
		buf.append(this.password);
		String hash = TextUtil.md5Hex(buf.toString());
		data.put("pwh", hash);
		data.put("pwhv", "1");

		data.put("n", this.displayName);
		data.put("bta", this.client.bluetooth.getLabel());
		data.put("lang", "en");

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

		this.client.prefs.put("user", this.username);
		this.client.prefs.save();
	}

	public final void handleResponse(RequestRunner response) {
		SignupRequest self = this;
		final RequestRunner r = response;
		if (r.done) {

			ServerReply rd = r.result;

			self.client.state.ownName = self.username;
			self.client.prefs.put("user", self.username);
			if (self.savePassword) {
				self.client.prefs.put("svp", "1");
				self.client.prefs.put("pass", self.password);
			} else {
				self.client.prefs.put("pass", "");
				self.client.prefs.put("svp", "0");
			}
			self.client.prefs.save();

			self.client.loadSession(rd);
			self.client.bluetooth.start();
			self.client.updateWorker.start();
			self.client.navigator.showProfileEditor(new ProfileData(),
					new Contact(), "signup", ProfileLoader3.showDetails);

		} else {
			self.client.navigator
					.showMessage("error while logging in: ".concat(r.errorMessage));
		}
		this.client.navigator.canvas.hideBusy();
	}
}
