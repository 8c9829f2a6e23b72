package unnamed;

import com.game.AppController;

/**
 * Asynchronous worker that sets your tagline on the server, optionally
 * passing the Twitter credentials, and shows the result.
 */

public final class TaglineUpdater implements ResponseHandler {
    // tagline to set
    private String tagline;
    // application
    private AppController screen;
    private boolean linkTwitter;

    public TaglineUpdater(String tagline, boolean linkTwitter) {
        this.linkTwitter = linkTwitter;
        this.tagline = tagline;
    }

    public void start(AppController screen) {
        this.screen = screen;
        this.screen.navigator.showBusy("applying changes");
        // send changes to server
        ParamMap payload = new ParamMap();
        payload.put("op", "setTagline");
        payload.put("c", tagline);
        if (linkTwitter) {
            // optional Twitter authentication
            String username = this.screen.prefs.get("tu");
            String password = this.screen.prefs.get("tp");
            if (!password.equals("") && !username.equals("")) {
                payload.put("tw.auth", TextUtil
                        .base64Encode((username + ":" + password).getBytes()));
            }
        }
        this.screen.runBlockingTaskDefault(payload, 2, this);
    }

    public void handleResponse(RequestRunner response) {
        if (response.done) {
            screen.navigator.screenActive = false;
            screen.state.tagline = response.requestBody.getString("c");
            screen.navigator.showTab(1);
        } else {
            screen.navigator.showMessage(TextUtil.format(
                    "oh no! that didn't work (%s)", response.errorMessage));
        }
        screen.navigator.canvas.hideBusy();
    }
}
