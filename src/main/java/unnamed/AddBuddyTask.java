package unnamed;

import com.game.AppController;

/**
 * Asynchronous worker that adds a buddy and prints the result.
 */

public final class AddBuddyTask implements ResponseHandler {
    // buddy address to add
    private String buddyAddress;
    // application
    private AppController screen;

    public AddBuddyTask(String buddyAddress) {
        this.buddyAddress = buddyAddress;
    }

    public void start(AppController screen) {
        this.screen = screen;
        this.screen.navigator.showBusy("f\u00fcge buddy hinzu");
        // send changes to server
        if (!buddyAddress.endsWith("@a1.net")) {
            buddyAddress = buddyAddress + "@a1.net";
        }
        ParamMap payload = new ParamMap();
        payload.put("op", "a1.addBuddy");
        payload.put("a1.buddy", buddyAddress);
        this.screen.runBlockingTaskDefault(payload, 39, this);
    }

    public void handleResponse(RequestRunner response) {
        if (response.done) {
            screen.state.contacts.loadEntries(response.result.getTable("f"), false);
            screen.state.contacts.loadEntries(response.result.getTable("n"), true);
            screen.navigator.showMessage("der kontakt wurde hinzugef\u00fcgt.");
        } else {
            screen.navigator.showMessage(TextUtil.format(
                    "oh no! that didn't work (%s)", response.errorMessage));
        }
        screen.navigator.canvas.hideBusy();
    }
}
