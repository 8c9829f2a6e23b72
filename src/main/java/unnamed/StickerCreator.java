package unnamed;

import com.game.AppController;

//Sticker creator
public final class StickerCreator implements ResponseHandler
{
	public StickerCreator(final Sticker sticker, final byte category,
			final boolean allowMassMessages, final CachedImage attachedPicture)
	{
		this.sticker = sticker;
		this.availability = category;
		this.allowMassMessages = allowMassMessages;
		this.image = attachedPicture;
	}

	public final void start(final AppController app)
	{
		this.client = app;

		this.progress = this.client.navigator.showBusy("sending");
		if (image == null || image.data == null || image.name == null)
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
			if (resp.retryCount == 126)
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
				params.put("type", String.valueOf(this.image.name));
				if (allowMassMessages)
				{
					params.put("allowMassMessages", "1");
				}
				else
				{
					params.put("allowMassMessages", "0");
				}
				this.client.runBlockingTask(params,
						125, this, this.image.data, this.image.name, this.progress);
			}
			else
			{
				this.client.state.stickerCount++;
				this.client.navigator.canvas.hideBusy();
				// converting category
				final Sticker nsticker = this.sticker;
				switch (this.availability)
				{
					case 0:
						nsticker.availability = 3;
						break;

					case 4:
						nsticker.availability = 0;
						break;

					case 1:
						nsticker.availability = 2;
						break;

					case 3:
						nsticker.availability = 1;
						break;

					case 2:
						nsticker.availability = 4;
						break;
				}
				nsticker.wearerCount = 1;
				final StickerScreen s = new StickerScreen();
				s.setSticker(nsticker);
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
