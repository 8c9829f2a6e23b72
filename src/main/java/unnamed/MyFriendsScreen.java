/*
 * Shows the user's friends as two lists, online and offline, backed by the shared contacts in the
 * app state, and builds a context menu for the focused friend. updateMenu fills the carousel
 * entries and onFieldSelected acts on the chosen index, so both must agree on positions. The lists
 * are created in onEnter and refreshed while painting when the contacts have changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.game.AppController;

public final class MyFriendsScreen extends ScreenContainer implements FieldListener
{
	private ObjectList onlineList;

	private ObjectList offlineList;

	/**
	 * Time the lists were last filled, compared with the contacts' last update in paintBody.
	 */
	private long lastRefresh = 0;

	public MyFriendsScreen()
	{
		super("my friends", "back", "minimize");
		showsAdBanner = true;
		super.adKey = "2123";
	}

	public void onEnter()
	{
		onlineList = new ProfileRowList(this, "friends online");
		offlineList = new ProfileRowList(this, "friends offline");
		onlineList.setItems(app.state.contacts.onlineList, app.state.contacts.contactsByName);
		offlineList
				.setItems(app.state.contacts.offlineList, app.state.contacts.contactsByName);
		lastRefresh = System.currentTimeMillis();

		addChild(onlineList, this);
		addChild(offlineList, this);
	}

	public void onAction(int evt)
	{
		// handleKey runs before events 6 and 7 are acted on.
		handleKey(evt);

		switch (evt)
		{
		case 6:
			controller.minimize();
			return;
		case 7:
			controller.showParent(this);
			break;
		}
	}

	public void paintBody(Graphics g)
	{
		// Lists are rebuilt only when contacts changed after the last fill; paintBody assumes
		// onEnter already created them.
		if (lastRefresh < app.state.contacts.getLastUpdate())
		{
			onlineList.setItems(app.state.contacts.onlineList,
					app.state.contacts.contactsByName);
			offlineList.setItems(app.state.contacts.offlineList,
					app.state.contacts.contactsByName);
			lastRefresh = System.currentTimeMillis();
		}

		paint(g);
	}

	public void updateMenu(StickerCarousel carousel)
	{
		// When the ad banner has focus the menu offers only "view", or nothing if no banner is
		// present.
		if (controller.canvas.isAdBannerFocused())
		{
			if (controller.canvas.hasAdBanner())
			{
				carousel.setItem(0, "view", (byte) 0);
				carousel.setCount(1);
				carousel.scrollTo(0);
			}
			else
			{
				carousel.setCount(0);
			}

			return;
		}

		UserData selected = null;
		if (getFocusedChild() == onlineList)
			selected = (UserData) onlineList.getValue();
		if (getFocusedChild() == offlineList)
			selected = (UserData) offlineList.getValue();

		if (selected != null)
		{
			carousel.setItem(0, TextUtil.format("send message to %s",
					selected.nickname), (byte) 5);

			// Without capability 2 the menu shrinks to two entries, so index 1 means end
			// friendship; onFieldSelected matches this by showing dialog 3 for index 1 in that
			// case, as it does for index 3.
			if (app.hasCapability(selected.nickname, 2))
			{
				carousel.setItem(1, "profile of ".concat(selected.nickname),
						(byte) 7);
				carousel.setItem(2, TextUtil.format(
						"stick a sticker on %s", selected.nickname),
						(byte) 8);
				carousel.setItem(3, "end friendship with "
						.concat(selected.nickname).concat(" "), (byte) 23);
				carousel.setCount(4);
			}
			else
			{
				carousel.setItem(1, "end friendship with "
						.concat(selected.nickname).concat(" "), (byte) 23);
				carousel.setCount(2);
			}

			return;
		}

		carousel.setCount(0);
	}

	public void onFieldSelected(UiItem field)
	{
		UserData selected = null;
		// Pending image loads are cancelled before acting, even when nothing is selected.
		AppController.getInstance().cancelImageLoads();
		if (field == onlineList)
			selected = (UserData) onlineList.getValue();
		if (field == offlineList)
			selected = (UserData) offlineList.getValue();

		if (selected == null)
			return;

		switch (controller.getMenuSelection())
		{
		case 0:
			controller.showComposer(selected.nickname, this, null, 0);
			break;
		case 1:
			if (app.hasCapability(selected.nickname, 2))
			{
				new ProfileLoader(selected.nickname).start(app);
			}
			else
			{
				controller.showDialog(3, selected.nickname);
			}

			break;
		case 2:
			new StickerLoader(selected.nickname, 0).run(app);
			break;
		case 3:
			controller.showDialog(3, selected.nickname);
			break;
		}
	}
}
