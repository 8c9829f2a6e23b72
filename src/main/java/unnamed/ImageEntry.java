/*
 * Pairs an image with an integer delay; both fields are public and mutable.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageEntry {
    public Image image;
    public int delay;

    public ImageEntry(Image image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}
