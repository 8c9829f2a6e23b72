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
        if (! (extras.get(items[index]) instanceof UserData)) {
            return 0;
        }
        UserData bt = (UserData) extras.get(items[index]);
        if (bt.gender == 1) {
            return drawSelectedRow(index, g, y, width);
        }
        else {
            return drawPlainRow(index, g, y, width);
        }
    }

    private int drawSelectedRow(int index, Graphics g, int y, int width) {
        try {
            UserData bt = (UserData) extras.get(items[index]);

            int rowHeight =
                    (index == getSelected() && isFocused()) ?
                    heights[index] : offsets[index];
            int frag;
            if (isFocused() && index == getSelected()) {
                g.setColor(0xBF09);
                frag = 1;
            }
            else if ( (index) % 2 == 0) {
                g.setColor(0xE6E6E6);
                frag = 5;
            }
            else {
                g.setColor(0xFFFFFF);
                frag = 5;
            }
            g.fillRect(0, y, width, rowHeight);

            renderer.layout(frag, bt.statusText, form.width - 8 - 55);

            renderer.drawText(g, bt.nickname, 47,
                              y + renderer.getLineHeight(), width - 46, 0,
                              Graphics.LEFT | Graphics.TOP,
                              frag);

            if (isFocused() && index == getSelected()) {

                int moodY = renderer.drawWrapped(g,
                        47,
                        y + (renderer.getLineHeight() * 2) +
                        renderer.getFontHeight(frag),
                        width - 55, renderer.getLineHeight());
                renderer.drawText(g, "stick-o-meter: " + (bt.mood != null ? bt.mood : "0"),
                                  47,
                                  y + (renderer.getLineHeight() * 2) +
                                  renderer.getFontHeight(frag) + moodY, width - 46,
                                  0, Graphics.LEFT | Graphics.TOP,
                                  frag);
                renderer.drawText(g, getStatus(bt),
                                  47,
                                  y + (renderer.getLineHeight() * 3) +
                                  (renderer.getFontHeight(frag) * 2) + moodY, width - 46,
                                  0, Graphics.LEFT | Graphics.TOP,
                                  frag);
            }
            else {
                renderer.drawText(g, renderer.label,
                                  47,
                                  y + (renderer.getLineHeight() * 2) +
                                  renderer.getFontHeight(frag), width - 46,
                                  0, Graphics.LEFT | Graphics.TOP,
                                  frag);
                renderer.drawText(g, getStatus(bt),
                                  47,
                                  y + (renderer.getLineHeight() * 3) +
                                  (renderer.getFontHeight(frag) * 2), width - 46,
                                  0, Graphics.LEFT | Graphics.TOP,
                                  frag);
            }

            if (bt.gender == 1) {
                if (!bt.blocked) {
                    // request the picture once; it is drawn on a later repaint
                    bt.blocked = true;
                    AppController.getInstance().loadImage(false, bt.nickname,
                            40, this);
                }
                else {
                    if (bt.picture != null) {
                        g.drawImage(bt.picture,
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
        return ( (index) == getSelected() && isFocused()) ? heights[index] :
                offsets[index];
    }

    private int drawPlainRow(int index, Graphics g, int y, int width) {
        try {
            UserData bt = (UserData) extras.get(items[index]);
            int rowHeight =
                    (index == getSelected() && isFocused()) ?
                    heights[index] : offsets[index];

            int frag;
            if (isFocused() && index == getSelected()) {
                g.setColor(0xBF09);
                frag = 1;
            }
            else if ( (index) % 2 == 0) {
                g.setColor(0xE6E6E6);
                frag = 5;
            }
            else {
                g.setColor(0xFFFFFF);
                frag = 5;
            }

            g.fillRect(0, y, width, rowHeight);
            renderer.drawText(g, bt.description,
                              47,
                              y + renderer.getLineHeight(),
                              width - 46, 0, Graphics.LEFT | Graphics.TOP,
                              frag);

            if (bt.gender == 0) {
                renderer.drawText(g, "looking for profile...",
                                  47,
                                  y + renderer.getLineHeight() +
                                  renderer.getFontHeight(1),
                                  width - 46, 0, Graphics.LEFT | Graphics.TOP,
                                  frag);


            }
            else {
                renderer.drawText(g,
                                  String.valueOf(bt.y) +
                        " encounters, " +
                        bt.score + " stickers",
                                  47,
                                  y + renderer.getLineHeight() +
                                  renderer.getFontHeight(1),
                                  width - 46, 0, Graphics.LEFT | Graphics.TOP,
                                  frag);

            }

            renderer.drawText(g, getStatus(bt),
                              47,
                              y + (renderer.getLineHeight() * 2) +
                              (renderer.getFontHeight(frag) * 2),
                              width - 46, 0, Graphics.LEFT | Graphics.TOP,
                              frag);

            if (bt.status == 0) {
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
        return ( (index) == getSelected() && isFocused()) ? heights[index] :
                offsets[index];
    }

    private static int rowHeight(Object item, boolean selected) {
        // paintItem draws nothing for an entry that is not profile data
        if (!(item instanceof UserData)) {
            return 0;
        }
        int height = 0;
        if (selected) {
            UserData bt = (UserData) item;
            height = renderer.getLineHeight() * 3 +
                     renderer.getFontHeight(1) * 3;
            int paddingHeight;
            renderer.layout(1, bt.statusText,
                             AppController.getInstance().navigator.canvasWidth -
                             8 - 55);
            // every wrapped status line adds a font height and a line gap
            paddingHeight = ( (renderer.getLineCount() *
                               renderer.getFontHeight(1)) +
                             (renderer.getLineHeight() *
                              renderer.getLineCount()));
            height += paddingHeight;
            if (height < 44) {
                height = 44;
            }
        }
        else {
            height = (renderer.getLineHeight() * 4) +
                     (renderer.getFontHeight(1) * 3);
            if (height < 44) {
                height = 44;
            }

        }
        return height;
    }

protected final synchronized  void refresh() {
        contentHeight = 0;
        heights = new int[items.length];
        offsets = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            heights[i] += rowHeight(extras.get(items[i]), true);
            offsets[i] += rowHeight(extras.get(items[i]), false);
            if (getSelected() == i && isFocused()) {
                selectedY = contentHeight;
                contentHeight += heights[i];
            }
            else {
                contentHeight += offsets[i];
            }
        }
    }
}
