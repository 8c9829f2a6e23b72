package unnamed;

import com.game.AppController;
import com.game.TimeFormat;

public final class MessageRequest implements ResponseHandler {
	private AppController app;
	
	private String target;
	private String message;
	private int action;
	
	public MessageRequest(String target, String message, int action) {
		this.target=target;
		this.message=message;
		this.action=action;
	}
	
	public final void send(AppController app) {
		this.app=app;
		
		app.navigator.showBusy("sending");
		ParamMap p=new ParamMap();
		p.put("c", message);
		
		switch (action) {
		case 0:
			p.put("u", target);
			p.put("op", "sM");
			
			break;
			
		case 1:
			p.put("s", target);
			p.put("op", "aST");
			break;
		case 2:
			p.put("u", target);
			p.put("op", "aPC");
			break;
		case 3:
			p.put("u", target);
			p.put("op", "aUN");
			break;

		
		case 4:
			p.put("u", target);
			p.put("f", "1");
			p.put("op", "sM");
			break;
			
		default:
			break;
		}

		app.runBlockingTaskDefault(p, 27, this);
	}

	public final void handleResponse(RequestRunner response) {
		if(response.done) {
			if(app.state.sentMessages.isLoaded()) {
				try{
				Message m=new Message();
				m.body=(String)response.requestBody.get("c");
				m.senderName=(String)response.requestBody.get("u");
				m.setTimestamp(TimeFormat.getCurrentTime());
				m.messageId=String.valueOf(response.result.getInt("i"));

				app.state.sentMessages.friendList.put(m.messageId, m);
				app.state.sentMessages.visitorList.addElement(m.messageId);
				}catch (Exception e){}
			}
		} else {
			app.navigator.showMessage(TextUtil.format("oh no! that didn't work (%s)", response.errorMessage));
		}
		app.navigator.canvas.hideBusy();
	}
}
