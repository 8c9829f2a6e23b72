/*
 * Lists featured stickers in sections built from the "s" map of the given categories, and lets the
 * user take, request or open the profile of the selected sticker. The showNext flag turns the
 * right key from minimize into next and leaves the ad banner off. It also limits the menu to one
 * entry, and makes next show a closing message and switch to tab 1.
 */
package unnamed;

import java.util.Hashtable;

public final class PopularStickersScreen extends ScreenContainer implements FieldListener 
{
  private StickerSectionList stickerList;
	private boolean showNext;
   
  public PopularStickersScreen(ParamMap featuredCategories, boolean showNext) 
  {
    super("popular stickers", "back", (showNext) ? "next" : "minimize");
		this.showNext = showNext;

    // sections list
    stickerList = new StickerSectionList(featuredCategories.getMap("s"));
    addChild(stickerList, this);
		if (!showNext) showsAdBanner = true;
  }
  
  public final void onAction(int action) 
  {
    switch (action) {
      case 6:
				if (showNext) {
					controller.showMessage("that's all there was? no, that's just the beginning! take mingle to the streets and have fun on the go.\n\noh, and by the way: using your username and password you can log in at mingle.example on your computer and use even more features at home.");
					controller.showTab(1);
				} else {
					controller.minimize();
        }
		    break;

      case 7:
        controller.showParent(this);
      	break;
  	}
		
		handleKey(action);
  }
  
  public final void updateMenu(StickerCarousel menu) 
  {
		if (controller.canvas.isAdBannerFocused()) {
			if (controller.canvas.hasAdBanner()) {
				menu.setItem(0, "view", (byte) 0x00);
      	menu.setCount(1);
      	menu.scrollTo(0);
			} else {
				menu.setCount(0);
			}
			return;
		}
  
    Hashtable selectedSticker = null;
    if ((selectedSticker = stickerList.getSelectedData()) != null) {
			int permissionType = 0;
			// A "p" value of 2 asks for a request; a missing or non-numeric value stays 0 and
			// gives the take label, matching the check in onFieldSelected.
			try {permissionType = Integer.parseInt(String.valueOf(selectedSticker.get("p")));} catch (Exception er) {};
			if (permissionType == 2)
      	menu.setItem(0, "request sticker", (byte) 0x06);
			else
      	menu.setItem(0, "take sticker", (byte) 0x06);
    } else {
    	menu.setItem(0, "take sticker", (byte) 0x06);
    }
		
		// With showNext only the first entry is offered.
		if (this.showNext) {
    	menu.setCount(1);
			return;
		} 
		
    menu.setItem(1, "show sticker profile", (byte) 0x00);
    menu.setCount(2);
  }
  
  public final void onFieldSelected(UiItem field)
  {
		// Only the take path in case 0 uses this message.
		Message msg = new Message();
    switch (controller.getMenuSelection()) {
			case 0:            
			{
					Hashtable sticker = null;
					if ((sticker = stickerList.getSelectedData()) != null) {
						int accessType = 0;
						try {accessType = Integer.parseInt(String.valueOf(sticker.get("p")));} catch (Exception tmp) {}; 
						// Stickers with access type 2 are requested through StickerMessenger, and
						// no topic form is opened.
						if (accessType == 2) {
							StickerMessenger messenger = new StickerMessenger(app);
							messenger.requestSticker((String)field.getValue());
							break;
						}
					}
					
					// The sticker name doubles as sender name on a type 0x04 message, which opens
					// the topic form.
					msg.stickerName = (String)field.getValue();
					msg.senderName = msg.stickerName;
					msg.type = 0x04;
					controller.navigate(new StickerTopicForm(msg, null));
					break;
			}
        
      case 1:
        // With showNext this behaves like pressing next.
        if (this.showNext)
					this.onAction(6);
				else {
					StickerProfileLoader st = new StickerProfileLoader((String)field.getValue());
					st.load(app);
				}
        break;
    }
  }
}
