/*
 * Fetches one message folder from the server and shows it on its tab. start shows a busy indicator
 * and sends the folder's operation through the controller's blocking task runner, which calls
 * handleResponse with the outcome. The reply table "m" loads either the read or the sent message
 * list, and the busy indicator is hidden in every case.
 */
package unnamed;

import com.game.AppController;

public final class MessageLoader implements ResponseHandler {

    private AppController app;
    /**
     * 0 selects sent messages and 1 selects read messages.
     */
    private int folder=0;

    public MessageLoader(int whichBox){
        folder=whichBox;
    }

    public final void start(AppController c){

        app=c;

        app.navigator.showBusy("loading messages");

        ParamMap args=new ParamMap();

        switch(folder){

            // For a folder value other than 0 or 1, no "op" is set and the request is sent without
            // one.
            case 0:
                args.put("op","getSentMessages");
                break;

            case 1:
                args.put("op","getReadMessages");
                break;

            default:
                break;

        }

        // The AppController is stored before this call because handleResponse relies on it.
        app.runBlockingTaskDefault(args,8,this);
    }

    public final void handleResponse(RequestRunner response){

        boolean wellFormed=false;
        String error="";

        if (response.done) {
            try {

                // Folder 1 fills the read list and opens tab 8. Any other value, including 0,
                // fills the sent list and opens tab 9.
                switch(folder){

                    case 1:
                        app.state.readMessages.loadEntries(response.result.getTable("m"));
                        app.navigator.showTab(8);
                        break;

                    default:
                        app.state.sentMessages.loadEntries(response.result.getTable("m"));
                        app.navigator.showTab(9);
                        break;

                }

                wellFormed=true;

            }catch(Exception e){
                wellFormed=false;
            }
        }

        if(!wellFormed){
            // The error text is set only for a request that did not complete. A completed reply
            // that failed to parse shows the message with nothing appended.
            if(!response.done) error=response.errorMessage;
            app.navigator.showMessage("[D3] error loading messages: ".concat(error));
        }

        app.navigator.canvas.hideBusy();

    }
}
