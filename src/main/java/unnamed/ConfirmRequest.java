package unnamed;

/**
 * Helper class to deal with confirmations of requests, such as friend
 * invites and sticker requests.
 **/
public final class ConfirmRequest implements ResponseHandler {

    /** The application controller. */
    private com.game.AppController app;
    /** Type of request to confirm. */
    private int op;
    /** Context attributes. */
    private ParamMap params;
    /** Screen that requested the confirmation. */
    private ScreenContainer screen = null;

    /** Creates a new <tt>ConfirmRequest</tt> command.
     *
     * @param op     operation to perform
     * @param params parameters map
     * @param screen requesting screen, may be null
     **/
    public ConfirmRequest(int op, ParamMap params, ScreenContainer screen) {
        // The op value selects the request: 0 confirms a friend, 1 accepts a sticker request with
        // a category, 2 accepts a sticker request. params must hold "msg" as a Message, and also
        // "cat" when op is 1.
        this.op = op;
        this.params = params;
        this.screen = screen;
    }

    /** Sends the confirmation to the server.
     *
     * @see ParamMap
     **/
    public final void execute(com.game.AppController app) {
        // Kept so that handleResponse, which runs later, can reach the navigator and state. Any
        // other op value sends nothing and shows no busy indicator.
        this.app = app;

        // perform operation.
        switch (this.op) {

            case 0: { // confirm friend
                // show loading indicator
                app.navigator.showBusy("confirming");

                // get friend info from params
                Message msg = (Message) params.get("msg");

                // send confirmation request
                ParamMap cmds = new ParamMap();
                cmds.put("op", "confirmFriend");
                cmds.put("u", msg.senderName);
                // The request types 16, 17 and 18 are what handleResponse switches on. Change them
                // together with the cases there.
                this.app.runBlockingTaskDefault(cmds, 16, this);
                break;
            }

            case 1: { // accept sticker request with category
                // show loading indicator
                app.navigator.showBusy("confirming");

                // get sticker request info from parameters
                Message msg = (Message) params.get("msg");
                String category = params.getString("cat");

                // send confirmation request
                ParamMap cmds = new ParamMap();
                cmds.put("op", "stickerReqOp");
                cmds.put("u", msg.senderName);
                cmds.put("z", category);
                cmds.put("o", "accs");
                // A missing sticker name is sent as the literal text "null" rather than omitting
                // the key.
                cmds.put("s", (msg.stickerName != null ? msg.stickerName : "null"));
                this.app.runBlockingTaskDefault(cmds, 17, this);
                break;
            }

            case 2: { // accept sticker request
                // show loading indicator
                app.navigator.showBusy("confirming");

                // get sticker request info from parameters
                Message msg = (Message) params.get("msg");

                // send confirmation request
                ParamMap cmds = new ParamMap();
                cmds.put("op", "stickerReqOp");
                cmds.put("o", "accr");
                cmds.put("u", msg.senderName);
                cmds.put("s", (msg.stickerName != null ? msg.stickerName : "null"));
                this.app.runBlockingTaskDefault(cmds, 18, this);
                break;
            }
        }
    }

    /** Receives a response asynchronously.
     *
     * @param response via response
     **/
    public final void handleResponse(RequestRunner response) {
        // check return status
        if (response.done) {
            // Any exception raised while applying the result is swallowed. The busy indicator
            // below is still hidden.
            try {
                // clear screen transition status
                this.app.navigator.screenActive = false;
                // if completed successfully, take action
                switch (response.requestType) {

                    case 16: {
                        UserData user = new UserData();
                        user.nickname = response.result.getString("u");
                        user.stickometer = response.result.getString("s");
                        user.kind = 1;
                        user.isFriend = true;
                        // The status is wrapped in single quotes, so an "h" of hi is shown as
                        // 'hi'.
                        user.statusText = "'".concat(response.result.getString("h")).concat("'");
                        // An "i" of "0" maps to onlineState 1, and any other value maps to 0.
                        user.onlineState = response.result.getString("i").equals("0") ? (byte) 1 : (byte) 0;

                        // insert into friend list
                        app.state.contacts.addEntry(user);

                        app.navigator.
                                showMessage(TextUtil.format("you are now friends with %s.",
                                        user.nickname));
                        break;
                    }

                    // The sticker name in the message is taken from the sent request body, not
                    // from the server result.
                    case 17: {
                        app.state.stickerCount++;
                        app.navigator.
                                showMessage("you are now a wearer of '".concat
                                        (String.valueOf(
                                        response.requestBody.get("s"))).concat("'."));
                        // The screen may be null. Only a requesting StickerScreen has its sticker
                        // marked as owned.
                        if (this.screen != null) {
                            if (this.screen instanceof StickerScreen) {
                                ((StickerScreen) this.screen).getSticker().owned = true;
                            }
                        }
                        break;
                    }

                    case 18: {
                        app.navigator.
                                showMessage("sticker request confirmed");
                        break;
                    }
                }

            } catch (Exception ignored) {
            }
        } else {
            // The busy indicator is hidden below on this path too.
            app.navigator.
                    showMessage(TextUtil.format("oh no! that didn't work (%s)", 
                    response.errorMessage));
        }

        // refresh display.
        this.app.navigator.canvas.hideBusy();
    }
}
