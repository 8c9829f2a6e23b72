package unnamed;

import com.game.AppController;

public final class StickerLoader2 implements ResponseHandler {

	private String stickerId;
	private AppController session;
	
	public StickerLoader2(String stickerId) {
		this.stickerId = stickerId;
	}

	public final void load(AppController session) {
		this.session = session;
		
		session.navigator.openScreen("loading sticker " + this.stickerId);
		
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

				sticker.height = runner.result.getString("h");
				sticker.width = runner.result.optString("w");
				sticker.id = runner.requestBody.optString("s");
				sticker.url = runner.result.getString("u");
				sticker.description = runner.result.getString("d");
				sticker.image = runner.result.getString("i").trim();
				sticker.status = runner.result.getLong("st");
				sticker.price = Byte.parseByte(runner.result.getString("p"));
				sticker.available = runner.result.getString("y").equals("1");
				sticker.animated = runner.result.getString("am").equals("1");
				
				StickerScreen screen = new StickerScreen();
				screen.setSticker(sticker);
				session.navigator.navigate(screen);
			} catch (Exception error) {
				session.navigator.showMessage("unknown server return [#3D].");
			}
		} else {
			this.session.navigator.showMessage("error loading sticker: ".concat(runner.errorMessage));
		}

		session.navigator.canvas.redraw();
	}
	
}
