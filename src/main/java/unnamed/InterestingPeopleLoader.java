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
        this.screen.navigator.openScreen("loading interesting people");
        ParamMap payload = new ParamMap();
        payload.put("op", "getIP");
        this.screen.runBlockingTaskDefault(payload, 23, this);
    }

    public void handleResponse(Response response) {
        if (response.success) {
            if (response.result.data.size() == 1) {
                screen.navigator.showDialog(111, null);
            } else {
                InterestingPeopleForm form = new InterestingPeopleForm();
                ParamMap people = response.result.data;
                people.remove("z");
                form.peopleList = new PeopleList(people);
                form.addChild(form.peopleList, form);
                form.resetFocus();
                screen.navigator.pushScreen(form);
            }
        } else {
            screen.navigator.showMessage("error loading list: "
                    .concat(response.errorMessage));
        }
        this.screen.navigator.canvas.refresh();
    }
}
