package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Item: image with visit/encounter counts and a description
public final class AdBannerItem extends UiItem implements DataListener {

    // description, user name and counters
    private String description, userName, visitCount, encounterCount;

    // preview image
    private Image photo;

    // image request sent flag
    private boolean imageRequested;

    // string renderer object
    private TextRenderer renderer;

    // controller used to load the image
    private com.game.AppController app;

    // constructor
    public AdBannerItem(final String userName, final String description, final String visits, final String encounters, final com.game.AppController app) {
        super();

        // set text renderer
        renderer = TextRenderer.getInstance();

        // set ad attributes
        this.userName = userName;
        visitCount = visits;
        this.description = description;
        encounterCount = encounters;
        this.app = app;
    }

    // method: drop the image so it is requested again
    public final void reset() {
        // Clearing both fields makes the next paint request the image again.
        photo = null;
        imageRequested = false;
        // rebuild wrapper
        com.game.AppController.getInstance().navigator.refresh();
    }

    // method: paint advanced ad item
    public final void paintContent(final Graphics g, final int top, final int left, final int h, final int w) {
        if (photo != null) {
            g.drawImage(photo, 2, top + 2, Graphics.TOP | Graphics.LEFT);
        } else {
            // request image
            if (!imageRequested) {
                // Requested only once. The flag stays set even if the load fails, so no new
                // request is made until reset().
                app.loadImage(false, userName, 90, this);
                imageRequested = true;
            }
        }

        final StringBuffer buf = new StringBuffer();
        buf.append(visitCount);
        buf.append(" visits, ");
        buf.append("\n");
        buf.append(encounterCount);
        buf.append(" encounters");
        buf.append("\n");
        //layout visit/encounter count
        renderer.layout(5, buf.toString(), app.navigator.canvas.getWidth() - 20);

        //draw visit/encounter count
        renderer.drawWrapped(g, 96, top + 3, app.navigator.canvas.getWidth() - 20, 2);

        //create desc string
        final StringBuffer descBuffer = new StringBuffer();
        // An empty description adds no text and no trailing line.
        if (description.length() > 0) {
            descBuffer.append(description);
            descBuffer.append("\n ");
        }

        //layout description
        renderer.layout(3, descBuffer.toString(), app.navigator.canvas.getWidth() - 20);

        //draw description
        renderer.drawWrapped(g, 5, top + 2 + 90 + 2, app.navigator.canvas.getWidth() - 20, 2);
    }

    // method: determine whether this item can be focused
    public final boolean isFocusable() {
        return true;
    }

    // method: compute height from passed parameters
    public final int measureHeight(final int w) {
        //layout description
        renderer.layout(5, description, com.game.AppController.getInstance().navigator.canvas.getWidth() - 20);
        // 94 is the same fixed band above the description that paintContent leaves for the image.
        return 94 + renderer.getTextHeight();
    }

    // method: get value
    public final Object getValue() {
        return null;
    }

    // method: determine whether this item can change its selection
    public final boolean canMove(final boolean direction) {
        return false;
    }

    // method: notify listener
    public final void notifyChanged() {
        // pass to listener
        notifyListener();
    }

    // method: on hide
    public final void onHide() {
        ;
    }

    // method: on show
    public final void onShow() {
        ;
    }

    // method: image data received
    public final void onDataReceived(final boolean success, final byte[] data, final String tag) {
        // create/assign image
        if (success) {
            try {
                // If success is false, photo stays null and imageRequested stays true, so the
                // placeholder area stays empty until reset().
                photo = Image.createImage(data, 0, data.length);
            } catch (final Exception ex) {
                // An image that failed to decode keeps any earlier photo and otherwise falls back
                // to the app icon.
                if (photo == null) {
                    photo = ImageCache.getInstance().getAppIcon();
                }

                ;
            }
        }

        // update UI
        com.game.AppController.getInstance().navigator.refresh();
    }

    // method: move selection
    public final void moveSelection(final boolean direction) {
        ;
    }

    public int getSelectedY() {

        return 0;

    }

    public int getSelectedHeight() {

        return 0;

    }
}
