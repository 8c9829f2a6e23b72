/*
 * Sends the stored settings to the server and keeps what it sends back. start posts "sSe" with the
 * "vs", "tz" and nonempty "cc" preferences. handleResponse writes back each nonempty "v", "tz" and
 * "dst" value and applies a nonzero "tzo" as the time offset. The busy indicator is hidden whether
 * the request succeeded or failed.
 */
package unnamed;

import com.game.AppController;
import com.game.TimeFormat;

public final class SettingsSaver implements ResponseHandler {

    private AppController app;

    public SettingsSaver() {
    }

    public final void start(AppController app) {
        this.app = app;
        this.app.navigator.showBusy("saving settings");
        ParamMap data = new ParamMap();
        data.put("op", "sSe");
        data.put("v", this.app.prefs.get("vs"));
        // An empty country code is not sent.
        if (! (this.app.prefs.get("cc").equals(""))) {
            data.put("cc", this.app.prefs.get("cc"));
        }
        data.put("tz", this.app.prefs.get("tz"));
        this.app.runBlockingTaskDefault(data, 29,
                                    this);
    }

    public final void handleResponse(RequestRunner runner) {
        if (runner.done) {
            String vs = runner.result.getString("v");
            // An empty reply value leaves the stored preference unchanged.
            if (!vs.equals("")) {
            app.prefs.put("vs", vs);
            }
            String tz = runner.result.getString("tz");
            if (!tz.equals("")) {
            app.prefs.put("tz", tz);
            }
            String dst = runner.result.getString("dst");
            if (!dst.equals("")) {
            app.prefs.put("dst", runner.result.getString("dst"));
            }

            // "tzo" is in seconds; 3600 becomes 3600000 ms. Zero keeps the current offset.
            long tzo = runner.result.getInt("tzo") * 1000l;
            if (tzo != 0) {
              TimeFormat.setOffset(tzo);
            }
        }
        else {
            app.navigator.showMessage(TextUtil.format("oh no! that didn't work (%s)",
                                      runner.errorMessage));
        }
        app.navigator.canvas.hideBusy();
    }

}
