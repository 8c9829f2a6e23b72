/*
 * A full-screen text editor that sends a message, bulletin, comment, memo or friend-request note
 * to targetName as a MessageRequest. The constructor picks the title and command labels from mode.
 * configure must then supply the screen manager, the screen to return to and an optional suffix,
 * because commandAction uses all three. After sending, commandAction picks where to navigate from
 * the type of the return screen and of its parent.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.game.AppController;
import com.game.ScreenManager;

public final class MessageComposer extends TextBox implements CommandListener
{
	private int mode;
	private Command sendCommand;
	private Command backCommand;
	private ScreenManager controller;
	private String targetName;
	private String text;
	private ScreenContainer returnScreen;
	private String suffix;

	public MessageComposer(String targetName, int mode)
	{
		// Starts with an empty title and text, holds up to 1000 characters and allows any input.
		super("", "", 1000, TextField.ANY);
		this.mode = 0;
		this.mode = mode;
		this.targetName = targetName;
		sendCommand = new Command("send", Command.SCREEN, 0);
		backCommand = new Command("back", Command.BACK, 0);

		switch(mode)
		{
			case 4: //message sent along with a friend request
				setTitle("message to " + targetName + " (optional)");
				sendCommand = new Command("befriend", Command.SCREEN, 0);
				backCommand = new Command("cancel", Command.BACK, 0);
				break;

			case 0:
				setTitle("message to ".concat(targetName));
				break;

			case 1:
				setTitle("bulletin to ".concat(targetName));
				break;

			case 2:
				setTitle("comment about ".concat(targetName));
				break;

			case 3:
				setTitle("memo about ".concat(targetName));
				break;
		}

		addCommand(sendCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		text = getString();
		// Blank or whitespace-only text is not sent, and the composer stays open. Mode 4 is the
		// exception, where the note is optional and an empty one is still sent.
		if(command == sendCommand && (!text.trim().equals("") || mode == 4))
		{
			if(suffix != null)
				text = text.concat(suffix);

			new MessageRequest(targetName, text, mode).send(AppController.getInstance());
			controller.canvas.setCallback(this);

			// When the return screen sits inside a message list screen, navigation goes to that
			// parent instead of the return screen.
			if(returnScreen.getParent() instanceof ReadMessagesScreen || returnScreen.getParent() instanceof MessagesScreen)
				controller.navigate(returnScreen.getParent());
			else if(returnScreen instanceof CommentsScreen)
			{
				// A new comment is added to the on-screen list with the user's own name, so the
				// list shows it right away, and the screen is refreshed.
				if(mode == 2)
				{
					((CommentsScreen) returnScreen).commentList.addComment(AppController.getInstance().state.ownName, text);
					controller.navigate(returnScreen);

					controller.refresh();
					return;
				}

			}
			else if(!(returnScreen instanceof CommentsScreen))
				controller.navigate(returnScreen);
		}
		else if(command == backCommand)
			controller.navigate(returnScreen);
	}

	public final void configure(ScreenManager controller, ScreenContainer returnScreen, String suffix)
	{
		this.suffix = suffix;
		this.returnScreen = returnScreen;
		this.controller = controller;
	}
}
