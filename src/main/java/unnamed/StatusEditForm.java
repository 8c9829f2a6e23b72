/*
 * Lets the user edit the tagline from the app state, up to 140 characters, and choose whether to
 * post it on twitter. Accept hands both values to a TaglineUpdater started on the shared
 * AppController; any other command shows tab 1 instead.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.game.AppController;

public final class StatusEditForm extends Form implements CommandListener
{
	private TextField input;

	private ChoiceGroup twitter;

	private Command acceptCommand;

	private Command backCommand;

	public StatusEditForm()
	{
		super("what i'm doing");

		input = new TextField("what i'm doing:",
				AppController.getInstance().state.tagline, 140, TextField.ANY);
		twitter = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
		twitter.append("post on twitter", null);

		append(input);
		append(twitter);

		acceptCommand = new Command("accept", Command.OK, 0);
		backCommand = new Command("back", Command.BACK, 0);
		addCommand(acceptCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == acceptCommand)
		{
			// The choice group has only one entry, index 0, so isSelected(0) is the state of the
			// twitter box.
			new TaglineUpdater(input.getString(), twitter.isSelected(0))
					.start(AppController.getInstance());
		}
		else
		{
			AppController.getInstance().navigator.showTab(1);
		}
	}
}
