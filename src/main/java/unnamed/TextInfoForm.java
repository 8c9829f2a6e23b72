/*
 * Shows a read-only body text in a native form with a single back command that returns to the
 * given parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import com.game.AppController;

public final class TextInfoForm extends Form implements CommandListener
{
	private final AppController client;

	private StringItem bodyItem;

	private Command backCommand;

	private ScreenContainer parent;

	public TextInfoForm(String title, String body, ScreenContainer container)
	{
		super(title);
		parent = container;
		client = AppController.getInstance();

		bodyItem = new StringItem("", body);
		append(bodyItem);

		backCommand = new Command("back", Command.BACK, 0);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		// Only the back command is handled; any other command leaves the form shown.
		if (command == backCommand)
		{
			client.navigator.navigate(parent);
		}
	}
}
