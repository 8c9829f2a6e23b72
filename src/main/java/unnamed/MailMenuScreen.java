/*
 * Shows a mail menu with write, read and sent rows around a list of inbox messages, and routes
 * keys and menu picks to the controller. onEnter builds the message list from the inbox ids in
 * descending numeric order and adds the four children. paintBody rebuilds the list whenever the
 * inbox reports an update newer than the last rebuild. updateMenu fills the menu for the focused
 * child, and onFieldSelected acts on the chosen menu index, which for the message list means read,
 * reply, delete or ignore.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MailMenuScreen extends ScreenContainer implements FieldListener 
{
  private ObjectList list;
  private ListRow readItem;
  private ListRow sentItem;
  private ListRow writeItem;
	/**
	 * Starts at 0, so the first paint after the inbox reports any update rebuilds the list.
	 */
	private long lastRefresh = 0;
	private ImageCache images;

  public MailMenuScreen() 
  {
	  super("mingle mail", "back", "minimize");
	  hasSubtitleBar = true;
	  images = ImageCache.getInstance();
	  readItem = new ListRow((byte) 2, "read messages",
			  images.getIcon((byte) 28));
	  sentItem = new ListRow((byte) 2, "sent messages",
			  images.getIcon((byte) 22));
	  writeItem = new ListRow((byte) 2, "write new message",
			  images.getIcon((byte) 5));
	  showsAdBanner = true;
	  adKey = "2129";
  }
	
	private void refreshList() {
		int ids[] = new int[app.state.inbox.messageIds.size()];
		int j = 0;
		int k = 0;
		
		for (int i = 0; i < app.state.inbox.messageIds.size(); i++) {
			// Ids are stored as objects and parsed to int so they compare numerically.
			ids[i] = Integer.parseInt(String.valueOf(app.state.inbox.messageIds.elementAt(i)));
		}
		    
		// bubble sort; each pass ends when the index runs past the array
		for (k = 0; k < ids.length; k++) {
			// Each pass swaps adjacent pairs that are out of order, and ids.length passes leave
			// the array ascending; for example [3,1,2] becomes [1,3,2], then [1,2,3] in the first
			// pass.
			try {
				for (int step = 0; step < ids.length; step++)
					if (ids[j] < ids[j + 1]) ++j;
					else {
						int tmp = ids[j];
						ids[j] = ids[j + 1];
						ids[j + 1] = tmp;
						++j;
					}
			}
			catch (Exception lt) {}
			// j restarts at the front so the next pass scans the whole array again.
			j = 0;
		}
    
    // populate list
		Vector vec = new Vector();							
		// Walking backwards puts the highest id first.
		for (int e = ids.length - 1; e >= 0; e--) {					
			vec.addElement(new Integer(ids[e]));				
		} 
		// The Integer keys are handed over together with the inbox map of messages by id.
		list.setItems(vec, app.state.inbox.messagesById);			
	}

  public final void onEnter() 
  {
    // create components
    list = new NotificationRow(this, 9);		
		// The list is created before refreshList, which writes its items into it.
		refreshList();
		
    // render components
    addChild(writeItem, this);
    addChild(list, this);
    addChild(readItem, this);
    addChild(sentItem, this);
    resetFocus();
  }
	
  public final void paintBody(Graphics g) 
  {
		if (lastRefresh < app.state.inbox.getLastUpdate()) {
			refreshList();
			// The rebuild time is stored, not the inbox value, so later updates newer than this
			// moment trigger another rebuild.
			lastRefresh = System.currentTimeMillis();
		}
		paint(g);
  }

  public final void onAction(int action) 
  {
    // Base key handling runs first for every action, including the two handled below.
    handleKey(action);
    switch (action) {
        case 6:
              controller.minimize();
            break;
        
        case 7:
            controller.showParent(this);
            break;
    }
  }

  public final void onFieldSelected(UiItem field) 
  {
    // Index 0 is the first entry of whatever menu updateMenu built for the focused field; indexes
    // 1 to 3 are only offered for the focusable message list.
    switch (controller.getMenuSelection())
    {
        case 0:            
            if (field == writeItem) {
              RecipientPickerScreen picker = new RecipientPickerScreen(1);
							picker.stickerName = "foobar";
              controller.navigate(picker);
            }
            if (field == readItem) 
                app.openFolder(1);
            if (field == sentItem) 
              app.openFolder(2);
            if (field == list) {
							Message message = (Message)list.getValue();
							controller.openMessage(message.messageId, app.state.inbox);
            }
            break;
            
            
        case 1:
					{
            // reply to message
						Message message = (Message)list.getValue();
						// The composer is addressed to the sender and prefilled with a quote of
						// the selected message.
						controller.showComposer(message.senderName, this, Message.buildQuote(message), 0);
					}
					break;
            
        case 2:
						// delete message
						controller.showDialog(4, list);
            break;
                    
        case 3:
					{
            // ignore sender
            controller.showDialog(7, list.getValue());
					}
        break;

        default:
    }
  }
	
  public final void updateMenu(StickerCarousel menu) 
  {		
		// A focused ad banner takes precedence: it offers "view" when a banner exists, otherwise
		// an empty menu.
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
		
		if (getFocusedChild() == writeItem) {
      menu.setItem(0, "write new message", (byte) 0x0a);
      menu.setCount(1);
      menu.scrollTo(0);
    }
    
    if (getFocusedChild() == readItem) {
      menu.setItem(0, "show read messages", (byte) 0x00);
      menu.setCount(1);
      menu.scrollTo(0);
    }
    
    if (getFocusedChild() == sentItem) {
      menu.setItem(0, "show sent messages", (byte) 0x00);
      menu.setCount(1);
      menu.scrollTo(0);
    }
    
    // These four entries line up with cases 0 to 3 of onFieldSelected, and the return skips the
    // fallback below.
    if (getFocusedChild() == list && list.isFocusable()) {
      menu.setItem(0, "read message ", (byte) 0x00);
      menu.setItem(1, "reply to message", (byte) 0x16);
      menu.setItem(2, "delete message", (byte) 0x0b);
			menu.setItem(3, "ignore sender from now on", (byte) 0x04);
      menu.setCount(4);
      return;
    }
    
  	// Reached when the list is focused but not focusable; focus is moved off it and a single read
  	// entry is offered.
  	if (getFocusedChild() == list) {
      moveFocus(true);
      menu.setItem(0, "show read messages", (byte) 0x00);
      menu.setCount(1);
      menu.scrollTo(0);
    }
  }
}
