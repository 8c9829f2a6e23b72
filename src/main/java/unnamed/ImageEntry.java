package unnamed;

import javax.microedition.lcdui.Image;

final class ImageEntry {
    public Image image;
    public int count;

    public ImageEntry(Image image, int size) {
        this.image = image;
        this.count = size;
    }
}
