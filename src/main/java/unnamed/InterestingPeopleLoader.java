/*
 * Fetches a list of people from the server and shows it in a new form. start stores the
 * controller, shows a busy indicator and queues the request with this object as its handler.
 * handleResponse then opens a dialog, builds the form, or reports the error, and finally hides the
 * busy indicator.
 */
package unnamed;

import com.game.AppController;

/**
 * Downloads the list of interesting people and shows it.
 *
 * @see InterestingPeopleForm
 */
public final class InterestingPeopleLoader implements ResponseHandler {
    private AppController app;

    public void start(AppController app) {
        this.app = app;
        this.app.navigator.showBusy("loading interesting people");
        ParamMap payload = new ParamMap();
        payload.put("op", "getIP");
        this.app.runBlockingTaskDefault(payload, 23, this);
    }

    public void handleResponse(RequestRunner response) {
        if (response.done) {
            if (response.result.fields.size() == 1) {
                // A reply with exactly one field opens this dialog instead of building a list.
                app.navigator.showDialog(111, null);
            } else {
                InterestingPeopleForm form = new InterestingPeopleForm();
                ParamMap people = response.result.fields;
                // The "z" entry is dropped before the remaining fields become list entries, so it
                // never appears as a person.
                people.remove("z");
                form.people = new FriendList(people);
                form.addChild(form.people, form);
                form.resetFocus();
                app.navigator.navigate(form);
            }
        } else {
            app.navigator.showMessage("error loading list: "
                    .concat(response.errorMessage));
        }
        this.app.navigator.canvas.hideBusy();
    }
}
