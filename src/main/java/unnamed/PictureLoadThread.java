package unnamed;

final class PictureLoadThread extends Thread
{
	private final CreateStickerForm task;


	PictureLoadThread(CreateStickerForm stickerForm) 
	{
		this.task = stickerForm;
	}

	public final void run() 
	{	
		// open screen
		this.task.controller.showBusy("loading");
		PicturePickerScreen picker = new PicturePickerScreen(this.task);
		boolean displayPicturePicker;

		try {
			displayPicturePicker = picker.findFirstSelectable();
		} catch (Exception exi) {  
			this.task.app.navigator.showMessage("error:" + exi.toString());
			this.task.controller.canvas.hideBusy();
			return;
		}
		if (!this.task.app.navigator.canvas.busy) return;
		
		if (displayPicturePicker) {
			this.task.controller.navigate(picker);		
			this.task.controller.canvas.hideBusy();
			return;
		}
			
		this.task.controller.canvas.hideBusy();
		this.task.controller.showMessage(" there are no pictures stored on your phone");
	}
}
