package unnamed;

import com.game.AppController;
import com.game.ScreenManager;

public final class ProfileLoadTask implements ResponseHandler {

	private String userName;
	private AppController app;

	public ProfileLoadTask(final String userName) {
		this.userName = userName;
	}

	public final void execute(AppController controller) {
		this.app = controller;
		this.app.navigator.showBusy("loading more about ".concat(this.userName));
		final ParamMap req = new ParamMap();
		req.put("op", "gM");
		req.put("u", this.userName);
		this.app.runBlockingTaskDefault(req, 6, this);
	}

	public final void handleResponse(RequestRunner response) {
		ScreenManager screen;
		if (response.done) {
			screen = this.app.navigator;
			String user = this.userName;
			ParamMap data = response.result.fields;
			String name = user;
			CommentsScreen comments = new CommentsScreen();
			comments.loadComments(name, data);
			screen.navigate(comments);
		} else {
			this.app.navigator.showMessage("error loading profile: "
					.concat(response.errorMessage));
		}
		screen = this.app.navigator;
		screen.canvas.hideBusy();
	}
}
