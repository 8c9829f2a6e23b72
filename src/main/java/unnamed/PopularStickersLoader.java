/*
 * Requests the free popular stickers and shows them when the reply arrives. In sign-up mode it
 * uses request type 124 and shows the stickers with context "signup" and flag true; otherwise it
 * uses type 24 with null and false. On failure the reply's error message is shown instead. The
 * busy indicator is hidden in both cases.
 */
package unnamed;

import com.game.AppController;

public final class PopularStickersLoader implements ResponseHandler {
    private AppController app;
    private boolean signUp;

    public PopularStickersLoader(boolean signup) {
        this.signUp = signup;
    }

    public final void start(AppController app) {
        this.app = app;
        this.app.navigator.showBusy("loading popular stickers");
        ParamMap params = new ParamMap();
        params.put("op", "getStickers");
        params.put("type", "popular");
        params.put("filter", "free");
        if (this.signUp) {
            this.app.runBlockingTaskDefault(params, 124, this);
        } else {
            this.app.runBlockingTaskDefault(params, 24, this);
        }
    }

    public final void handleResponse(RequestRunner response) {
        if (response.done) {
            if (this.signUp) {
                this.app.navigator.showPopularStickers("signup", true, response.result.fields);
            } else {
                this.app.navigator.showPopularStickers(null, false, response.result.fields);
            }
        } else {
            this.app.navigator.showMessage(response.errorMessage);
        }
        this.app.navigator.canvas.hideBusy();
    }
}
