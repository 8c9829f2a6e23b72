/*
 * Creates a sticker in two requests: start checks that a picture with data and type is attached
 * and asks whether the name exists (type 126). If the name is free, handleResponse sends
 * createSticker with the sticker's fields and uploads the image (type 125). The second reply
 * increases the sticker count, converts the availability and opens a StickerScreen for the new
 * sticker.
 */
package unnamed;

import com.game.AppController;

//Sticker creator
public final class StickerCreator implements ResponseHandler
{
	public StickerCreator(final Sticker sticker, final byte availability,
			final boolean allowMassMessages, final CachedImage attachedPicture)
	{
		this.sticker = sticker;
		this.availability = availability;
		this.allowMassMessages = allowMassMessages;
		this.image = attachedPicture;
	}

	public final void start(final AppController app)
	{
		this.client = app;

		// Kept so that the upload request below can be given the same indicator.
		this.progress = this.client.navigator.showBusy("sending");
		// Without image bytes and a content type there is nothing to upload, so the flow stops
		// before any request.
		if (image == null || image.data == null || image.contentType == null)
		{
			this.client.navigator.canvas.hideBusy();
			this.client.navigator
					.showMessage("error: server could not execute this action [#133]");
			return;
		}
		final ParamMap params = new ParamMap();
		params.put("op", "stickerExists");
		params.put("name", this.sticker.name);
		this.client.runBlockingTaskDefault(params, 126, this);
	}

	public final void handleResponse(final RequestRunner resp)
	{
		if (resp.done)
		{
			// The request type tells the two stages apart; any other successful reply is the
			// create reply.
			if (resp.requestType == 126)
			{

				final ParamMap result = resp.result.fields;
				final String exists = result.getString("exists");
				if (exists.equals("1"))
				{
					this.client.navigator
							.showMessage("the chosen sticker's name is already being used.");
					this.client.navigator.canvas.hideBusy();
					return;
				}
				final ParamMap params = new ParamMap();
				params.put("op", "createSticker");
				params.put("name", this.sticker.name);
				params.put("tagLine", this.sticker.tagLine);
				params.put("longDescription", this.sticker.description);
				params.put("category", String.valueOf(this.sticker.category));
				params.put("availability", String.valueOf(this.availability));
				params.put("w", String.valueOf(this.image.width));
				params.put("h", String.valueOf(this.image.height));
				params.put("type", String.valueOf(this.image.contentType));
				if (allowMassMessages)
				{
					params.put("allowMassMessages", "1");
				}
				else
				{
					params.put("allowMassMessages", "0");
				}
				this.client.runBlockingTask(params,
						125, this, this.image.data, this.image.contentType, this.progress);
			}
			else
			{
				this.client.state.stickerCount++;
				this.client.navigator.canvas.hideBusy();
				// converting category
				switch (this.availability)
				{
					case 0:
						this.sticker.availability = 3;
						break;

					case 4:
						this.sticker.availability = 0;
						break;

					case 1:
						this.sticker.availability = 2;
						break;

					case 3:
						this.sticker.availability = 1;
						break;

					case 2:
						this.sticker.availability = 4;
						break;
				}
				this.sticker.wearerCount = 1;
				final StickerScreen s = new StickerScreen();
				s.setSticker(this.sticker);
				// The parent is read from the current screen before navigating and set again
				// afterwards, so the new screen's parent stays previous whatever navigate assigns.
				final ScreenContainer previous = this.client.navigator.currentScreen.getParent();
				s.setParent(previous);
				this.client.navigator.navigate(s);
				s.setParent(previous);
			}
		}
		else
		{
			this.client.navigator.canvas.hideBusy();
			this.client.navigator.showMessage(resp.errorMessage);
		}
	}

	private AppController client;
	private Sticker sticker;
	private byte availability;
	private boolean allowMassMessages;
	private CachedImage image;
	private BusyIndicator progress;
}
