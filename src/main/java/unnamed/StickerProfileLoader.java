/*
 * Fetches one sticker's details from the server and opens it on a sticker screen. load shows a
 * busy indicator and sends a "getSticker" request with the sticker id. handleResponse copies the
 * reply fields into a new Sticker. load must run first because it stores the session that
 * handleResponse uses.
 */
package unnamed;

import com.game.AppController;

public final class StickerProfileLoader implements ResponseHandler {

	private String stickerId;
	private AppController session;
	
	public StickerProfileLoader(String stickerId) {
		this.stickerId = stickerId;
	}

	public final void load(AppController session) {
		this.session = session;
		
		session.navigator.showBusy("loading sticker " + this.stickerId);
		
		ParamMap params = new ParamMap();

		params.put("op", "getSticker");
		params.put("s", stickerId);

		session.runBlockingTaskDefault(params, 7, this);
	}

	@Override
	public final void handleResponse(RequestRunner runner) {
		if (runner.done) {
			try {
				Sticker sticker = new Sticker();

				sticker.tagLine = runner.result.getString("h");
				sticker.wearerCount = runner.result.getInt("w");
				// Name and id come from the sent request's "s" value rather than from the reply.
				sticker.name = sticker.id = runner.requestBody.getString("s");
				sticker.publisher = runner.result.getString("u");
				sticker.description = runner.result.getString("d");
				sticker.createdDate = runner.result.getString("i").trim();
				sticker.status = runner.result.getInt("st");
				sticker.availability = Byte.parseByte(runner.result.getString("p"));
				sticker.owned = runner.result.getString("y").equals("1");
				sticker.bulletinsAllowed = runner.result.getString("am").equals("1");
				sticker.bulletins = runner.result.getTable("b");
				
				StickerScreen screen = new StickerScreen();
				screen.setSticker(sticker);
				session.navigator.navigate(screen);
			} catch (Exception error) {
				session.navigator.showMessage("unknown server return [#3D].");
			}
		} else {
			this.session.navigator.showMessage("error loading sticker: ".concat(runner.errorMessage));
		}

		// The busy indicator is hidden on every path: success, malformed reply or request error.
		session.navigator.canvas.hideBusy();
	}
	
}
