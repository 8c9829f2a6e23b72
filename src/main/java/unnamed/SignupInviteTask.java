/*
 * Sends a signup invitation built from the btid, email, event and telnr params, with a busy
 * indicator shown while the request runs. When it finishes, it shows a success message or the
 * error text and hides the indicator.
 */
package unnamed;

import com.game.AppController;

public final class SignupInviteTask
implements ResponseHandler {
   
    private ParamMap params;
    private AppController app;
    

    public SignupInviteTask(ParamMap params) {
        this.params = params;
    }
        
    public final void start(AppController app) {
        this.app = app;

        this.app.navigator.showBusy("sending invitation");

        ParamMap requestData = new ParamMap();
        requestData.put("op", "signupInvite");

        // Outgoing keys are bta, e, i and f; handleResponse reads e, f and i back from requestBody
        // to fill the success message.
        requestData.put("bta", params.get("btid"));
        requestData.put("e", params.get("email"));
        requestData.put("i", params.get("event"));
        requestData.put("f", params.get("telnr"));

        app.runBlockingTaskDefault(requestData, 15, this);
    }
    
    public final void handleResponse(RequestRunner request) {      
        if (request.done) {
            this.app.navigator.showMessage(
                    TextUtil.format("profile:\n %s\nhas been created successfully and an email has been sent.", (String) request.requestBody.get("e"))
                    +
                    "\n" +
                    "  " + request.requestBody.get("f") + "\n" +
                    "  " + request.requestBody.get("i"));
            // After a success message, navigation continues to tab 6; a failure leaves the current
            // tab.
            this.app.navigator.showTab(6);
        } else {
            this.app.navigator.showMessage("error inviting: ".concat(request.errorMessage));
        }

        // Runs after either branch, so the indicator never stays up.
        this.app.navigator.canvas.hideBusy();
    }

}
