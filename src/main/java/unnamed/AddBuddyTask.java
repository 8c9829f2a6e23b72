/*
 * Adds a buddy on the server: start shows a busy indicator, normalizes the address and queues a
 * blocking request with this object as its handler. handleResponse later reloads both contact
 * tables or reports the error. start must run first, because it stores the controller that
 * handleResponse uses.
 */
package unnamed;

import com.game.AppController;

/**
 * Asynchronous worker that adds a buddy and prints the result.
 */

public final class AddBuddyTask implements ResponseHandler {
    // buddy address to add
    private String buddyAddress;
    // application
    private AppController app;

    public AddBuddyTask(String buddyAddress) {
        this.buddyAddress = buddyAddress;
    }

    public void start(AppController app) {
        this.app = app;
        this.app.navigator.showBusy("f\u00fcge buddy hinzu");
        // send changes to server
        if (!buddyAddress.endsWith("@a1.net")) {
            // The suffix is appended only when it is missing, so an address typed with it is not
            // doubled.
            buddyAddress = buddyAddress + "@a1.net";
        }
        ParamMap payload = new ParamMap();
        payload.put("op", "a1.addBuddy");
        payload.put("a1.buddy", buddyAddress);
        this.app.runBlockingTaskDefault(payload, 39, this);
    }

    public void handleResponse(RequestRunner response) {
        if (response.done) {
            app.state.contacts.loadEntries(response.result.getTable("f"), false);
            app.state.contacts.loadEntries(response.result.getTable("n"), true);
            app.navigator.showMessage("der kontakt wurde hinzugef\u00fcgt.");
        } else {
            app.navigator.showMessage(TextUtil.format(
                    "oh no! that didn't work (%s)", response.errorMessage));
        }
        // Reached on both branches, so the busy indicator shown in start is cleared either way.
        app.navigator.canvas.hideBusy();
    }
}
