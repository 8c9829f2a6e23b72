package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// List: sticker sets grouped by section
public final class StickerSectionList extends ListItemBase {

    // text object used to layout/draw section headers
    private InfoItem renderer;
    // text render object for this class
    private TextRenderer theme;
    // array that holds sticker section names
    private String[] labels;
    // row indices at which a new section starts
    private ParamMap seenKeys = new ParamMap();
    // the height of a single list row
    private int rowHeight,
    // the min height of a single list row
    minRowHeight,
    // default margin used for drawing
    margin = 3;
    // data of the highlighted sticker
    private ParamMap selectedData = null;
    private int itemTotal;

    //constructor
    public StickerSectionList(final ParamMap stickerSetsList) {
        // get text render ref
        theme = TextRenderer.getInstance();

        // set min height = (margin * 2) + three text lines + line spacing
        final int minHeight = (margin * 2) + (theme.getFontHeight(5) * 3) + (theme.getLineGap() * 2);
        minRowHeight = (minHeight < 44) ? 44 : minHeight;
        rowHeight = minRowHeight;

        // make sure the list is not null
        items = (stickerSetsList != null) ? stickerSetsList : new ParamMap();

        imageCache = new ParamMap();
        pendingKeys = new Vector();

        //cache some labels
        labels = new String[] {"sticker templates", "what i am", "what i do for a living", "where i am during the day", "where i am at night", "what i'm busy with", "what i love", "what i have to offer", "what i'm missing", "what i listen to", "what i like watching", "what i spend my money on", "everything else", ""};
        //create label item
        renderer = new InfoItem();

        // fallback image
        placeholder = ImageCache.getInstance().getAppIcon();
    }

    // method: paints the item(s) in the list
    public final void paintContent(final Graphics g, final int x, final int y, final int w, final int h) {
        theme = TextRenderer.getInstance();
        int count = 0;
        int rowIdx = 0;
        int startY = x;

        int startSection = 0, endSection = 13;
        // sections 55 and 56 are shown on their own
        if (items.containsKey(String.valueOf(55))) {
            startSection = endSection = 55;
        }
        if (items.containsKey(String.valueOf(56))) {
            startSection = endSection = 56;
        }

        //render all item sections
        for (int section = startSection; section <= endSection; ++section) {
            if (items.containsKey(String.valueOf(section))) {
                final ParamMap tmp = items.getMap(String.valueOf(section));

                // render simple label
                if (section == 55) {
                    renderer.text = "stickers in common";
                } else if (section == 56) {
                    renderer.text = "";
                } else {
                    renderer.text = labels[section];
                }

                renderer.paintContent(g, startY, 0, 0, h);

                startY += renderer.getHeightFor(h);
                boolean isNewSection = true;

                // paint each object in the 'item[section]' hashtable
                for (final Enumeration e = tmp.keys(); e.hasMoreElements();) {
                    if (isNewSection) {
                        seenKeys.put(String.valueOf(count), "1");
                        isNewSection = false;
                    }

                    ++count;
                    //parse sticker set key
                    final String itemKey = (String) e.nextElement();

                    // ...if the item is visible..
                    if (startY < (g.getClipY() + g.getClipHeight()) && startY + rowHeight > g.getClipY()) {
                        // ...get the current object
                        final ParamMap tmp2 = tmp.getMap(itemKey);

                        // paint cell border
                        if ((rowIdx % 2) == 0) {
                            g.setColor(0xe6e6e6);
                            g.fillRect(0, startY, h, rowHeight);
                        }

                        //set the item's color to highlighted while active
                        if (focused && index == rowIdx) {
                            selectedData = tmp2;
                            selectedY = startY - x;

                            // set the color for the current item
                            g.setColor(0x00bf09);
                            g.fillRect(0, startY, h, rowHeight);

                            // draw sticker name
                            theme.drawText(g, String.valueOf(itemKey), 47, startY + margin, 0, 0, Graphics.TOP | Graphics.LEFT, 1);
                            final String wearerCountLabel = (Integer.parseInt(String.valueOf(tmp2.get("w"))) > 500) ? "over 500 sticker wearers" : String.valueOf(tmp2.get("w")) + " sticker wearer(s)";
                            // draw wearer count label
                            theme.drawText(g, wearerCountLabel, 47, startY + theme.getFontHeight(1) + theme.getLineGap() + margin, 0, 0, Graphics.TOP | Graphics.LEFT, 1);
                            selectedKey = itemKey;
                        } else {

                            // draw label for non-highlighted items
                            theme.drawText(g, String.valueOf(itemKey), 47, startY + margin, 0, 0, Graphics.TOP | Graphics.LEFT, 5);
                            final String wearerCountLabel = (Integer.parseInt(String.valueOf(tmp2.get("w"))) > 500) ? "over 500 sticker wearers" : String.valueOf(tmp2.get("w")) + " sticker wearer(s)";
                            // draw wearer count label
                            theme.drawText(g, wearerCountLabel, 47, startY + theme.getFontHeight(5) + theme.getLineGap() + margin, 0, 0, Graphics.TOP | Graphics.LEFT, 5);
                        }

                        // get sticker price category (pC)
                        final int priceCategory = Integer.parseInt(String.valueOf(tmp2.get("p")));
                        //create text string based on pC
                        final int bias = (focused && index == rowIdx) ? 1 : 5;

                        switch (priceCategory) {
                            // secret
                            case 0:
                                theme.drawText(g, "secret", 47, startY + (2 * theme.getFontHeight(bias)) + (2 * theme.getLineGap()) + margin, 0, 0, Graphics.TOP | Graphics.LEFT, bias);

                                break;
                            // exclusive
                            case 1:
                                theme.drawText(g, "exclusive", 47, startY + (2 * theme.getFontHeight(bias)) + (2 * theme.getLineGap()) + margin, 0, 0, Graphics.TOP | Graphics.LEFT, bias);

                                break;
                            // on request
                            case 2:
                                theme.drawText(g, "on request", 47, startY + (2 * theme.getFontHeight(bias)) + (2 * theme.getLineGap()) + margin, 0, 0, Graphics.TOP | Graphics.LEFT, bias);

                                break;
                            // price category 'free to take'
                            case 3:
                                theme.drawText(g, "free to take", 47, startY + (2 * theme.getFontHeight(bias)) + (2 * theme.getLineGap()) + margin, 0, 0, Graphics.TOP | Graphics.LEFT, bias);

                                break;
                            // unknown category
                            default:
                                theme.drawText(g, "?", 47, startY + (2 * theme.getFontHeight(bias)) + (2 * theme.getLineGap()) + margin, 0, 0, Graphics.TOP | Graphics.LEFT, bias);

                        }

                        // try to draw image if loaded
                        if (pendingKeys.contains(itemKey)) {
                            if (imageCache.containsKey(itemKey)) {
                                g.drawImage((Image) imageCache.get(itemKey), 2, startY + margin, Graphics.TOP | Graphics.LEFT);
                            }
                        } //load pending images
                        else {
                            pendingKeys.addElement(itemKey);
                            com.game.AppController.getInstance().loadImage(true, itemKey, 40, this);
                        }
                    }

                    startY += rowHeight;
                    ++rowIdx;
                }

                // paint a hint if the list is empty (i.e. no stickers here)
                if (items.size() == 0) {
                    theme.drawText(g, "(no stickers)", 50, startY + margin, 0, 0, Graphics.TOP | Graphics.LEFT, 5);
                }
            }
        }
    }

    /** Returns the value which is currently selected */
    public final ParamMap getSelectedData() {
        return selectedData;
    }

    // method: returns the height the object wants to be set to if available
    public final int measureHeight(final int w) {
        if (items != null) {
            // return the height for an empty list
            if (items.size() == 0) {
                return 20;
            } else {
                // try to estimate the height required for all items in the array list
                //array list
                int itemHeight = 0;
                itemTotal = 0;

                int sectionHeight = items.size() * renderer.getHeightFor(w);

                Hashtable tmp;
                //handle section 55 on its own
                if (items.containsKey(String.valueOf(55))) {
                    tmp = items.getMap(String.valueOf(55));
                    itemTotal += tmp.size();
                    sectionHeight += tmp.size() * rowHeight;
                } //handle section 56 on its own
                else if (items.containsKey(String.valueOf(56))) {
                    tmp = items.getMap(String.valueOf(56));
                    itemTotal += tmp.size();
                    sectionHeight += tmp.size() * rowHeight;
                } else {
                    for (int i = 0; i < 13; ++i) {
                        if (items.containsKey(String.valueOf(i))) {
                            tmp = items.getMap(String.valueOf(i));
                            itemTotal += tmp.size();

                            sectionHeight += tmp.size() * rowHeight;
                        }
                    }
                }
                itemHeight = sectionHeight;

                return itemHeight;
            }
            // return 0 if the list is null
        } else {
            return 0;
        }
    }

    // method: returns the height of the currently selected line
    public final int getSelectedHeight() {
        // rows that start a section also carry the section header
        return (seenKeys.containsKey(String.valueOf(index))) ? rowHeight + renderer.getHeightFor(200) : rowHeight;
    }

    // method: determines whether the current selection can be moved
    // in the passed direction (i.e. can we move up/down without any problem)
    public final boolean canMove(final boolean direction) {
        // move selection down
        if (direction) {
            if (index + 1 < itemTotal) {
                return true;
            } else {
                return false;
            }
            // move selection up
        } else {
            if (index - 1 >= 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    // method: move the selection in the passed direction
    public final void moveSelection(final boolean direction) {
        // move selection down
        if (direction) {
            if (index + 1 < itemTotal) {
                ++index;
                selectedY += rowHeight;
            }
            // move selection up
        } else {
            if (index - 1 >= 0) {
                // skip the section header above this row
                if (seenKeys.containsKey(String.valueOf(index))) {
                    selectedY -= renderer.getHeightFor(200);
                }
                selectedY -= rowHeight;
                --index;
            }
        }
    }
}
