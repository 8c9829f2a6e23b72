package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A screen that previews a captured image and asks the user
 *  whether to use it.
 **/
public final class PhotoPreviewScreen extends ScreenContainer implements FieldListener {

    /** The preview image. */
    private Image preview;
    /** The raw photo to send. */
    private CachedImage photo;
    /** The callback to receive a positive or negative response. */
    private Callback listener;
    /** Maximum encoded photo size in bytes before the photo is downscaled. */
    private static int resizeThreshold = 480000;

    /** Creates a new <tt>PhotoPreviewScreen</tt>.
     * 
     * @param image encoded image bytes
     * @param contentType content type of the bytes
     * @param listener yes/no
     **/
    public PhotoPreviewScreen(byte[] image, String contentType, Callback listener) {
        // Same as the four-argument form without rotation.
        this(image, contentType, listener, false);
    }

    /** Creates a new <tt>PhotoPreviewScreen</tt> with optional rotation.
     * 
     * @param image encoded image bytes
     * @param contentType content type of the bytes
     * @param listener yes/no
     * @param rotate rotate by 90 degrees
     **/
    public PhotoPreviewScreen(byte[] image, String contentType, Callback listener,
            boolean rotate) {
        super("et voila", "no", "yes");
        this.hasMenu = false;
        this.listener = listener;
        // photo.data starts as the encoded bytes. It is replaced by raw RGB bytes, with
        // contentType "application/x-raw", whenever the image is rotated or resized.
        this.photo = new CachedImage();
        this.photo.data = image;
        this.photo.contentType = contentType;

        this.controller.showBusy("please wait");

        // These locals shadow the screen's width and height fields within this constructor.
        int width, height;

        // force free memory
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();

        // convert JPEG into image object
        Image base = Image.createImage(image, 0, image.length);
        this.photo.width = base.getWidth();
        this.photo.height = base.getHeight();

        if (rotate) {
            this.photo.contentType = "application/x-raw";
            // rotate clockwise by 90 degrees
            int sourceWidth = base.getWidth();
            int sourceHeight = base.getHeight();
            // Pixels are read one row at a time, but the full rotated array is held alongside the
            // decoded image.
            int[] buf = new int[sourceWidth];
            int[] pix = new int[sourceWidth * sourceHeight];

            for (int y = 0; y < sourceHeight; y++) {
                base.getRGB(buf, 0, sourceWidth, 0, y, sourceWidth, 1);
                for (int x = 0; x < sourceWidth; x++) {
                    // Source pixel (x, y) goes to column sourceHeight - 1 - y of row x. For a 4×3
                    // source, pixel (0,0) lands at index 2, the top-right of the 3-wide, 4-tall
                    // result.
                    pix[sourceHeight - y - 1 + x * sourceHeight] = buf[x];
                }
            }

            // Width and height are swapped here, so the result is sourceHeight wide.
            base = Image.createRGBImage(pix, sourceHeight, sourceWidth, true);

            // The threshold compares the encoded byte count, not the pixel count. A 500,000-byte
            // JPEG is fitted to 400×400, while a 470,000-byte one keeps its full size.
            if (image.length > resizeThreshold) {
                // resize image if above resize threshold
                int ratio = 0;
                int[] dm = {
                    0, 0
                };
                int widthLimit = 400;
                int heightLimit = 400;
                dm = ImageCache.computeSize(base, widthLimit, heightLimit, ratio);
                width = dm[0];
                height = dm[1];

                this.photo.data = ImageCache.toRgbBytes(base, width, height);
                this.photo.width = width;
                this.photo.height = height;
            } else {
                // Re-read after rotation, so these are the swapped dimensions.
                this.photo.width = base.getWidth();
                this.photo.height = base.getHeight();
                this.photo.data = ImageCache.toRgbBytes(base,
                        photo.width, photo.height);
            }
            this.preview = ImageCache.scaleImage(base, 210, 210, 40);
        } else {
            // set size to natural image size
            this.photo.width = base.getWidth();
            this.photo.height = base.getHeight();

            // A small unrotated photo keeps its original JPEG bytes and content type.
            if (image.length > resizeThreshold) {
                // resize image if above resize threshold
                int ratio = 0;
                int[] dm = {
                    0, 0
                };
                int widthLimit = 400;
                int heightLimit = 400;
                dm = ImageCache.computeSize(base, widthLimit, heightLimit, ratio);
                width = dm[0];
                height = dm[1];

                this.photo.data = ImageCache.toRgbBytes(base, width, height);
                this.photo.contentType = "application/x-raw";
                this.photo.width = width;
                this.photo.height = height;
            }
            this.preview = ImageCache.scaleImage(base, 210, 210, 40);
        }

        // The photo carries the small preview as its image, not the full-size one.
        this.photo.image = this.preview;
        this.controller.canvas.repaint();
    }

    /** Key handler.
     * 
     * @param keyCode key code
     **/
    public final void onAction(int keyCode) {
        // Key 6 hands the photo to the listener and key 7 hands it null. A null listener gets
        // nothing.
        switch (keyCode) {
            case 6:
                if (listener != null) {
                    listener.onResult(this.photo, null);
                }
                break;
            case 7:
                if (listener != null) {
                    listener.onResult(null, null);
                }
                break;
        }
        handleKey(keyCode);
    }

    public final void paintBody(Graphics g) {
        if (preview != null) {
            int previewX = 0 + (width / 2);
            // The preview is centred in the body area.
            int previewY = originY + (height / 2);
            g.drawImage(preview, previewX, previewY, Graphics.HCENTER | Graphics.VCENTER);
        }

        TextRenderer text = TextRenderer.getInstance();
        text.layout(5, "use this photo ?",
                width - (2 * text.getLineGap()));
        int lineHeight = text.getFontHeight(5);
        // The text sits a quarter of the spare height plus one line above the bottom. With a
        // height of 300, a preview of 210 and a line of 20, hh is 42 and the text top is at
        // originY + 258.
        int hh = (height - preview.getHeight()) / 4 + lineHeight;
        int yofs = originY + height - hh;
        text.drawText(g, "use this photo ?", width / 2,
                yofs, 0, 0, Graphics.HCENTER | Graphics.TOP, 5);
    }

    /** Event handler. 
     * 
     * @param c carousel to fill
     **/
    public final void updateMenu(StickerCarousel c) {
    }

    public final void onFieldSelected(UiItem f) {
    }
}
