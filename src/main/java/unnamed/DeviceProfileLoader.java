/*
 * Asks the server for one contact's profile and shows the answer. start looks up the contact by
 * user id for the busy text and sends a blocking "getProfile" request that names the user under
 * "bta". handleResponse either passes a nonempty, non-"0" "r" value on to ProfileLoader, or
 * formats the reply fields into a text block shown on a DeviceScreen. Failures of the request or
 * of parsing show a message instead.
 */
package unnamed;

import com.game.AppController;
import com.game.TimeFormat;

public final class DeviceProfileLoader implements ResponseHandler {

    private AppController app;
    private String userId;

    public DeviceProfileLoader(String userId) {
        this.userId = userId;
    }

    public final void start(AppController app) {
        this.app = app;
      UserData profile =
          (UserData)this.app.state.contacts.contactsByName.get(userId);
        this.app.navigator.showBusy("loading profile of ".concat(profile.friendlyName));
        ParamMap data = new ParamMap();
        data.put("op", "getProfile");
        data.put("bta", userId);

        this.app.runBlockingTaskDefault(data,
                                   21, this);
    }

    public final void handleResponse(RequestRunner runner) {
        if (runner.done) {
          try {
            ServerReply r = runner.result;
            // A reply "r" that is neither empty nor "0" hands the work to ProfileLoader; returning
            // here skips the hideBusy call at the end.
            if (!r.getString("r").equals("") && ! (r.getString("r").equals("0"))) {
              new ProfileLoader(r.getString("r")).start(app);
              return;
            }

            // The contact is looked up again from the "bta" value kept in the request body,
            // because this handler keeps only the controller and the user id.
            UserData profile =
                (UserData)app.state.contacts.contactsByName.get(
                    String.valueOf(runner.requestBody.get("bta")));

            // An empty "f" falls back to the contact's own friendly name.
            String name = r.getString("f").equals("")
                          ? profile.friendlyName : r.getString("f");

          // "e" is in seconds; the long literal makes the product a long, so a value such as
          // 2000000000 becomes 2000000000000 ms without int overflow.
          StringBuffer text = new StringBuffer()
            .append(name).append(" was first discovered by ").append(
                        String.valueOf(r.getString("u"))).append("\n")
              .append(TimeFormat.formatAgo(TimeFormat.identity(r.getInt("e") * 1000l))).append("\n   ")
              .append(r.getString("s")).append(" sticker\n   ").append(
                      String.valueOf(r.fields.get("n"))).append(" encounters\n").append(
                    name).append(" met you ").append(
                      String.valueOf(r.fields.get("mn"))).append(" times");
              long time;
            // A zero "ml" leaves out the "last on" line.
            if ( (time = TimeFormat.identity(r.getInt("ml") * 1000l)) != 0) {
              text.append(",\nlast on ").append(
                           TimeFormat.formatAgo(time));
            }

            DeviceScreen display = new DeviceScreen(profile, text.toString());
                display.title = name;
                app.navigator.navigate(display);
            }
            catch (Exception ex) {
                // Any exception while reading or formatting the reply lands here, and the busy
                // indicator is still hidden below.
                app.navigator.showMessage("error parsing profile: " +
                                          ex.getMessage() + ex.toString());
            }
        }
        else {
            app.navigator.showMessage("error loading profile: ".concat(
                                      runner.errorMessage));
        }
        app.navigator.canvas.hideBusy();
    }

}
