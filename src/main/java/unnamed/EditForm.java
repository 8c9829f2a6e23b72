/*
 * Builds a native MIDP form that edits one value, choosing the field type from an integer mode,
 * and routes the accepted input according to that mode. Modes 1, 2, 3, 6, 7, 8 and 9 write the
 * text back through the TextInputItem callback, modes 4 and 5 hand it to the parent screen, and
 * mode 10 writes a formatted date. Nearly every command path ends by navigating back to the
 * parent.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.game.AppController;
import com.game.ScreenManager;
import com.game.TimeFormat;

public final class EditForm extends Form implements CommandListener
{
	private TextField input;

	private TextField confirmInput;

	private DateField date;

	private Command acceptCommand;

	private Command backCommand;

	private ScreenContainer parent;

	private TextInputItem callback;

	private int mode;

	private final ScreenManager controller = AppController.getInstance().navigator;

	public EditForm(String title, TextInputItem item, ScreenContainer caller,
			int m)
	{
		super("edit");

		parent = caller;
		mode = m;
		callback = item;

		// Modes 4 and 5 start empty instead of from callback.getText() and allow up to 1000
		// characters; modes 3, 8 and 9 share one plain 50-character field.
		switch (mode)
		{
		case 1:
			input = new TextField(title, callback.getText(), 120,
					TextField.EMAILADDR);
			break;
		case 2:
			input = new TextField(title, callback.getText(), 40,
					TextField.PHONENUMBER);
			break;
		case 3:
		case 8:
		case 9:
			input = new TextField(title, callback.getText(), 50,
					TextField.ANY);
			break;
		case 4:
			input = new TextField(title, null, 1000, TextField.ANY);
			break;
		case 5:
			input = new TextField(title, null, 1000, TextField.ANY);
			break;
		case 6:
			input = new TextField(title, callback.getText(), 50,
					TextField.PASSWORD);
			break;
		case 7:
			// Mode 7 adds a second password field with the same starting text, which commandAction
			// compares with the first before accepting.
			confirmInput = new TextField("confirm:", callback.getText(), 50,
					TextField.PASSWORD);
			input = new TextField(title, callback.getText(), 50,
					TextField.PASSWORD);
			break;
		case 10:
			date = new DateField(title, DateField.DATE);
			break;
		default:
			break;
		}
		// Mode 10 shows only the date field, so date stays null in every other mode.
		if (mode == 10)
		{
			append(date);
		}
		else
		{
			append(input);
		}

		if (mode == 7)
			append(confirmInput);

		acceptCommand = new Command("accept", Command.OK, 0);
		backCommand = new Command("back", Command.BACK, 0);
		addCommand(acceptCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == acceptCommand && (mode == 3 || mode == 1 || mode == 2))
		{
			callback.setValue(input.getString());
		}
		else if (command == acceptCommand && mode == 4)
		{
			// The parent must be a UserStickersScreen here, and a RecipientPickerScreen in mode 5,
			// or the cast throws ClassCastException.
			controller.navigate(parent);
			UserStickersScreen scr = (UserStickersScreen) parent;
			scr.sendTo(input.getString());
		}
		else if (command == acceptCommand && mode == 5)
		{
			controller.navigate(parent);
			RecipientPickerScreen scr = (RecipientPickerScreen) parent;
			scr.sendSticker(input.getString());
		}
		else if (command == acceptCommand && mode == 6)
		{
			callback.setValue(input.getString());
		}
		else if (command == acceptCommand && mode == 7)
		{
			// On an empty or mismatched pair both fields are cleared and the method returns early,
			// so the form stays open for another try.
			if (input == null || confirmInput == null || input.getString().equals("")
					|| confirmInput.getString().equals("")
					|| !input.getString().equals(confirmInput.getString()))
			{
				input.setString(null);
				confirmInput.setString(null);

				return;
			}
			else
			{
				callback.setValue(input.getString());
			}
		}
		else if (command == acceptCommand && mode == 8)
		{
			callback.setValue(input.getString());
			// Mode 8 also stores the text as the shared event code in the application state.
			AppController.getInstance().state.eventCode = input.getString();
		}
		else if (command == acceptCommand && mode == 9)
		{
			// Mode 9 needs at least three characters before a city lookup starts; shorter input
			// only shows a message, and the form still closes below.
			if (input.getString().length() > 2)
			{
				callback.setValue(input.getString());
				new CityLookupTask(input.getString())
						.execute(AppController.getInstance());
			}
			else
			{
				controller.showMessage("input is too short");
			}
		}
		else if (command == acceptCommand && mode == 10)
		{
			Date picked = date.getDate();

			// A null or zero date leaves the value unchanged; otherwise a picked instant t is
			// formatted as t + 9,000,000 ms.
			if (picked != null)
			{
				long t = picked.getTime();

				if (t != 0)
				{
					// shift the picked time by 2.5 hours
					t += 9000 * 1000;
					callback.setValue(TimeFormat.formatDate(t));
				}
			}
		}

		controller.navigate(parent);
	}
}
