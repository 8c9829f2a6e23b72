/*
 * requests stickers with op "getStickers", picking the query parameters by mode, and shows a busy
 * text. On a response with a non-empty "s" table it fills and opens a UserStickersScreen.
 * Otherwise it shows a dialog or message that depends on the mode. run must come before
 * handleResponse because it sets app. handleResponse hides the busy indicator on every path.
 */
package unnamed;

import com.game.AppController;

import java.util.Hashtable;

public final class StickerLoader implements ResponseHandler {
	private AppController app;
	private String ownerName;

	/**
	 * 0 and 1 load the own stickers, 2 those of the given user, 3 those
	 * matching the given "bta" value.
	 */
	private int mode;

	public StickerLoader(String ownerName, int mode) {
		this.ownerName = ownerName;
		this.mode = mode;
	}

	public final void run(AppController app) {
		this.app = app;
		// the own-stickers text wins whenever ownerName equals the own name, even in modes 2 and
		// 3.
		if(this.app.state.ownName.equals(ownerName) || mode == 0 || mode == 1) {
			this.app.navigator.showBusy("loading my stickers");
		} else if(mode == 3) {
			// mode 3 shows the friendlyName of the contact stored under ownerName.
			this.app.navigator.showBusy("loading stickers of "
					.concat(((UserData)this.app.state.contacts.contactsByName.get(ownerName)).friendlyName));
		} else {
			this.app.navigator.showBusy("loading stickers of ".concat(ownerName));
		}

		ParamMap params = new ParamMap();

		params.put("op", "getStickers");

		// modes 0 and 1 send identical parameters; any mode outside 0 to 3 sends only "op".
		switch (mode) {
		case 0:
			params.put("u", this.app.state.ownName);
			params.put("tpl", "1");
			break;
		case 1:
			params.put("u", this.app.state.ownName);
			params.put("tpl", "1");
			break;
		case 2:
			params.put("u", ownerName);
			break;
		case 3:
			params.put("bta", ownerName);
			break;
		}
		this.app.runBlockingTaskDefault(params, 9, this);
	}

	public final void handleResponse(RequestRunner runner) {
		if (runner.done) {
			Hashtable stickers = runner.result.getTable("s");
			// a missing table and an empty table both count as no stickers.
			if (stickers != null && stickers.size() != 0) {
				try {

					ParamMap result = runner.result.fields;
					UserStickersScreen stickerScreen = new UserStickersScreen(this.ownerName, this.mode);
					stickerScreen.loadStickers(result);
					this.app.navigator.navigate(stickerScreen);

				} catch (Exception e) {
					e.printStackTrace();
					this.app.navigator.showMessage("unexpected server response");
				}
			} else {
				// no stickers loaded
				switch (mode) {
				case 0:
				case 1:
					this.app.navigator.showDialog(111, null);
					break;
				case 2:
					this.app.navigator.showMessage("there's nothing here yet.");
					break;
				case 3:
					this.app.navigator.showDialog(142,
							ownerName);
					break;
				}
			}
		} else {
			this.app.navigator
					.showMessage("error while loading sticker: "
							.concat(runner.errorMessage));
		}
		app.navigator.canvas.hideBusy();
	}
}
