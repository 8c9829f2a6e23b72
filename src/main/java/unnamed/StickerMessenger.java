/*
 * Sends message and sticker requests and handles all their replies in one handler. Only a
 * successful sticker request (type 123) gets a confirmation, any failure shows the formatted
 * error, and the busy indicator is hidden after every reply.
 */
package unnamed;

import com.game.AppController;

//Action messages
public final class StickerMessenger implements ResponseHandler
{
	public StickerMessenger(final AppController client)
	{
		this.client = client;
	}

	public final void handleResponse(final RequestRunner resp)
	{
		if (resp.done)
		{
			switch (resp.requestType)
			{
				case 123:
					this.client.navigator.showMessage("sticker request has been send");
					break;
			}
		}
		else
		{
			// Also covers markAsRead and markAsDeleted, which never show a busy indicator
			// themselves.
			this.client.navigator.showMessage(TextUtil.format(
					"oh no! that didn't work (%s)", resp.errorMessage));
		}
		this.client.navigator.canvas.hideBusy();
	}

	public final void markAsRead(final String messageId)
	{
		
		final ParamMap params = new ParamMap();
		params.put("m", messageId);
		params.put("op", "markAsRead");
		// Request type 0 gets no success message, only an error message on failure.
		this.client.runBlockingTaskDefault(params, 0, this);
		
	}
	
	public final void markAsDeleted(final Message msg)
	{
		
		final ParamMap params = new ParamMap();
		params.put("op", "markAsDeleted");
		params.put("m", msg.messageId);
		this.client.runBlockingTaskDefault(params, 0, this);
		
	}
	
	/**
	 * Element 0 is the sticker and element 1 the recipient; this variant sends the recipient under
	 * bta, while sendStickerToUser sends it under u.
	 */
	public final void sendStickerToBuddy(final String[] stickerAndRecipient)
	{
		this.client.navigator.showBusy("sticking sticker on");

		final ParamMap params = new ParamMap();
		params.put("op", "reqSendSticker");
		params.put("o", "stk");
		params.put("bta", stickerAndRecipient[1]);
		params.put("s", stickerAndRecipient[0]);
		this.client.runBlockingTaskDefault(params, 19, this);
	}
	
	public final void sendStickerToUser(final String[] stickerAndRecipient)
	{
		this.client.navigator.showBusy("sticking sticker on");
		final ParamMap params = new ParamMap();
		params.put("op", "reqSendSticker");
		params.put("o", "snd");
		params.put("u", stickerAndRecipient[1]);
		params.put("s", stickerAndRecipient[0]);
		this.client.runBlockingTaskDefault(params, 20, this);
	}

	/**
	 * Uses the same reqSendSticker operation as the send methods, told apart by o=req and the
	 * absence of a recipient.
	 */
	public final void requestSticker(final String stickerName)
	{
		this.client.navigator.showBusy("request sticker");
		final ParamMap params = new ParamMap();
		params.put("op", "reqSendSticker");
		params.put("s", stickerName);
		params.put("o", "req");
		this.client.runBlockingTaskDefault(params, 123, this);
	}

	private AppController client;

}
