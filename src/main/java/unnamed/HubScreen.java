/*
 * Builds the hub menu screen and routes a selection to the rest of the app. The constructor
 * creates eleven list rows with placeholder subtitles and adds them with the screen as their
 * listener. onEnter rewrites the titles and subtitles from the shared app state: counts of
 * contacts, unread mail, new events, ranking and tagline. paintBody calls onEnter before every
 * paint, so the rows follow state changes without any explicit refresh. onAction handles softkey
 * codes, and onFieldSelected maps the chosen row to a screen, a tab, a screen code or a loader
 * through the controller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.game.CredentialStore;

public final class HubScreen extends ScreenContainer implements FieldListener {
	private ListRow akiWorldItem, helpItem, whatDoingItem, peopleItem, stickersItem, friendsItem, settingsItem, mailItem,
			searchItem, weekItem, profileItem;

	/**
	 * On screen the rows follow the addChild order below, not the order they are built in. In that
	 * order the grey 0xE6E6E6 background falls on every second row, starting with the second one:
	 * whatDoing plain, akiWorld grey, mail plain, people grey, and so on down to help, which is
	 * plain.
	 */
	public HubScreen() {
		super("my hub", "quit", "minimize");
		final ImageCache images = ImageCache.getInstance();
		hasMenu = false;
		hasSubtitleBar = true;

		akiWorldItem = new ListRow((byte) 1, "aki world", "0 new events", images.getSymbol((byte) 11));
		akiWorldItem.backgroundColor = 0xE6E6E6;

		whatDoingItem = new ListRow((byte) 1, "what i'm doing", images.getSymbol((byte) 9));
		mailItem = new ListRow((byte) 1, "aki mail", "0 new", images.getSymbol((byte) 1));

		peopleItem = new ListRow((byte) 1, TextUtil.format("people around you (%s)", "0"), TextUtil.format("%s nearby and in the area",
				"0"), images.getSymbol((byte) 6));
		peopleItem.backgroundColor = 0xE6E6E6;

		friendsItem = new ListRow((byte) 1, "my friends", "0 online", images.getSymbol((byte) 4));
		stickersItem = new ListRow((byte) 1, "stickers", "view and create", images.getSymbol((byte) 7));
		stickersItem.backgroundColor = 0xE6E6E6;

		weekItem = new ListRow((byte) 1, "aki of the week", "your ranking...", images.getSymbol((byte) 13));
		String searchSubtitle = null;
		// The result of the "av" lookup is dereferenced straight away, so the store is expected to
		// hold a non-null value for that key. A value of exactly "1" selects the longer search
		// subtitle.
		if (CredentialStore.getInstance().get("av").equals("1")) {
			searchSubtitle = "people, A1 buddies and stickers";
		} else {
			searchSubtitle = "people and stickers";
		}
		searchItem = new ListRow((byte) 1, "search", searchSubtitle, images.getSymbol((byte) 18));
		searchItem.backgroundColor = 0xE6E6E6;

		profileItem = new ListRow((byte) 1, "my profile", "view and edit", images.getSymbol((byte) 9));

		settingsItem = new ListRow((byte) 2, "settings", images.getSymbol((byte) 0));
		settingsItem.backgroundColor = 0xE6E6E6;
		helpItem = new ListRow((byte) 2, "help and about aka-aki", images.getSymbol((byte) 5));
		this.addChild(whatDoingItem, this);
		this.addChild(akiWorldItem, this);
		this.addChild(mailItem, this);
		this.addChild(peopleItem, this);
		this.addChild(friendsItem, this);
		this.addChild(stickersItem, this);
		this.addChild(weekItem, this);
		this.addChild(searchItem, this);
		this.addChild(profileItem, this);
		this.addChild(settingsItem, this);
		this.addChild(helpItem, this);
		this.resetFocus();
		showsAdBanner = true;
		adKey = "2118";
	}

	/**
	 * Worked example: active 2, recent 1, city 3, region 4 gives nearby 3 and around 10. The
	 * people row then shows "people around you (10)" over "3 nearby and in the area".
	 */
	public final void onEnter() {
		whatDoingItem.subtitle = this.app.state.tagline;
		mailItem.subtitle = this.app.state.unreadCount + " new";
		weekItem.subtitle = new StringBuffer().append("your ranking: ").append(this.app.state.ranking).toString();

		int peopleNearby = app.state.contacts.activeList.size() + app.state.contacts.recentList.size();
		int peopleAround = peopleNearby + app.state.contacts.cityList.size() + app.state.contacts.regionList.size();
		peopleItem.title = TextUtil.format("people around you (%s)", String.valueOf(peopleAround));
		peopleItem.subtitle = TextUtil.format("%s nearby and in the area", String.valueOf(peopleNearby));
		friendsItem.subtitle = String.valueOf(this.app.state.contacts.onlineList.size()).concat(" online");
		String searchSubtitle = null;
		if (CredentialStore.getInstance().get("av").equals("1")) {
			searchSubtitle = "people, A1 buddies and stickers";
		} else {
			searchSubtitle = "people and stickers";
		}
		searchItem.subtitle = searchSubtitle;

		// An empty tagline is shown as a single space instead of an empty subtitle.
		if (app.state.tagline.equals("")) {
			whatDoingItem.subtitle = " ";
		} else {
			whatDoingItem.subtitle = app.state.tagline;
		}

		// Only a count of exactly 1 gets the singular text; 0 gives "0 new events" and 3 gives "3
		// new events".
		if (this.app.state.newEventCount == 1) {
			akiWorldItem.subtitle = "1 new event";
		} else {
			akiWorldItem.subtitle = String.valueOf(this.app.state.newEventCount).concat(" new events");
		}
	}

	/**
	 * Every repaint rebuilds all row texts and reads the contact list sizes again before the
	 * container draws.
	 */
	public final void paintBody(final Graphics g) {
		this.onEnter(); // recalculate text
		paint(g);
	}

	public final void updateMenu(StickerCarousel carousel) {

	}

	/**
	 * The key first goes to the container's own handling, then codes 7 and 6 open dialog 1 or
	 * minimize the app. Any other code gets only the container handling.
	 */
	public final void onAction(int action) {
		this.handleKey(action);
		switch (action) {
		case 7:
			controller.showDialog(1, null);
			break;
		case 6:
			controller.minimize();
			break;
		}
	}

	/**
	 * A null selection opens the same dialog as action code 7. The world row is tested on its own;
	 * it matches none of the later tests, so only its navigation runs.
	 */
	public final void onFieldSelected(final UiItem chosen) {
		if (chosen == null) {
			controller.showDialog(1, null);
			return;
		} else if (chosen == akiWorldItem) {
			controller.navigate(new WorldScreen());
		}
		if (chosen == profileItem) {
			this.controller.showScreenByCode(16);
		} else if (chosen == weekItem) {
			AkiOfWeekLoader loader = new AkiOfWeekLoader();
			loader.run(app);
		} else if (chosen == stickersItem) {
			controller.navigate(new StickersForm());
		} else if (chosen == searchItem) {
			controller.showScreenByCode(14);
		} else if (chosen == whatDoingItem) {
			controller.setCurrentDisplayable(new StatusEditForm());
		} else if (chosen == mailItem) {
			controller.showTab(2);
		} else if (chosen == peopleItem) {
			// If switching to tab 6 throws, the exception is swallowed after a garbage-collection
			// request, and the hub stays current.
			try {
				controller.showTab(6);

		} catch (Exception e) {
			System.gc();
		}
		} else if (chosen == friendsItem) {
			controller.showTab(5);
		} else if (chosen == helpItem) {
			controller.showScreenByCode(10);
		} else if (chosen == settingsItem) {
			controller.showScreenByCode(11);
		}
	}
}
