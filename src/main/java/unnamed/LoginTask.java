/*
 * Logs a user in with two chained requests, both answered through handleResponse. The first (type
 * 40) fetches a challenge string and id; its reply builds the login request (type 5), and the
 * credentials are then written to prefs. start must run first because it sets app. In password
 * mode the password is sent only as MD5 hashes. A login reply with error code 160 flips the hash
 * scheme and starts again from a fresh challenge. The busy indicator stays up across both requests
 * and any retry until success or an error message.
 */
package unnamed;

import com.game.AppController;

public final class LoginTask implements ResponseHandler {
    /**
     * In SSO mode the password string is sent as-is in "auth" and saved as "token". In password
     * mode only hashes are sent.
     */
    public static int MODE_SSO = 0;
    public static int MODE_PASSWORD = 1;
    private int mode;
    private String username;
    private String password;
    private String challengeId;
    private String challenge;
    private boolean savePassword;
    /**
     * 1 sends a hash salted with the challenge. 0 sends the unsalted hash plus "pwh0", a hash of
     * the bare password. It starts at 1 and toggles on error 160.
     */
    private int hashVariant;
    private AppController app;

    public LoginTask(String username, String password, boolean savePassword, int mode) {
        this.hashVariant = 1;
        this.username = username;
        this.password = password;
        this.mode = mode;
        this.savePassword = savePassword;
    }

    public final void start(AppController app) {
        this.app = app;
        this.app.navigator.showBusy("meetly is logging in");
        this.requestChallenge();
    }

    private void requestChallenge() {
        ParamMap params = new ParamMap();
        params.put("op", "getChallenge");
        this.app.runBlockingTaskDefault(params, 40, this);
    }

    public final void handleResponse(RequestRunner reply) {
        String updateVersion;
        switch (reply.requestType) {
            case 40: {
                if (reply.done) {
                    this.challenge = reply.result.getString("chg");
                    this.challengeId = reply.result.getString("cid");
                    // A new update worker and an empty contact list are set up before login is
                    // requested. The worker is started only in the success branch of case 5.
                    this.app.updateWorker = new UpdateWorker(this.app);
                    this.app.state.contacts = new ContactList();
                    ParamMap params = new ParamMap();
                    params.put("op", "login");
                    params.put("u", this.username);
                    params.put("bta", this.app.bluetooth.getLocalAddress());
                    params.put("lang", "en");
                    params.put("cac", this.app.midlet.status);
                    if (this.mode == MODE_SSO) {
                        this.app.prefs.put("sso", "1");
                        params.put("auth", this.password);
                    } else {
                        this.app.prefs.put("sso", "0");
                        // The username is lowercased first, so its case does not change the hash.
                        // For example, user "Bob" with password "pw" hashes "bob:pw".
                        String passwordHash = TextUtil.md5Hex(this.username.toLowerCase() + ":" + this.password);
                        // Variant 1 hashes again with the challenge appended: md5Hex("bob:" +
                        // md5Hex("bob:pw") + ":" + chg). A new challenge therefore gives a new
                        // value on every attempt.
                        params.put("pwh", this.hashVariant == 1 ? TextUtil.md5Hex(this.username.toLowerCase() + ":" + passwordHash + ":" + this.challenge) : passwordHash);
                        if (this.hashVariant == 0) {
                            params.put("pwh0", TextUtil.md5Hex(this.password));
                        }
                        params.put("pwhv", "1");
                        params.put("cid", this.challengeId);
                    }
                    // When the "av" preference is "1", an extra "a1.auth" value is added. It holds
                    // the "au:ap" preference pair, Base64-encoded.
                    if (this.app.prefs.get("av").equals("1")) {
                        byte[] loginEncoded = (this.app.prefs.get("au") + ":" + this.app.prefs.get("ap")).getBytes();
                        params.put("a1.auth", TextUtil.base64Encode(loginEncoded));
                    }
                    params.put("mp", System.getProperty("microedition.platform"));
                    // The reply to this request comes back through handleResponse as type 5. The
                    // preference writes below run right after the request is issued.
                    this.app.runBlockingTaskDefault(params, 5, this);
                    this.app.prefs.put("user", this.username);
                    if (this.mode == MODE_SSO) {
                        this.app.prefs.put("token", this.password);
                    } else if (this.savePassword) {
                        this.app.prefs.put("svp", "1");
                        this.app.prefs.put("pass", this.password);
                    } else {
                        // When the password is not to be saved, any stored password is overwritten
                        // with an empty string.
                        this.app.prefs.put("pass", "");
                        this.app.prefs.put("svp", "0");
                    }
                    this.app.prefs.save();
                    break;
                } else {
                    this.app.navigator.showMessage("error while logging in: ".concat(reply.errorMessage));
                    this.app.navigator.canvas.hideBusy();
                    return;
                }
            }
            case 5: {
                if (reply.done) {
                    this.app.loadSession(reply.result);
                    this.app.navigator.showTab(1);
                    // A non-empty "v" field in the login result opens dialog 10 with that value.
                    if (!(updateVersion = reply.result.getString("v")).equals("")) {
                        this.app.navigator.showDialog(10, updateVersion);
                    }
                    this.app.bluetooth.start();
                    this.app.updateWorker.start();
                    this.app.navigator.canvas.hideBusy();
                } else if (reply.result.errorCode == 160) {
                    // Toggles 1 to 0 or 0 to 1, so the retry uses the other hash scheme against a
                    // newly requested challenge. Busy stays shown.
                    this.hashVariant = this.hashVariant == 1 ? 0 : 1;
                    this.requestChallenge();
                    return;
                } else {
                    this.app.navigator.showMessage("error while logging in: " + reply.errorMessage);
                    this.app.navigator.canvas.hideBusy();
                    return;
                }
                break;
            }
        }
    }
}
