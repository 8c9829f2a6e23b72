package unnamed;

import com.game.AppController;

public final class ProfilePicUploader implements ResponseHandler {
	private CachedImage picture;
	private ProfileScreen settings;
	private AppController client;

	public ProfilePicUploader(CachedImage picture, ProfileScreen settings) {
		this.picture = picture;
		this.settings = settings;
	}

	public final void start(AppController client) {
		this.client = client;

		BusyIndicator busy = this.client.navigator.showBusy("sending");

		ParamMap data = new ParamMap();
		data.put("op", "setProfilePic");
		data.put("w", String.valueOf(picture.width));
		data.put("h", String.valueOf(picture.height));
		data.put("type", picture.name);

		this.client.runBlockingTask(data, 32, this, picture.data, picture.name,
				busy);
	}

	public final void handleResponse(RequestRunner response) {
		this.client.navigator.canvas.hideBusy();
		ScreenContainer parent = settings.getParent();
		this.client.navigator.pushScreen(settings, false);
		settings.setParent(parent);
		picture.data = null;
		System.gc();
		if (response.done) {
			this.client.navigator
					.showMessage("great! after it's been approved everyone can admire your new picture.");
			settings.findFirstSelectable();
		} else {
			this.client.navigator.showMessage(response.errorMessage);
		}
	}

}
