package unnamed;

import com.game.AppController;

public final class StickerSearchTask implements ResponseHandler
{
  private AppController host;
  private String filter;
   
  public StickerSearchTask(String filter) 
  {
    this.filter = filter;
  }
  
  public final void start(AppController host) 
  {
    this.host = host;
    this.host.navigator.openScreen("searching stickers");
    Bundle requestData = new Bundle();
    requestData.put("op", "getStickers");
    requestData.put("type", "search");
    requestData.put("filter", filter);
    this.host.runBlockingTaskDefault(requestData, 0x24, this);
  }
  
  public final void handleResponse(Response response) 
  {
    if (response.done) {			
      try {
				host.navigator.gallery.showStickers(response.result.stickers, 1);
      } catch (Exception e) {     
        host.navigator.showMessage("unfortunately no stickers matching your search term were found.");
      }
    } else {
      host.navigator.showMessage("error loading messages: ".concat(response.errorMessage));
    }
    host.navigator.canvas.refresh();
  }
}
