package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Contact information data model.
 * Used by ThumbnailList.
 * @see ThumbnailList
 */
public final class ContactInfo {
    // display name
    public String name;
    // contact avatar image
    public Image avatar;
    // status text
    public String status;
    // whether the contact is currently reachable/available
    public boolean online = false;
    // last time this contact was seen online
    public long lastSeen;

    public ContactInfo(ThumbnailList manager) {
    }
}
