/*
 * Shows a user's encounters in two lists: entries from the m map go to the friends list, and
 * entries from the e map go to the others list. Selecting an entry opens that partner's profile.
 * The constructor stores each entry's own key in the entry under uid, so selection can read it
 * back. hasEncounters gates both the show-profile menu item and profile opening. onDataReceived
 * fills profileImages with decoded images or the placeholder and refreshes the controller.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.game.AppController;

public final class EncountersScreen
extends ScreenContainer
implements FieldListener, DataListener {
    
    // friends/others list
    private ObjectList friendsList;
    private ObjectList othersList;
    private boolean hasEncounters;
    
    public ParamMap profileImages;
    public Vector imageKeys;
    
    private Image placeholderImage;

    public EncountersScreen(UserData owner, ParamMap data) {
        super("encounters of ".concat(owner.friendlyName), "back", "minimize");

        hasEncounters = false;
        profileImages = new ParamMap();
        imageKeys = new Vector();

        // init friends+others lists
        friendsList = new EncounterList(this, "encounters with my friends");
        othersList = new EncounterList(this, "encounters with others");

        ParamMap friendEncounters = data.getMap("m");
        ParamMap otherEncounters = data.getMap("e");

        // tag each encounter with its uid and collect the uids
        Enumeration friendKeys = friendEncounters.keys();
        Enumeration otherKeys = otherEncounters.keys();

        Vector friendUids = new Vector();
        Vector otherUids = new Vector();

        Object uid;
        while (friendKeys.hasMoreElements()) {
            uid = friendKeys.nextElement();
            ((ParamMap) friendEncounters.get(uid)).put("uid", uid);
            friendUids.addElement(uid);
        }
        while (otherKeys.hasMoreElements()) {
            uid = otherKeys.nextElement();
            ((ParamMap) otherEncounters.get(uid)).put("uid", uid);
            otherUids.addElement(uid);
        }

        this.friendsList.setItems(friendUids, friendEncounters);
        this.othersList.setItems(otherUids, otherEncounters);

        this.addChild(friendsList, this);
        this.addChild(othersList, this);

        try {
            // If the resource cannot be read, the trace is printed and placeholderImage stays
            // null.
            placeholderImage = Image.createImage("/icon.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        this.resetFocus();

        // True when either map has an entry, e.g. 0 friends and 2 others still enables the menu
        // item and profile opening.
        if (data.getMap("e").size() > 0 || data.getMap("m").size() > 0) {
            hasEncounters = true;
        }

        // With the banner shown, updateMenu switches to the single view item while the banner has
        // focus.
        showsAdBanner = true;
    }
    
    public final void onAction(int keyCode) {
        // The base handler sees the key first; 6 then minimizes and 7 returns to the parent
        // screen.
        super.handleKey(keyCode);

        switch (keyCode) {
            case 6:
                controller.minimize();
                break;
            case 7:
                controller.showParent(this);
        }
    }
    
    public final void onDataReceived(boolean success, byte[] buf, String tag) {
        if (success) {
            try {
                this.profileImages.put(tag, Image.createImage(buf, 0, buf.length));
            } catch (Exception ex) {
                this.profileImages.put(tag, placeholderImage);
            }
        } else {
            this.profileImages.put(tag, this.placeholderImage);
        
            if (buf != null) {
                // A failed load with a non-null buffer frees the key, so the image can be
                // requested again; otherwise the placeholder stays.
                this.imageKeys.removeElement(tag);
            }
        }
                
        controller.refresh();
    }

    // fills the menu
    public final void updateMenu(StickerCarousel menu) {
        // With the banner focused, the menu holds only view, or nothing when no banner exists;
        // otherwise a single show-profile item appears when there are encounters.
        if (controller.canvas.isAdBannerFocused()) {
            if (controller.canvas.hasAdBanner()) {
                menu.setItem(0, "view", (byte) 0);
                menu.setCount(1);
                menu.scrollTo(0);
            } else {
                menu.setCount(0);
            }
        } else if (hasEncounters) {
            menu.setItem(0, "show profile", (byte) 0);
            menu.setCount(1);
        } else {
            menu.setCount(0);
        }
    }
    
    public final void onFieldSelected(UiItem item) {
        // Pending image loads are cancelled on every selection, even when no profile is opened.
        AppController.getInstance().cancelImageLoads();

        // open encounter partner's profile
        if (hasEncounters) {
            new ProfileLoader((String) ((ParamMap) item.getValue()).get("uid")).start(this.app);
        }
    }
}
