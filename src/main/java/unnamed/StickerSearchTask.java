/*
 * Sends a sticker search request for a filter as a blocking task and routes the reply to the
 * search form or to a message. start must run before handleResponse, which uses the host it
 * stores.
 */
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
    this.host.navigator.showBusy("searching stickers");
    ParamMap requestData = new ParamMap();
    requestData.put("op", "getStickers");
    requestData.put("type", "search");
    requestData.put("filter", filter);
    this.host.runBlockingTaskDefault(requestData, 0x24, this);
  }
  
  public final void handleResponse(RequestRunner response) 
  {
    if (response.done) {			
      try {
				host.navigator.searchForm.onSearchResult(response.result.fields, 1);
      } catch (Exception e) {     
        host.navigator.showMessage("unfortunately no stickers matching your search term were found.");
      }
    } else {
      host.navigator.showMessage("error loading messages: ".concat(response.errorMessage));
    }
    // The busy indicator opened in start is hidden on every path.
    host.navigator.canvas.hideBusy();
  }
}
