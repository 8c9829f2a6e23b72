/*
 * Deletes the sticker shown on a StickerScreen. The id is read once at construction, and execute
 * sends a "delete" request while a busy message shows. handleResponse changes local state only
 * when the request reports success.
 */
package unnamed;

import com.game.AppController;

public final class StickerDeleteTask implements ResponseHandler {

  private AppController app;
  
  private StickerScreen screen;
  
  private String stickerId;

  public StickerDeleteTask(StickerScreen screen) {
    this.screen = screen;
    this.stickerId = this.screen.getSticker().id;
  }

  public final void execute(final AppController controller) {
    this.app = controller;
    this.app.navigator.showBusy(TextUtil.format("throwing away '%s' ...", this.stickerId));
    ParamMap req = new ParamMap();
    req.put("op", "stickerReqOp");
    req.put("o", "delete");
    req.put("s", this.stickerId);
    this.app.runBlockingTaskDefault(req, 0, this);
  }

  public final void handleResponse(final RequestRunner response) {
    // The busy indicator is cleared before either the success or the error message is shown.
    this.app.navigator.canvas.hideBusy();
    if (response.done) { 
      // Local state follows the deletion: the sticker is marked not owned and the app's sticker
      // count drops by one.
      this.screen.getSticker().owned = false;  
      this.app.state.stickerCount--;
      this.app.navigator.showMessage(TextUtil.format("'%s' was removed from yours stickers", this.stickerId));
    } else {
      this.app.navigator.showMessage(response.errorMessage);
    }
  }

}
