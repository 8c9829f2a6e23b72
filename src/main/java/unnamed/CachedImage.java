package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Contains in-memory image data and a reference to the
 * created image instance.
 */

public final class CachedImage {
    /** file name / id */
    public String name;
    /** image width in pixel */
    public int width;
    /** image height in pixel */
    public int height;
    /** raw image data */
    public byte[] data;
    /** image instance */
    public Image image;
}
