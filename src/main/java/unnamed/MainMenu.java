/*
 * Search screen listing a search entry and, when the stored credential "av" equals "1", an extra
 * buddy entry; otherwise the skyline image fills the background. Selecting an entry opens tab 15
 * or screen code 17.
 */
package unnamed;

import com.game.CredentialStore;

public final class MainMenu extends ScreenContainer implements FieldListener
{
	private ListRow searchItem;

	private ListRow addBuddyItem;

	public MainMenu()
	{
		super("search", "back", "minimize");
		hasMenu = false;
		hasSubtitleBar = true;

		searchItem = new ListRow((byte) 1, "search", "for people and stickers",
				ImageCache.getInstance().getSymbol((byte) 18));
		searchItem.backgroundColor = 0x00ffffff;

		addBuddyItem = new ListRow((byte) 2, "A1 buddy hinzufügen", null,
				ImageCache.getInstance().getExtService((byte) 1));
		addBuddyItem.backgroundColor = 0x00e6e6e6;

		addChild(searchItem, this);

		CredentialStore credStore = CredentialStore.getInstance();

		// get("av") must not return null, or equals throws a NullPointerException.
		if (credStore.get("av").equals("1"))
		{
			addChild(addBuddyItem, this);
		}
		else
		{
			background = ImageCache.getInstance().getSkylineImage();
		}
	}

	public void onFieldSelected(UiItem item)
	{
		if (item == searchItem)
		{
			controller.showTab(15);
			return;
		}

		if (item == addBuddyItem)
		{
			controller.showScreenByCode(17);
			return;
		}
	}

	public void updateMenu(StickerCarousel carousel)
	{}

	public void onAction(int evt)
	{
		switch (evt)
		{
		case 6:
			controller.minimize();
			break;
		case 7:
			controller.showParent(this);
			break;
		}
		// Events 6 and 7 are still forwarded to handleKey after being handled.
		handleKey(evt);
	}
}
