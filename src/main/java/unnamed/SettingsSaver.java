package unnamed;

import com.game.AppController;
import com.game.TimeFormat;

public final class SettingsSaver implements ResponseHandler {

    private AppController app;

    public SettingsSaver() {
    }

    public final void start(AppController app) {
        this.app = app;
        this.app.navigator.openScreen("saving settings");
        ParamMap data = new ParamMap();
        data.put("op", "sSe");
        data.put("v", this.app.prefs.getValue("vs"));
        if (! (this.app.prefs.getValue("cc").equals(""))) {
            data.put("cc", this.app.prefs.getValue("cc"));
        }
        data.put("tz", this.app.prefs.getValue("tz"));
        this.app.runBlockingTaskDefault(data, 29,
                                    this);
    }

    public final void handleResponse(RequestRunner runner) {
        if (runner.done) {
            String vs = runner.result.getString("v");
            if (!vs.equals("")) {
            app.prefs.setValue("vs", vs);
            }
            String tz = runner.result.getString("tz");
            if (!tz.equals("")) {
            app.prefs.setValue("tz", tz);
            }
            String dst = runner.result.getString("dst");
            if (!dst.equals("")) {
            app.prefs.setValue("dst", runner.result.getString("dst"));
            }

            long tzo = runner.result.getInt("tzo") * 1000l;
            if (tzo != 0) {
              TimeFormat.setOffset(tzo);
            }
        }
        else {
            app.navigator.showMessage(StringFormat.format("oh no! that didn't work (%s)",
                                      runner.errorMessage));
        }
        app.navigator.canvas.hideBusy();
    }

}
