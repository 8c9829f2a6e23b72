package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Data model of a picture file in the picture list.
 * Used by ThumbnailList.
 * @see ThumbnailList
 */
public final class ContactInfo {
    // the picture's file name
    public String fileName;
    // thumbnail of the picture, while loaded
    public Image thumbnail;
    // the folder the file lies in
    public String folder;
    // whether the thumbnail is being loaded
    public boolean loading = false;
    // the file's last modification time
    public long lastModified;

    /**
     * The manager argument is not kept; every field starts at its default, with loading false.
     */
    public ContactInfo(ThumbnailList manager) {
    }
}
