package unnamed;

/** Task that saves a user's profile data.
 *
 * @see ParamMap
 **/
public final class ProfileSaveTask implements ResponseHandler {

    /** The application controller. */
    private com.game.AppController app;
    /** Profile to be saved. */
    private ProfileData profile;
    /** Whether or not to navigate on success. */
    private boolean navigateOnSuccess;
    /** Location to save with profile. */
    private Contact location;

    /** Creates a new <tt>ProfileSaveTask</tt> for a user's info. */
    public ProfileSaveTask(ProfileData profile, Contact location,
            boolean navigateOnSuccess) {
        // location may be null.
        this.profile = profile;
        this.location = location;
        this.navigateOnSuccess = navigateOnSuccess;
    }

    /** Executes a save to a user's account.
     * 
     **/
    public final void execute(com.game.AppController app) {
        // set delegate
        this.app = app;
        // show loading indicator
        this.app.navigator.
                        showBusy("saving profile data");
        // send data
        ParamMap params = new ParamMap();
        // The profile fields are sent as given, with no checks on empty or null values.
        params.put("op", "setUInfo");
        params.put("sn", profile.firstName);
        params.put("ln", profile.lastName);
        params.put("db", profile.birthDate);
        params.put("email", profile.email);
        params.put("ld", profile.district);
        // Without a location, the "c" and "r" keys are left out entirely.
        if (this.location != null) {
            // set location if available
            params.put("c", this.location.label);
            params.put("r", this.location.detail);
        }
        // set gender
        if (profile.sex == 1) {
            // A sex of 1 sends "m" and 2 sends "f". Any other value, including 0, sends "n".
            params.put("g", "m");
        } else if (profile.sex == 2) {
            params.put("g", "f");
        } else {
            params.put("g", "n");
        }
        // set sexuality
        if (profile.orientation == 1) {
            params.put("s", "he"); // 'hetero'
        } else if (profile.orientation == 2) {
            params.put("s", "ho"); // 'homo'
        } else if (profile.orientation == 3) {
            params.put("s", "bi"); // 'bi'
        } else {
            params.put("s", "n"); // 'n/a'
        }
        // Request type 3101. The busy indicator is hidden in handleResponse on both outcomes.
        this.app.runBlockingTaskDefault(params, 3101, this);
    }

    /** Receives a response asynchronously.
     *
     * @param response via response
     **/
    public final void handleResponse(RequestRunner response) {
        if (!response.done) {
            this.app.navigator.
                            showMessage(TextUtil.format(
                    "oh no! that didn't work (%s)", response.errorMessage));
        } else {
            // When navigateOnSuccess is true, dialog 116 is shown with this task. Otherwise the
            // app switches to tab 1.
            if (navigateOnSuccess) {
                this.app.navigator.
                        showDialog(116, this);
            } else {
                // show initial screen
                this.app.navigator.
                                showTab(1);
            }
        }

        // refresh display.
        this.app.navigator.canvas.hideBusy();
    }
}
