/*
 * Sends a text under "c" as a blocking request, with a target key and an operation chosen by mode,
 * showing the busy screen meanwhile. handleResponse stores a successful send in the sent-messages
 * store when that store is loaded, or reports the error otherwise. It always hides the busy
 * screen.
 */
package unnamed;

import com.game.AppController;
import com.game.TimeFormat;

public final class MessageRequest implements ResponseHandler {
	private AppController app;
	
	private String target;
	private String message;
	private int mode;
	
	public MessageRequest(String target, String message, int mode) {
		this.target=target;
		this.message=message;
		this.mode=mode;
	}
	
	public final void send(AppController app) {
		this.app=app;
		
		app.navigator.showBusy("sending");
		ParamMap params=new ParamMap();
		params.put("c", message);
		
		// Modes 0 and 4 both send op "sM", mode 4 also sending "f"="1". Any other mode sends "c"
		// alone.
		switch (mode) {
		case 0:
			params.put("u", target);
			params.put("op", "sM");
			
			break;
			
		case 1:
			params.put("s", target);
			params.put("op", "aST");
			break;
		case 2:
			params.put("u", target);
			params.put("op", "aPC");
			break;
		case 3:
			params.put("u", target);
			params.put("op", "aUN");
			break;

		
		case 4:
			params.put("u", target);
			params.put("f", "1");
			params.put("op", "sM");
			break;
			
		default:
			break;
		}

		app.runBlockingTaskDefault(params, 27, this);
	}

	public final void handleResponse(RequestRunner response) {
		if(response.done) {
			if(app.state.sentMessages.isLoaded()) {
				// The local copy takes body and recipient from the request and its id from the
				// result's "i". Any exception while building or storing it is swallowed.
				try{
				Message m=new Message();
				m.body=(String)response.requestBody.get("c");
				m.senderName=(String)response.requestBody.get("u");
				m.setTimestamp(TimeFormat.getCurrentTime());
				m.messageId=String.valueOf(response.result.getInt("i"));

				app.state.sentMessages.messagesById.put(m.messageId, m);
				app.state.sentMessages.messageIds.addElement(m.messageId);
				}catch (Exception e){}
			}
		} else {
			app.navigator.showMessage(TextUtil.format("oh no! that didn't work (%s)", response.errorMessage));
		}
		app.navigator.canvas.hideBusy();
	}
}
