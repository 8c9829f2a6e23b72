/*
 * Fetches the first 25 status updates of a given type and shows them in a ContactMenu titled by
 * that type, or shows a message when the list is empty or the request fails.
 */
package unnamed;

import com.game.AppController;

// Status updates
public final class StatusUpdateLoader implements ResponseHandler
{//Constructor

	public StatusUpdateLoader(final String updateType)
	{
		this.updateType = updateType;
	}

	public final void start(final AppController app)
	{
		this.client = app;
		this.client.navigator.showBusy("loading");
		final ParamMap params = new ParamMap();
		params.put("op", "getStatusUpdates");
		params.put("type", this.updateType);
		// Always the first page of 25 entries.
		params.put("offset", "0");
		params.put("number", "25");
		this.client.runBlockingTaskDefault(params, 127, this);
	}

	public final void handleResponse(final RequestRunner resp)
	{
		if (resp.done)
		{
			final ParamMap updates = resp.result.fields.getMap("updates");
			// Busy is hidden before the early return, because the shared hideBusy at the end is
			// skipped.
			if (updates.size() == 0)
			{
				this.client.navigator.canvas.hideBusy();
				this.client.navigator
						.showMessage("there's nothing here yet.");
				return;
			}

			ContactMenu menu;
			// Any type other than byFriends or onlyMyOwn gets the everyone title.
			if (this.updateType.equals("byFriends"))
			{
				menu = new ContactMenu("by my friends");
			}
			else if (this.updateType.equals("onlyMyOwn"))
			{
				menu = new ContactMenu("by me");
			}
			else
			{
				menu = new ContactMenu("by everyone");
			}
			// Stores the updates and their StickerList on the menu before adding the list as a
			// child.
			menu.addChild(menu.updateList = new StickerList(menu.updates = updates),
					menu);

			menu.resetFocus();
			this.client.navigator.navigate(menu);
		}
		else
		{
			this.client.navigator.showMessage("error loading list: "
					.concat(resp.errorMessage));
		}
		this.client.navigator.canvas.hideBusy();
	}

	private AppController client;
	private String updateType;
}
