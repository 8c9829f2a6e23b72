/*
 * Uploads a new profile picture with its width, height and content type, then returns to the
 * profile screen and reports the outcome. start hands the bytes to runBlockingTask, and the result
 * is handled in handleResponse.
 */
package unnamed;

import com.game.AppController;

public final class ProfilePicUploader implements ResponseHandler {
	private CachedImage picture;
	private ProfileScreen profileScreen;
	private AppController client;

	public ProfilePicUploader(CachedImage picture, ProfileScreen profileScreen) {
		this.picture = picture;
		this.profileScreen = profileScreen;
	}

	public final void start(AppController client) {
		this.client = client;

		BusyIndicator busy = this.client.navigator.showBusy("sending");

		ParamMap data = new ParamMap();
		data.put("op", "setProfilePic");
		data.put("w", String.valueOf(picture.width));
		data.put("h", String.valueOf(picture.height));
		data.put("type", picture.contentType);

		this.client.runBlockingTask(data, 32, this, picture.data, picture.contentType,
				busy);
	}

	public final void handleResponse(RequestRunner response) {
		this.client.navigator.canvas.hideBusy();
		// The parent is saved before pushScreen and restored after it, so the profile screen keeps
		// its original parent.
		ScreenContainer parent = profileScreen.getParent();
		this.client.navigator.pushScreen(profileScreen, false);
		profileScreen.setParent(parent);
		// The image bytes are released whether or not the upload worked.
		picture.data = null;
		System.gc();
		if (response.done) {
			this.client.navigator
					.showMessage("great! after it's been approved everyone can admire your new picture.");
			profileScreen.reloadHeader();
		} else {
			this.client.navigator.showMessage(response.errorMessage);
		}
	}

}
