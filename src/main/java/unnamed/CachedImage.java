package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Contains in-memory image data and a reference to the
 * created image instance.
 */

public final class CachedImage {
    /** content type of the data */
    public String contentType;
    /** image width in pixel */
    public int width;
    /** image height in pixel */
    public int height;
    /** raw image data */
    public byte[] data;
    /** image instance */
    public Image image;
}
