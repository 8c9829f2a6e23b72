/*
 * runs on its own thread while a busy indicator shows, and scans for pictures with a
 * PicturePickerScreen bound to the owning profile screen. An exception shows its text and stops.
 * When pictures are found it navigates to the picker; otherwise it shows a message.
 */
package unnamed;

// loads the pictures stored on the phone in a background thread
final class PictureLoader extends Thread {
	private final ProfileScreen owner;

	PictureLoader(ProfileScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.controller.showBusy("loading");
		PicturePickerScreen picker = new PicturePickerScreen(this.owner);
		boolean hasPictures = false;

		try {
			hasPictures = picker.findPictures();
		} catch (Exception e) {
			this.owner.app.navigator.showMessage(new StringBuffer().append("error:").append(e.toString()).toString());
			// the busy indicator is hidden before returning, since the code below is skipped.
			this.owner.controller.canvas.hideBusy();
            return;
		}

		if (hasPictures) {
			this.owner.controller.navigate(picker);
			this.owner.controller.canvas.hideBusy();
		} else {
			this.owner.controller.canvas.hideBusy();
			this.owner.controller.showMessage(" there are no pictures stored on your phone");
		}
	}
}
