package unnamed;

import com.game.AppController;

/**
 * Downloads the list of interesting people and shows it.
 *
 * @see InterestingPeopleForm
 */
public final class InterestingPeopleLoader implements ResponseHandler {
    private AppController screen;

    public void start(AppController screen) {
        this.screen = screen;
        this.screen.navigator.showBusy("loading interesting people");
        ParamMap payload = new ParamMap();
        payload.put("op", "getIP");
        this.screen.runBlockingTaskDefault(payload, 23, this);
    }

    public void handleResponse(RequestRunner response) {
        if (response.done) {
            if (response.result.fields.size() == 1) {
                screen.navigator.showDialog(111, null);
            } else {
                InterestingPeopleForm form = new InterestingPeopleForm();
                ParamMap people = response.result.fields;
                people.remove("z");
                form.people = new FriendList(people);
                form.addChild(form.people, form);
                form.resetFocus();
                screen.navigator.navigate(form);
            }
        } else {
            screen.navigator.showMessage("error loading list: "
                    .concat(response.errorMessage));
        }
        this.screen.navigator.canvas.hideBusy();
    }
}
