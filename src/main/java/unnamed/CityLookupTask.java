/*
 * Sends a getCities request with the typed text under "c" and turns the reply's "c" table into a
 * list of keys and a map of Contact objects for CitySelectScreen. execute must run before
 * handleResponse, because it stores the controller that handleResponse later uses to navigate and
 * to hide the busy indicator that execute showed.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import com.game.AppController;

/**
 * looks up the cities matching the typed name and lets the user pick one
 */
public final class CityLookupTask implements ResponseHandler {

    private AppController app;

    private String city;

    public CityLookupTask(String city) {
        this.city = city;
    }

    public final void execute(AppController app) {
        this.app = app;
        this.app.navigator.showBusy("looking up city");
        ParamMap params = new ParamMap();
        params.put("op", "getCities");
        params.put("c", this.city);
        // The task passes itself as the handler, so the reply comes back through handleResponse.
        this.app.runBlockingTaskDefault(params, 33, this);
    }

    public final void handleResponse(RequestRunner response) {
        if (response.done) {
            ParamMap cities = response.result.getTable("c");
            Vector keys = new Vector();
            ParamMap contacts = new ParamMap();
            if (cities != null) {
                Enumeration e = cities.keys();
                while (e.hasMoreElements()) {
                    Object key = e.nextElement();
                    ParamMap entry = cities.getMap(key);
                    // Values that are not maps are skipped, so keys and contacts always hold the
                    // same entries. Each Contact is built from the entry's "r" and "c" strings.
                    if (entry != null) {
                        keys.addElement(key);
                        contacts.put(key, new Contact(entry.getString("r"), entry.getString("c")));
                    }
                }
            }
            if (keys.size() > 0) {
                CitySelectScreen screen = new CitySelectScreen();
                screen.showCities(keys, contacts);
                this.app.navigator.navigate(screen);
            } else {
                this.app.navigator.showMessage("unfortunately no city matching your input was found.");
            }
        } else {
            this.app.navigator.showMessage(TextUtil.format("oh no! that didn't work (%s)", response.errorMessage));
        }
        // Runs after every branch (success, no match or failure), so the indicator shown in
        // execute is always cleared.
        this.app.navigator.canvas.hideBusy();
    }
}
