/*
 * Shows the sticker list of one user; mode decides the title, the menu entries and what a
 * selection does. Modes 0 and 1 pick a sticker to stick on someone, 2 and 3 view a user's
 * stickers, and 4 lists popular ones. stickerView stays null until loadStickers runs, so
 * updateMenu and onFieldSelected depend on it having been called. The own-name comparison picks
 * the ad key and the extra menu entry in mode 2.
 */
package unnamed;

import com.game.AppController;

public final class UserStickersScreen extends ScreenContainer implements FieldListener {

	private StickerSectionList stickerView;
	private String user;
	private int mode;

	public UserStickersScreen(String user, int mode) {
		super("sticker from ".concat(user), "back", "minimize");
		final ImageCache images = ImageCache.getInstance();
		this.mode = mode;
		this.user = user;
		if (this.app.state.ownName.equals(this.user)) {
			title = "my stickers";
			adKey = "2131";
		} else {
			adKey = "2132";
		}
		showsAdBanner = true;
	}

	/**
	 * Modes 0 and 1 need "own" and "tpl" maps inside "s". The template under key "13" is put under
	 * key "0" of the own map, replacing any existing "0" entry, before the list is built.
	 */
	public final void loadStickers(final ParamMap responseData) {
		if (mode == 0)
			this.title = "stick which sticker on?";
		if (mode == 1)
			this.title = "stick which sticker on?";
		if (mode == 4)
			this.title = "popular stickers";

		if (mode == 0 || mode == 1) {
			ParamMap s = responseData.getMap("s");
			ParamMap own = s.getMap("own");
			ParamMap tpl = s.getMap("tpl");
			own.put("0", tpl.get("13"));
			stickerView = new StickerSectionList(own);
			addChild(stickerView, this);
		} else {
			stickerView = new StickerSectionList(responseData.getMap("s"));
			addChild(stickerView, this);
		}

	}

	/**
	 * Mode 3 shows the contact's friendly name, so the user must be present in contactsByName.
	 */
	public final void onEnter() {
		if (mode == 3) {
			String name = ((UserData) this.app.state.contacts.contactsByName.get(user)).friendlyName;
			this.title = "sticker from ".concat(name);
		}
	}
	
	/**
	 * Unlike the hub, the screen's own codes run before the container's key handling.
	 */
	public final void onAction(int key) {
		switch (key) {
		case 6:
			controller.minimize();
			break;
		case 7:
			controller.showParent(this);
			break;
		}
		this.handleKey(key);
	}

	/**
	 * With the ad banner focused, the menu is only "view" or empty. An empty sticker list always
	 * ends with an empty menu, whatever the mode.
	 */
	public final void updateMenu(StickerCarousel carousel) {
		if (controller.canvas.isAdBannerFocused()) {
			if ((controller.canvas.hasAdBanner())) {
				carousel.setItem(0, "view", (byte) 0);
				carousel.setCount(1);
				carousel.scrollTo(0);
			} else {
				carousel.setCount(0);
			}
			return;
		}
		if (mode == 0 || mode == 1) {
			if (stickerView.getSize() > 0) {
				carousel.setCount(2);
				carousel.setItem(0, "stick this sticker on", (byte) 1);
				carousel.setItem(1, "show sticker profile", (byte) 0);
			}
		}
		if (mode == 2 || mode == 3) {
			if (stickerView.getSize() > 0) {
				carousel.setCount(1);
				carousel.setItem(0, "show sticker profile", (byte) 0);
				if (mode == 2 && user.equals(AppController.getInstance().state.ownName)) {
					carousel.setItem(1, "stick sticker on...", (byte) 8);
					carousel.setCount(2);
				} else {
					carousel.scrollTo(0);
				}
			}
		}
		if (mode == 4) {
			if (stickerView.getSize() > 0) {
				carousel.setCount(1);
				carousel.setItem(0, "show sticker profile", (byte) 0);
				carousel.scrollTo(0);
			}
		}
		if (stickerView.getSize() == 0) {
			carousel.setCount(0);
		}
	}

	/**
	 * Opens dialog 144 with the focused sticker name, this screen's user and the given id.
	 */
	public final void sendTo(String id) {
		String stickerName = (String) stickerView.getValue();
		String[] msg = new String[]{stickerName, user, id};
		this.controller.showDialog(144, msg);
	}

	/**
	 * The action depends on the menu index, not on the row. Index 0 opens a message form in mode
	 * 0, dialog 143 in mode 1, and the sticker profile otherwise. Index 1 opens a recipient picker
	 * for one's own stickers in mode 2, reloads the user's stickers in mode 3, and in other modes
	 * such as 0 falls through to the sticker profile.
	 */
	public final void onFieldSelected(UiItem chosen) {
		if (stickerView.getSize() > 0) {
			// Image loads in progress are cancelled before leaving for another screen or dialog.
			app.cancelImageLoads();
			final String stickerName = (String) chosen.getValue();
			switch (controller.getMenuSelection()) {
			case 0:
				switch (mode) {
				case 0:
					controller.setCurrentDisplayable(new EditForm("optional message to recipient ", null, this, 4));
					break;
				case 1:
					String[] msg1 = new String[]{stickerName, user};
					this.controller.showDialog(143, msg1);
					break;
				default:
					StickerProfileLoader loader = new StickerProfileLoader(stickerName);
					loader.load(app);
					break;
				}
				break;
			case 1:
				if (mode == 2 && app.state.ownName.equals(user)) {
					RecipientPickerScreen rp = new RecipientPickerScreen(0);
					rp.stickerName = stickerName;
					controller.navigate(rp);
					return;
				}
				if (mode == 3) {
					StickerLoader sl = new StickerLoader(user, 1);
					sl.run(app);
					return;
				}
				StickerProfileLoader loader = new StickerProfileLoader(stickerName);
				loader.load(app);
				break;
			}
		}
	}
}
