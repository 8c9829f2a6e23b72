/*
 * List whose entries are contact profiles. Entries of kind 1 draw as member rows: nickname, status
 * text, stick-o-meter, status line and picture. All other entries draw as device rows: friendly
 * name, encounter and sticker counts, status line and icon. refresh measures each entry at both
 * its selected and plain height, adds the heights into contentHeight and records selectedY.
 * paintItem then draws each row at the height refresh stored for it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.game.AppController;

public final class ProfileRowList extends ObjectList {

    public ProfileRowList(ScreenContainer screen, String info) {
        super(screen);
        this.setTitle(info, false);
    }

    protected final int paintItem(int index, Graphics g,
                                  int y, int width) {
        // Entries that are not profile data take no space, matching rowHeight's zero.
        if (! (extras.get(items[index]) instanceof UserData)) {
            return 0;
        }
        UserData user = (UserData) extras.get(items[index]);
        if (user.kind == 1) {
            return drawMemberRow(index, g, y, width);
        }
        else {
            return drawDeviceRow(index, g, y, width);
        }
    }

    private int drawMemberRow(int index, Graphics g, int y, int width) {
        try {
            UserData user = (UserData) extras.get(items[index]);

            // The focused, selected row uses the taller height that leaves room for the full
            // status text.
            int rowHeight =
                    (index == getSelected() && isFocused()) ?
                    selectedHeights[index] : rowHeights[index];
            int style;
            // The selected row gets style 1 and its own fill. Other rows alternate two fills by
            // index parity and use style 5.
            if (isFocused() && index == getSelected()) {
                g.setColor(0xBF09);
                style = 1;
            }
            else if ( (index) % 2 == 0) {
                g.setColor(0xE6E6E6);
                style = 5;
            }
            else {
                g.setColor(0xFFFFFF);
                style = 5;
            }
            g.fillRect(0, y, width, rowHeight);

            // layout wraps the status text into the renderer; the drawWrapped and firstLine reads
            // below depend on this call coming first.
            renderer.layout(style, user.statusText, form.width - 8 - 55);

            // Text starts at x 47, leaving the left strip for the picture at x 2 or the icon at x
            // 8.
            renderer.drawText(g, user.nickname, 47,
                              y + renderer.getLineGap(), width - 46, 0,
                              Graphics.LEFT | Graphics.TOP,
                              style);

            if (isFocused() && index == getSelected()) {

                // The full wrapped status returns its drawn height, which pushes the stick-o-meter
                // and status lines down. A null stick-o-meter shows as "0".
                int statusHeight = renderer.drawWrapped(g,
                        47,
                        y + (renderer.getLineGap() * 2) +
                        renderer.getFontHeight(style),
                        width - 55, renderer.getLineGap());
                renderer.drawText(g, "stick-o-meter: " + (user.stickometer != null ? user.stickometer : "0"),
                                  47,
                                  y + (renderer.getLineGap() * 2) +
                                  renderer.getFontHeight(style) + statusHeight, width - 46,
                                  0, Graphics.LEFT | Graphics.TOP,
                                  style);
                renderer.drawText(g, getStatus(user),
                                  47,
                                  y + (renderer.getLineGap() * 3) +
                                  (renderer.getFontHeight(style) * 2) + statusHeight, width - 46,
                                  0, Graphics.LEFT | Graphics.TOP,
                                  style);
            }
            else {
                // Unselected rows show only the first wrapped line of the status.
                renderer.drawText(g, renderer.firstLine,
                                  47,
                                  y + (renderer.getLineGap() * 2) +
                                  renderer.getFontHeight(style), width - 46,
                                  0, Graphics.LEFT | Graphics.TOP,
                                  style);
                renderer.drawText(g, getStatus(user),
                                  47,
                                  y + (renderer.getLineGap() * 3) +
                                  (renderer.getFontHeight(style) * 2), width - 46,
                                  0, Graphics.LEFT | Graphics.TOP,
                                  style);
            }

            if (user.kind == 1) {
                if (!user.pictureRequested) {
                    // request the picture once; it is drawn on a later repaint
                    user.pictureRequested = true;
                    // The flag is set before the request, so repaints that come before the picture
                    // arrives do not ask for it again. Until picture is non-null, nothing is drawn
                    // in that slot.
                    AppController.getInstance().loadImage(false, user.nickname,
                            40, this);
                }
                else {
                    if (user.picture != null) {
                        g.drawImage(user.picture,
                                    2,
                                    y + 2,
                                    Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            else {
                ImageCache.getInstance().drawIcon((byte) 16,
                        g, 8,
                        y + 8, Graphics.LEFT | Graphics.TOP);
            }
            return rowHeight;

        }
        catch (Exception ex) {

        }
        // After any drawing exception the row still reports its stored height, so rows below keep
        // their positions.
        return ( (index) == getSelected() && isFocused()) ? selectedHeights[index] :
                rowHeights[index];
    }

    private int drawDeviceRow(int index, Graphics g, int y, int width) {
        try {
            UserData user = (UserData) extras.get(items[index]);
            int rowHeight =
                    (index == getSelected() && isFocused()) ?
                    selectedHeights[index] : rowHeights[index];

            int style;
            if (isFocused() && index == getSelected()) {
                g.setColor(0xBF09);
                style = 1;
            }
            else if ( (index) % 2 == 0) {
                g.setColor(0xE6E6E6);
                style = 5;
            }
            else {
                g.setColor(0xFFFFFF);
                style = 5;
            }

            g.fillRect(0, y, width, rowHeight);
            renderer.drawText(g, user.friendlyName,
                              47,
                              y + renderer.getLineGap(),
                              width - 46, 0, Graphics.LEFT | Graphics.TOP,
                              style);

            // Kind 0 shows a waiting line in place of the counts. This line is offset by the style
            // 1 font height whatever the row's style.
            if (user.kind == 0) {
                renderer.drawText(g, "looking for profile...",
                                  47,
                                  y + renderer.getLineGap() +
                                  renderer.getFontHeight(1),
                                  width - 46, 0, Graphics.LEFT | Graphics.TOP,
                                  style);


            }
            else {
                renderer.drawText(g,
                                  String.valueOf(user.encounterCount) +
                        " encounters, " +
                        user.stickerCount + " stickers",
                                  47,
                                  y + renderer.getLineGap() +
                                  renderer.getFontHeight(1),
                                  width - 46, 0, Graphics.LEFT | Graphics.TOP,
                                  style);

            }

            renderer.drawText(g, getStatus(user),
                              47,
                              y + (renderer.getLineGap() * 2) +
                              (renderer.getFontHeight(style) * 2),
                              width - 46, 0, Graphics.LEFT | Graphics.TOP,
                              style);

            // deviceType 0 picks icon 16; any other value picks icon 34.
            if (user.deviceType == 0) {
                ImageCache.getInstance().drawIcon((byte) 16,
                        g, 8,
                        y + 8, Graphics.LEFT | Graphics.TOP);
            }
            else {
                ImageCache.getInstance().drawIcon((byte) 34,
                        g, 8, y + 8,
                        Graphics.LEFT | Graphics.TOP);

            }

            return rowHeight;
        }
        catch (Exception ex1) {

        }
        return ( (index) == getSelected() && isFocused()) ? selectedHeights[index] :
                rowHeights[index];
    }

    /**
     * A selected height is three gaps plus three font heights plus one font height and one gap for
     * each wrapped status line. An unselected height is four gaps plus three font heights. Both
     * have a minimum of 44. With gap 2 and font 12, unselected is 8+36=44, and selected with two
     * status lines is 6+36+28=70.
     */
    private static int rowHeight(Object item, boolean selected) {
        // paintItem draws nothing for an entry that is not profile data
        if (!(item instanceof UserData)) {
            return 0;
        }
        int height = 0;
        if (selected) {
            UserData user = (UserData) item;
            height = renderer.getLineGap() * 3 +
                     renderer.getFontHeight(1) * 3;
            int paddingHeight;
            // The wrap width here comes from the canvas width, while drawMemberRow wraps to
            // form.width.
            renderer.layout(1, user.statusText,
                             AppController.getInstance().navigator.canvasWidth -
                             8 - 55);
            // every wrapped status line adds a font height and a line gap
            paddingHeight = ( (renderer.getLineCount() *
                               renderer.getFontHeight(1)) +
                             (renderer.getLineGap() *
                              renderer.getLineCount()));
            height += paddingHeight;
            if (height < 44) {
                height = 44;
            }
        }
        else {
            height = (renderer.getLineGap() * 4) +
                     (renderer.getFontHeight(1) * 3);
            if (height < 44) {
                height = 44;
            }

        }
        return height;
    }

/**
 * Both height arrays are rebuilt at the current item count, so the += into fresh zeroed arrays
 * acts as plain assignment. selectedY takes the running total before the focused selected row is
 * added, which makes it that row's top. Rows of 44, 44 and a selected 70 give selectedY 88 and
 * contentHeight 158.
 */
protected final synchronized  void refresh() {
        contentHeight = 0;
        selectedHeights = new int[items.length];
        rowHeights = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            selectedHeights[i] += rowHeight(extras.get(items[i]), true);
            rowHeights[i] += rowHeight(extras.get(items[i]), false);
            if (getSelected() == i && isFocused()) {
                selectedY = contentHeight;
                contentHeight += selectedHeights[i];
            }
            else {
                contentHeight += rowHeights[i];
            }
        }
    }
}
