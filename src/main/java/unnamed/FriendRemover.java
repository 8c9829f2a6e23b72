/*
 * Removes a friend on the server and mirrors the change locally: execute shows a busy indicator
 * and sends a removeFriend request with the name, and handleResponse either reports the error or
 * drops the contact and confirms, hiding the busy indicator in both cases.
 */
package unnamed;

import com.game.AppController;

public final class FriendRemover implements ResponseHandler
{
	private AppController app;

	private String friendName;

	public FriendRemover(String friendName)
	{
		this.friendName = friendName;
	}

	public void execute(AppController app)
	{
		// Stored for handleResponse, so execute must run first.
		this.app = app;

		app.navigator.showBusy("removing friend");

		ParamMap params = new ParamMap();
		params.put("u", friendName);
		params.put("op", "removeFriend");

		app.runBlockingTaskDefault(params, 4, this);
	}

	public void handleResponse(RequestRunner response)
	{
		if (!response.done)
		{
			app.navigator.showMessage(TextUtil.format(
					"oh no! that didn't work (%s)", response.errorMessage));
		}
		else
		{
			UserData friend;

			if ((friend = (UserData) app.state.contacts.contactsByName.get(friendName)) != null)
			{
				app.state.contacts.removeEntry(friend);
			}

			app.navigator.showMessage(TextUtil.format(
					"you're not befriended with %s anymore.", friendName));
		}
		app.navigator.canvas.hideBusy();
	}
}
