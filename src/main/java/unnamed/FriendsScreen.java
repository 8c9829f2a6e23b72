/*
 * A screen with two lists built from loaded data: shared friends from map m and the person's
 * friends from map e, both reporting selections back to this screen. populate must be called
 * before the menu can offer "show profile", because it sets hasFriends. Selecting an entry opens
 * that name's profile, or screen 16 for the user's own name.
 */
package unnamed;

public final class FriendsScreen extends ScreenContainer implements FieldListener {
	
	private String ownerName;
	public FriendList sharedList;
	public FriendList friendList;
	private boolean hasFriends;

    public FriendsScreen(String ownerName) {
    	super("friends of ".concat(ownerName), "back", "minimize");
    	this.hasFriends = false;
    	this.ownerName = ownerName;
    	// Viewing your own friends replaces the title passed to the superclass constructor.
    	if(ownerName.equals(app.state.ownName)) {
    		this.title = "my friends";
    	}
    }

    public final void populate(ParamMap data) {
    	this.sharedList = new FriendList(data.getMap("m"));
    	this.sharedList.setTitle("shared friends", false);
    	this.friendList = new FriendList(data.getMap("e"));
    	this.friendList.setTitle("friends of ".concat(ownerName), false);
        this.addChild(this.sharedList, this);
        this.addChild(this.friendList, this);
        this.resetFocus();
        // hasFriends is set only if at least one of the two maps has an entry.
        if(data.getMap("e").size() > 0 || data.getMap("m").size() > 0) {
        	hasFriends = true; 
        }
    }
    
    public final void onAction(int command) {
        switch(command) {
        case 6:
            controller.minimize();
            break;
    	case 7:
            controller.showParent(this);
            break;
        default:
            break;
        }
        // Every command is also passed to the superclass key handling after the switch.
        super.handleKey(command);
	}
    
    public final void updateMenu(StickerCarousel carousel) {
        // While the ad banner has focus, the menu offers only "view", and only if a banner exists.
        if (controller.canvas.isAdBannerFocused()) {
            if (controller.canvas.hasAdBanner()) {
                carousel.setItem(0, "view", (byte)0);
                carousel.setCount(1);
                carousel.scrollTo(0);
            } else {
                carousel.setCount(0);
            }
        } else {
        	if(hasFriends) {
        		carousel.setItem(0, "show profile", (byte)7);
        		carousel.setCount(1);
        	}
            else {
        		carousel.setCount(0);
        	}
        }
    }
	
	public final void onFieldSelected(UiItem field) {

		// Pending image loads are cancelled on every selection, even when the lists are empty.
		app.cancelImageLoads();
		if(hasFriends) {
			String name = (String)field.getValue();
			if(name.equals(app.state.ownName)) {
				controller.showScreenByCode(16);
				return;
			}
			new ProfileLoader(name).start(app);
		}
	}

}
