/*
 * Runs the picture search on its own thread behind a busy indicator, then opens the picker if
 * pictures were found or reports that there are none.
 */
package unnamed;

final class PictureLoadThread extends Thread
{
	private final CreateStickerForm form;


	PictureLoadThread(CreateStickerForm stickerForm) 
	{
		this.form = stickerForm;
	}

	public final void run() 
	{	
		// open screen
		this.form.controller.showBusy("loading");
		PicturePickerScreen picker = new PicturePickerScreen(this.form);
		boolean displayPicturePicker;

		try {
			displayPicturePicker = picker.findPictures();
		} catch (Exception exi) {  
			this.form.app.navigator.showMessage("error:" + exi.toString());
			this.form.controller.canvas.hideBusy();
			return;
		}
		// If the busy indicator was dismissed in the meantime, the result is dropped silently.
		if (!this.form.app.navigator.canvas.busy) return;
		
		if (displayPicturePicker) {
			this.form.controller.navigate(picker);		
			this.form.controller.canvas.hideBusy();
			return;
		}
			
		this.form.controller.canvas.hideBusy();
		this.form.controller.showMessage(" there are no pictures stored on your phone");
	}
}
