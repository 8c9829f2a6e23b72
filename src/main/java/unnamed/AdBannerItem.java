package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Item: image with visit/encounter counts and a description
public final class AdBannerItem extends UiItem implements DataListener {

    // description, image url and counters
    private String description, imageUrl, visitCount, encounterCount;

    // preview image
    private Image logo;

    // image request sent flag
    private boolean imageRequested;

    // string renderer object
    private TextRenderer theme;

    // controller used to load the image
    private com.game.AppController owner;

    // constructor
    public AdBannerItem(final String bannerPath, final String description, final String visits, final String encounters, final com.game.AppController listener) {
        super();

        // set text renderer
        theme = TextRenderer.getInstance();

        // set ad attributes
        imageUrl = bannerPath;
        visitCount = visits;
        this.description = description;
        encounterCount = encounters;
        owner = listener;
    }

    // method: drop the image so it is requested again
    public final void reset() {
        logo = null;
        imageRequested = false;
        // rebuild wrapper
        com.game.AppController.getInstance().navigator.refresh();
    }

    // method: paint advanced ad item
    public final void paintContent(final Graphics g, final int w, final int unused, final int h, final int height) {
        if (logo != null) {
            g.drawImage(logo, 2, w + 2, Graphics.TOP | Graphics.LEFT);
        } else {
            // request image
            if (!imageRequested) {
                owner.loadImage(false, imageUrl, 90, this);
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
        theme.layout(5, buf.toString(), ((Displayable) owner.navigator.canvas).getWidth() - 20);

        //draw visit/encounter count
        theme.drawWrapped(g, 96, w + 3, ((Displayable) owner.navigator.canvas).getWidth() - 20, 2);

        //create desc string
        final StringBuffer descBuffer = new StringBuffer();
        if (description.length() > 0) {
            descBuffer.append(description);
            descBuffer.append("\n ");
        }

        //layout description
        theme.layout(3, descBuffer.toString(), ((Displayable) owner.navigator.canvas).getWidth() - 20);

        //draw description
        theme.drawWrapped(g, 5, w + 2 + 90 + 2, ((Displayable) owner.navigator.canvas).getWidth() - 20, 2);
    }

    // method: determine whether this item can be focused
    public final boolean isFocusable() {
        return true;
    }

    // method: compute height from passed parameters
    public final int measureHeight(final int w) {
        int height = 0;

        //layout description
        theme.layout(5, description, ((Displayable) com.game.AppController.getInstance().navigator.canvas).getWidth() - 20);
        height = 94 + theme.getTextHeight();

        return height;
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
                logo = Image.createImage(data, 0, data.length);
            } catch (final Exception ex) {
                if (logo == null) {
                    logo = ImageCache.getInstance().getAppIcon();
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
// class: AdBannerItem
