/*
 * Sends an ignore request for one username. A failed request shows its error message, and the busy
 * indicator is hidden in either case.
 */
package unnamed;

import com.game.AppController;

public final class IgnoreUserRequest implements ResponseHandler {
	private String username;
	private AppController client;

	public IgnoreUserRequest(String username) {
		this.username = username;
	}

	public final void start(AppController client) {
		this.client = client;

		ParamMap data = new ParamMap();
		data.put("u", this.username);
		data.put("op", "ignore");
		client.runBlockingTaskDefault(data, 0, this);
	}

	public final void handleResponse(RequestRunner response) {
		if (!response.done) {
			this.client.navigator.showMessage(TextUtil.format(
					"oh no! that didn't work (%s)", response.errorMessage));
		}
		// Runs on success and failure alike.
		this.client.navigator.canvas.hideBusy();
	}
}
