/*
 * Sends a new tagline to the server and, on success, stores it in app state and switches tab.
 * start must be called first, because it keeps the controller, shows a busy indicator and queues
 * the request with this object as its handler. handleResponse then updates state or shows the
 * error, and hides the indicator.
 */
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
    private AppController app;
    private boolean linkTwitter;

    public TaglineUpdater(String tagline, boolean linkTwitter) {
        this.linkTwitter = linkTwitter;
        this.tagline = tagline;
    }

    public void start(AppController app) {
        this.app = app;
        this.app.navigator.showBusy("applying changes");
        // send changes to server
        ParamMap payload = new ParamMap();
        payload.put("op", "setTagline");
        payload.put("c", tagline);
        if (linkTwitter) {
            // optional Twitter authentication
            String username = this.app.prefs.get("tu");
            String password = this.app.prefs.get("tp");
            // Credentials are attached only when both stored values are non-empty, joined as
            // user:password and Base64-encoded into "tw.auth"; if the flag is set but no
            // credentials are stored, only the tagline is sent.
            if (!password.equals("") && !username.equals("")) {
                payload.put("tw.auth", TextUtil
                        .base64Encode((username + ":" + password).getBytes()));
            }
        }
        this.app.runBlockingTaskDefault(payload, 2, this);
    }

    public void handleResponse(RequestRunner response) {
        if (response.done) {
            app.navigator.screenActive = false;
            // The tagline is read back from the request that was sent, not from the server's
            // reply.
            app.state.tagline = response.requestBody.getString("c");
            app.navigator.showTab(1);
        } else {
            app.navigator.showMessage(TextUtil.format(
                    "oh no! that didn't work (%s)", response.errorMessage));
        }
        // Reached on both branches, so the busy indicator from start is cleared either way.
        app.navigator.canvas.hideBusy();
    }
}
