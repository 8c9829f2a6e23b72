/*
 * Stores account credentials for one of two services in the preferences and sends a request built
 * from them, then handles the server's answer. start must run first: it keeps the controller,
 * shows the busy indicator and passes itself to runBlockingTaskDefault as the handler, so
 * handleResponse later uses the same controller and action. On success it sets a flag pref to "1"
 * and shows screen 11. On failure it shows the error and sets that flag to "0".
 */
package unnamed;

public final class AccountSettingsSaver implements ResponseHandler {
	
	/**
	 * Set only by start, and handleResponse relies on it being set.
	 */
	private com.game.AppController app;
    private String username;
    private String password;
    private int action;

	public AccountSettingsSaver(String username, String password, int action) {
		this.username = username;
		this.password = password;
		this.action = action;
	}
	
	public final void start(com.game.AppController app) {
		
		this.app = app;
		this.app.navigator.showBusy("saving settings");
		
		// action 0 links a twitter account, action 1 an A1 account
		switch(this.action) {
		case 0:
			String twitterName = this.app.prefs.get("tu");
			String twitterPass = this.app.prefs.get("tp");
			// This comparison handles nulls. If the stored pair already equals the new pair, no
			// request is sent and the screen goes straight back to 11.
			if ((twitterName == null ? this.username == null : twitterName.equals(this.username))
					&& (twitterPass == null ? this.password == null : twitterPass.equals(this.password))) {
				this.app.navigator.canvas.hideBusy();
				this.app.navigator.showScreenByCode(11);
				return;
			}

			this.app.navigator.showBusy("saving settings");
			this.app.prefs.put("tu", this.username);
			this.app.prefs.put("tp", this.password);

			ParamMap params = new ParamMap();
			params.put("op", "tw.ping");
			// The auth value is the base64 of "username:password", turned into bytes with the
			// platform default charset by getBytes().
			params.put("tw.auth", TextUtil.base64Encode((this.username + ":" + this.password).getBytes()));
			this.app.runBlockingTaskDefault(params, 38, this);
			break;
		case 1:
			// Case 0 compares against the stored values first, but this case always stores the
			// values and sends the request.
			this.app.prefs.put("au", this.username);
			this.app.prefs.put("ap", this.password);

			params = new ParamMap();
			params.put("op", "a1.login");
			params.put("a1.auth", TextUtil.base64Encode((this.username + ":" + this.password).getBytes()));
			this.app.runBlockingTaskDefault(params, 37, this);
			return;
		default:
			break;
		}
	}

	public final void handleResponse(RequestRunner response) {

		if(response.done) {
			
			if(this.action == 1) {
				
				// The result carries two tables, f and n, which are loaded with false and true as
				// the second argument.
				app.state.contacts.removeAtEntries();
                app.navigator.showMessage("das hat geklappt! du findest deine A1 buddys jetzt auch bei meetly unter \"meine freunde\"");
                app.navigator.showScreenByCode(11);
                app.prefs.put("av", "1");
                app.state.contacts.loadEntries(response.result.getTable("f"), false);
                app.state.contacts.loadEntries(response.result.getTable("n"), true);
			}
			else if(this.action == 0) {
				app.navigator.showMessage("that worked! your status changes will now be twittered too.");
				app.navigator.showScreenByCode(11);
				app.prefs.put("tv", "1");
			}
		}
		else {
			app.navigator.showMessage(TextUtil.format("oh no! that didn't work (%s)", response.errorMessage));
			
			if(this.action == 1) {
                app.state.contacts.removeAtEntries();
                app.prefs.put("av", "0");
			}
			else if(this.action == 0) {
				app.prefs.put("tv", "0");
			}
		}

		// Runs on both outcomes and ends the busy state that start showed.
		app.navigator.canvas.hideBusy();
	}

}
