/*
 * Screen listing interesting people, with a last row to load more. The menu depends on focus: on
 * the more row it offers reload; elsewhere it offers three actions for the user selected in
 * people. onFieldSelected carries those out by menu position.
 */
package unnamed;

public final class InterestingPeopleForm extends ScreenContainer implements
		FieldListener {
	/**
	 * This is dereferenced whenever focus is not on moreItem, so it must be set before the menu is
	 * built.
	 */
	public FriendList people;

	private ListRow moreItem;

	public InterestingPeopleForm() {
		super("interesting people", "back", "minimize");
	}

	public final void onEnter() {
		moreItem = new ListRow((byte) 0);
		moreItem.title = "even more interesting people";
		addChild(moreItem, this);
	}

	public final void onAction(int type) {
		handleKey(type);
		switch (type) {
		case 7:
			this.controller.showParent(this);
			break;

		case 6:
			this.controller.minimize();
			break;
		}
	}

	public final void updateMenu(StickerCarousel menu) {
		if (getFocusedChild() == moreItem) {
			menu.setItem(0, "reload", (byte) 37);
			menu.setCount(1);
			menu.scrollTo(0);
		} else {

			String username = (String) people.getValue();
			if (username != null) {
				menu.setItem(0, TextUtil.format("send message to %s", username),
						(byte) 5);
				menu.setItem(1, "profile of " + username, (byte) 7);
				menu.setItem(2, TextUtil.format(" befriend with %s", username),
						(byte) 9);
				menu.setCount(3);
			} else {
				menu.setCount(0);
			}
		}
	}

	public final void onFieldSelected(UiItem itemView) {
		this.app.cancelImageLoads();
		if (itemView == moreItem) {
			new InterestingPeopleLoader().start(this.app);
		} else {
			String username = (String) people.getValue();
			// Selections 0, 1 and 2 match the menu positions set in updateMenu: message, profile,
			// and a composer opened in mode 4 for befriending.
			switch (this.controller.getMenuSelection()) {
			case 0:
				this.controller.showComposer(username, this, null, 0);
				break;

			case 1:
				new ProfileLoader(username).start(this.app);
				break;

			case 2:
				this.controller.showComposer(username, this, null, 4);
				break;
			}
		}
	}
}
