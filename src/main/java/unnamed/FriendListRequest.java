/*
 * Loads one of three user lists from the server and opens a screen for it. execute keeps the
 * controller, shows a busy message and builds a getFriends request whose extra key depends on
 * listType (u, bta or s, each set to userName). It then hands itself to runBlockingTaskDefault as
 * the handler. handleResponse reads the returned fields and opens a FriendsScreen or
 * EncountersScreen, or shows a message when the result is empty or failed.
 */
package unnamed;

import com.game.AppController;

public final class FriendListRequest implements ResponseHandler
{
	private AppController app;
	private String userName;
	/**
	 * Any value other than 0, 1 or 2 shows no busy text and sends only the op parameter; a
	 * non-empty reply then opens no screen.
	 */
	private int listType;

	public FriendListRequest(String userName, int listType)
	{
		app = null;
		this.userName = userName;
		this.listType = listType;
	}

	public final void execute(AppController app)
	{
		this.app = app;
		ParamMap params = new ParamMap();
		params.put("op", "getFriends");
		switch(listType)
		{
		default:
			break;

		case 0: //friends of a user
			app.navigator.showBusy((new StringBuffer()).append("loading friends of ").append(userName).toString());
			params.put("u", userName);
			break;

		case 1: //encounters
			// For encounters, userName must be a key in contactsByName; the busy text shows that
			// contact's friendly name rather than the key.
			app.navigator.showBusy((new StringBuffer()).append("loading encounters of ").append(((UserData) app.state.contacts.contactsByName.get(userName)).friendlyName).toString());
			params.put("bta", userName);
			break;

		case 2: //wearers of a sticker
			app.navigator.showBusy((new StringBuffer()).append("loading wearers of ").append(userName).toString());
			params.put("s", userName);
			break;
		}
		app.runBlockingTaskDefault(params, 13, this);
	}

	public final void handleResponse(RequestRunner response)
	{
		try
		{
			if(response.done)
			{
				// A missing result or an empty field map counts as an empty list, not as an error.
				if(response.result == null || response.result.fields == null || response.result.fields.size() == 0)
				{
					app.navigator.canvas.hideBusy();
					app.navigator.showMessage("there's nothing here yet.");
					return;
				}

				switch(listType)
				{
				default:
					break;

				case 0:
				{
					FriendsScreen list = new FriendsScreen(userName);
					list.title = "friends of ".concat(userName);
					list.populate(response.result.fields);
					app.navigator.navigate(list);
					break;
				}

				case 1:
					// Encounters need a non-empty m or e map; the empty-list message appears only
					// when both are absent or empty.
					if(response.result.fields.get("m") == null || ((ParamMap) response.result.fields.get("m")).size() <= 0)
					{
						if(response.result.fields.get("e") == null || ((ParamMap) response.result.fields.get("e")).size() <= 0)
						{
							app.navigator.canvas.hideBusy();
							app.navigator.showMessage("there's nothing here yet.");
							return;
						}
					}

					app.navigator.navigate(new EncountersScreen(((UserData) AppController.getInstance().state.contacts.contactsByName.get(userName)), response.result.fields));
					break;

				case 2:
				{
					FriendsScreen wearers = new FriendsScreen(userName);
					wearers.title = "wearers of ".concat(userName);
					wearers.populate(response.result.fields);
					// populate runs first; after it the two sections of the wearers screen are
					// retitled and the ad banner flag is cleared.
					wearers.sharedList.setTitle("my friends", false);
					wearers.friendList.setTitle("other wearers", false);
					wearers.hideAdBanner(false);
					app.navigator.navigate(wearers);
					break;
				}
				}
			}
			else
				app.navigator.showMessage("error loading list: ".concat(response.errorMessage));
		}
		catch(Exception e)
		{
			app.navigator.showMessage("error loading list: ".concat(response.errorMessage));
		}
		// Reached after every branch that didn't return early, including both error paths; the
		// early returns hide the busy indicator themselves.
		app.navigator.canvas.hideBusy();     
	}
}
