package unnamed;

import com.game.AppController;

/**
 * this class loads the aki of the week.
 * 
 */
public final class AkiOfWeekLoader implements ResponseHandler {
	 private AppController app;

	 
	 /**
	  * starts the loading process.
	  * @param app ref to the appcontroller.
	  */
	public final void run(AppController app) {
		 // The controller is kept so handleResponse, which runs after the request completes, can
		 // navigate and hide the busy indicator.
		 this.app = app;
		 app.navigator.showBusy("loading aki of the week");
		 ParamMap params=new ParamMap();
		 params.put("op","getAOW");
		 app.runBlockingTaskDefault( params, 31, this);
	}

	public final void handleResponse(RequestRunner runner) {
		if (runner.done) {
				
				app.navigator.navigate(new WeekWinnerScreen(runner.result.fields));

		} else {
            this.app.navigator.showMessage(TextUtil.format("oh no! that didn't work (%s)", runner.errorMessage));
		}
        // Runs on both success and failure, so the busy indicator never stays up.
        app.navigator.canvas.hideBusy();
	}
}
