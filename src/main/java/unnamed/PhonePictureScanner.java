/*
 * Background thread that builds a picture picker for the screen's listener and searches the phone
 * for pictures. It then shows the picker with a dialog, a no-pictures message or an error message,
 * and hides the busy indicator on each of these paths.
 */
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
			found = picker.findPictures();
		}
		catch (Exception ex)
		{
			this.screen.app.navigator.showMessage(
					"error:" + ex.toString());
			this.screen.controller.canvas.hideBusy();
			return;
		}
		if (found)
		{
			this.screen.controller.navigate(picker);
			this.screen.controller.showDialog(119, null);
		}
		else
		{
			this.screen.controller.showMessage(
					" there are no pictures stored on your phone");
		}
		this.screen.controller.canvas.hideBusy();
	}

	private final PhotoSourceScreen screen;
}
