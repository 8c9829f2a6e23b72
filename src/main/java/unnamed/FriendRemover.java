package unnamed;

import com.game.AppController;
import com.game.ScreenManager;

public final class FriendRemover implements ResponseHandler
{
	private AppController client;

	private String friendName;

	public FriendRemover(String friendName)
	{
		this.friendName = friendName;
	}

	public void execute(AppController clientMidlet)
	{
		this.client = clientMidlet;

		client.navigator.showBusy("removing friend");

		ParamMap params = new ParamMap();
		params.put("u", friendName);
		params.put("op", "removeFriend");

		client.runBlockingTaskDefault(params, 4, this);
	}

	public void handleResponse(RequestRunner response)
	{
		RequestRunner received = response;

		if (!response.done)
		{
			client.navigator.showMessage(TextUtil.format(
					"oh no! that didn't work (%s)", response.errorMessage));
		}
		else
		{
			UserData friend;

			if ((friend = (UserData) client.state.contacts.contactsByName.get(friendName)) != null)
			{
				client.state.contacts.removeEntry(friend);
			}

			client.navigator.showMessage(TextUtil.format(
					"you're not befriended with %s anymore.", friendName));
		}
		ScreenManager screens;
		(screens = client.navigator).canvas.hideBusy();
	}
}
