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
        super("encounters of ".concat(owner.description), "back", "minimize");

        hasEncounters = false;
        profileImages = new ParamMap();
        imageKeys = new Vector();

        // init friends+others lists
        friendsList = new EncounterList(this, "encounters with my friends");
        othersList = new EncounterList(this, "encounters with others");

        ParamMap params1 = data.getMap("m");
        ParamMap params2 = data.getMap("e");

        // tag each encounter with its uid and collect the uids
        Enumeration uidsEnum1 = params1.keys();
        Enumeration uidsEnum2 = params2.keys();

        Vector uids1 = new Vector();
        Vector uids2 = new Vector();

        Object uid;
        while (uidsEnum1.hasMoreElements()) {
            uid = uidsEnum1.nextElement();
            ((ParamMap) params1.get(uid)).put("uid", uid);
            uids1.addElement(uid);
        }
        while (uidsEnum2.hasMoreElements()) {
            uid = uidsEnum2.nextElement();
            ((ParamMap) params2.get(uid)).put("uid", uid);
            uids2.addElement(uid);
        }

        this.friendsList.setItems(uids1, params1);
        this.othersList.setItems(uids2, params2);

        this.addChild(friendsList, this);
        this.addChild(othersList, this);

        try {
            placeholderImage = Image.createImage("/icon.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        this.resetFocus();

        if (data.getMap("e").size() > 0 || data.getMap("m").size() > 0) {
            hasEncounters = true;
        }

        pendingSelect = true;
    }
    
    public final void onAction(int keyCode) {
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
                this.imageKeys.removeElement(tag);
            }
        }
                
        controller.refresh();
    }

    // fills the menu sticker
    public final void onEvent(StickerCarousel sticker) {
        if (controller.canvas.isFocusShown()) {
            if (controller.canvas.hasLinkDialog()) {
                sticker.setItem(0, "view", (byte) 0);
                sticker.setCount(1);
                sticker.scrollTo(0);
            } else {
                sticker.setCount(0);
            }
        } else if (hasEncounters) {
            sticker.setItem(0, "show profile", (byte) 0);
            sticker.setCount(1);
        } else {
            sticker.setCount(0);
        }
    }
    
    public final void onFieldSelected(UiItem item) {
        AppController.getInstance().cancelImageLoads();

        // open encounter partner's profile
        if (hasEncounters) {
            new ProfileLoader((String) ((ParamMap) item.getValue()).get("uid")).start(this.app);
        }
    }
}
