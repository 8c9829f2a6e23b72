/*
 * Fetches a user's profile comments and opens them on a new screen. execute shows a busy indicator
 * and sends a "gM" request carrying the name; handleResponse receives the finished request.
 * execute must run first because it stores the controller that handleResponse uses.
 */
package unnamed;

import com.game.AppController;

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
		if (response.done) {
			ParamMap data = response.result.fields;
			CommentsScreen comments = new CommentsScreen();
			comments.loadComments(this.userName, data);
			this.app.navigator.navigate(comments);
		} else {
			this.app.navigator.showMessage("error loading profile: "
					.concat(response.errorMessage));
		}
		// Cleared in both outcomes, after the new screen or the error message.
		this.app.navigator.canvas.hideBusy();
	}
}
