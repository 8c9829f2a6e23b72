package unnamed;

final class PhonePictureScanner extends Thread
{

	PhonePictureScanner(final PhotoSourceScreen screen)
	{
		this.screen = screen;
	}

	public final void run()
	{
		final PicturePickerScreen picker = new PicturePickerScreen(
				this.screen.getListener());
		final boolean found;
		try
		{
			found = picker.findFirstSelectable();
		}
		catch (Exception ex)
		{
			this.screen.getApp().navigator.showMessage(
					"error:" + ex.toString());
			this.screen.getDisplayForError().busyLayer.hide();
			return;
		}
		if (found)
		{
			this.screen.getDisplayForCapture().setPicker(picker);
			this.screen.getDisplayForFetch().showDialog(119, null);
		}
		else
		{
			this.screen.getDisplayForPhoto().showMessage(
					" there are no pictures stored on your phone");
		}
		this.screen.getDisplayForMessage().busyLayer.hide();
	}

	private final PhotoSourceScreen screen;
}
