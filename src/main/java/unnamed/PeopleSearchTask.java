package unnamed;

import com.game.AppController;

/**
 * this task handles the search of aki users.
 * 
 */
public final class PeopleSearchTask implements ResponseHandler {
	private AppController app;
	private String searchTerm;

	/**
	 * constructor.
	 * @param searchTerm the search term by which people should be found.
	 */
	public PeopleSearchTask(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public final void run(AppController app) {
		this.app = app;
		this.app.navigator.showBusy("searching people");
		ParamMap params = new ParamMap();
		params.put("op", "getPeople");
		params.put("s", searchTerm);
		this.app.runBlockingTaskDefault(params, 35, this);
	}

	/**
	 * Process an incoming response from backend.
	 */
	public final void handleResponse(RequestRunner runner) {
		if (runner.done) {
			// Any exception from onSearchResult is reported as "no matches", whatever its cause.
			try {
			this.app.navigator.searchForm.onSearchResult(runner.result.fields, 0);
			} catch (Exception e){
				app.navigator.showMessage("unfortunately no people matching your search term were found.");
			}
		} else {
			this.app.navigator.showMessage("error loading messages: "
					.concat(runner.errorMessage));
		}
		// Runs on every path, so the busy indicator is always hidden.
		app.navigator.canvas.hideBusy();
	}
}
