package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// List: sticker sets grouped by section
public final class StickerSectionList extends ListItemBase {

    // text object used to layout/draw section headers
    private InfoItem sectionHeader;
    // text render object for this class
    private TextRenderer textRenderer;
    // array that holds sticker section names
    private String[] labels;
    // row indices at which a new section starts
    private ParamMap sectionStartRows = new ParamMap();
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
        textRenderer = TextRenderer.getInstance();

        // set min height = (margin * 2) + three text lines + line spacing
        final int minHeight = (margin * 2) + (textRenderer.getFontHeight(5) * 3) + (textRenderer.getLineGap() * 2);
        // Example: font 12 and gap 2 give 6+36+4 = 46. Font 10 gives 40, which is raised to the 44
        // floor.
        minRowHeight = (minHeight < 44) ? 44 : minHeight;
        rowHeight = minRowHeight;

        // make sure the list is not null
        items = (stickerSetsList != null) ? stickerSetsList : new ParamMap();

        imageCache = new ParamMap();
        // pendingKeys records every sticker image already requested, so each key is requested at
        // most once.
        pendingKeys = new Vector();

        //cache some labels
        labels = new String[] {"sticker templates", "what i am", "what i do for a living", "where i am during the day", "where i am at night", "what i'm busy with", "what i love", "what i have to offer", "what i'm missing", "what i listen to", "what i like watching", "what i spend my money on", "everything else", ""};
        //create label item
        sectionHeader = new InfoItem();

        // fallback image
        placeholder = ImageCache.getInstance().getAppIcon();
    }

    // method: paints the item(s) in the list
    public final void paintContent(final Graphics g, final int top, final int left, final int height, final int width) {
        textRenderer = TextRenderer.getInstance();
        int count = 0;
        int rowIdx = 0;
        int startY = top;

        // Section numbers index labels directly, so sections 0..13 use labels[0..13].
        int startSection = 0, endSection = 13;
        // sections 55 and 56 are shown on their own
        if (items.containsKey(String.valueOf(55))) {
            startSection = endSection = 55;
        }
        if (items.containsKey(String.valueOf(56))) {
            // Sections 55 and 56 are painted alone. If both are present, 56 wins because it is
            // checked last.
            startSection = endSection = 56;
        }

        //render all item sections
        for (int section = startSection; section <= endSection; ++section) {
            if (items.containsKey(String.valueOf(section))) {
                final ParamMap stickers = items.getMap(String.valueOf(section));

                // render simple label
                if (section == 55) {
                    sectionHeader.text = "stickers in common";
                } else if (section == 56) {
                    sectionHeader.text = "";
                } else {
                    sectionHeader.text = labels[section];
                }

                // Each present section gets its header, and rows start below it.
                sectionHeader.paintContent(g, startY, 0, 0, width);

                startY += sectionHeader.getHeightFor(width);
                boolean isNewSection = true;

                // paint each object in the 'item[section]' hashtable
                for (final Enumeration e = stickers.keys(); e.hasMoreElements();) {
                    if (isNewSection) {
                        // The first row of each section is stored by its global row number, which
                        // getSelectedHeight and moveSelection use to account for the header.
                        sectionStartRows.put(String.valueOf(count), "1");
                        isNewSection = false;
                    }

                    // count rises for every row, visible or not, so row numbers match index.
                    ++count;
                    //parse sticker set key
                    final String itemKey = (String) e.nextElement();

                    // ...if the item is visible..
                    if (startY < (g.getClipY() + g.getClipHeight()) && startY + rowHeight > g.getClipY()) {
                        // ...get the current object
                        final ParamMap sticker = stickers.getMap(itemKey);

                        // paint cell border
                        if ((rowIdx % 2) == 0) {
                            // Even rows get the grey band, counted across all sections.
                            g.setColor(0xe6e6e6);
                            g.fillRect(0, startY, width, rowHeight);
                        }

                        //set the item's color to highlighted while active
                        if (focused && index == rowIdx) {
                            // The selection data, selectedY (relative to top) and selectedKey
                            // update only while the selected row lies inside the clip.
                            selectedData = sticker;
                            selectedY = startY - top;

                            // set the color for the current item
                            g.setColor(0x00bf09);
                            g.fillRect(0, startY, width, rowHeight);

                            // draw sticker name
                            textRenderer.drawText(g, String.valueOf(itemKey), 47, startY + margin, 0, 0, Graphics.TOP | Graphics.LEFT, 1);
                            // The "w" value must parse as an integer, or painting throws. Counts
                            // above 500 read "over 500".
                            final String wearerCountLabel = (Integer.parseInt(String.valueOf(sticker.get("w"))) > 500) ? "over 500 sticker wearers" : String.valueOf(sticker.get("w")) + " sticker wearer(s)";
                            // draw wearer count label
                            textRenderer.drawText(g, wearerCountLabel, 47, startY + textRenderer.getFontHeight(1) + textRenderer.getLineGap() + margin, 0, 0, Graphics.TOP | Graphics.LEFT, 1);
                            selectedKey = itemKey;
                        } else {

                            // draw label for non-highlighted items
                            textRenderer.drawText(g, String.valueOf(itemKey), 47, startY + margin, 0, 0, Graphics.TOP | Graphics.LEFT, 5);
                            final String wearerCountLabel = (Integer.parseInt(String.valueOf(sticker.get("w"))) > 500) ? "over 500 sticker wearers" : String.valueOf(sticker.get("w")) + " sticker wearer(s)";
                            // draw wearer count label
                            textRenderer.drawText(g, wearerCountLabel, 47, startY + textRenderer.getFontHeight(5) + textRenderer.getLineGap() + margin, 0, 0, Graphics.TOP | Graphics.LEFT, 5);
                        }

                        // get sticker price category (pC)
                        final int priceCategory = Integer.parseInt(String.valueOf(sticker.get("p")));
                        //create text string based on pC
                        final int font = (focused && index == rowIdx) ? 1 : 5;

                        // Category "p" from 0 to 3 maps to a label, and anything else shows "?".
                        // The text is drawn on the third line, 2*(font height + gap) + margin
                        // down.
                        switch (priceCategory) {
                            // secret
                            case 0:
                                textRenderer.drawText(g, "secret", 47, startY + (2 * textRenderer.getFontHeight(font)) + (2 * textRenderer.getLineGap()) + margin, 0, 0, Graphics.TOP | Graphics.LEFT, font);

                                break;
                            // exclusive
                            case 1:
                                textRenderer.drawText(g, "exclusive", 47, startY + (2 * textRenderer.getFontHeight(font)) + (2 * textRenderer.getLineGap()) + margin, 0, 0, Graphics.TOP | Graphics.LEFT, font);

                                break;
                            // on request
                            case 2:
                                textRenderer.drawText(g, "on request", 47, startY + (2 * textRenderer.getFontHeight(font)) + (2 * textRenderer.getLineGap()) + margin, 0, 0, Graphics.TOP | Graphics.LEFT, font);

                                break;
                            // price category 'free to take'
                            case 3:
                                textRenderer.drawText(g, "free to take", 47, startY + (2 * textRenderer.getFontHeight(font)) + (2 * textRenderer.getLineGap()) + margin, 0, 0, Graphics.TOP | Graphics.LEFT, font);

                                break;
                            // unknown category
                            default:
                                textRenderer.drawText(g, "?", 47, startY + (2 * textRenderer.getFontHeight(font)) + (2 * textRenderer.getLineGap()) + margin, 0, 0, Graphics.TOP | Graphics.LEFT, font);

                        }

                        // try to draw image if loaded
                        if (pendingKeys.contains(itemKey)) {
                            // A key that was requested but is not cached yet draws no image until
                            // the load completes.
                            if (imageCache.containsKey(itemKey)) {
                                g.drawImage((Image) imageCache.get(itemKey), 2, startY + margin, Graphics.TOP | Graphics.LEFT);
                            }
                        } //load pending images
                        else {
                            pendingKeys.addElement(itemKey);
                            com.game.AppController.getInstance().loadImage(true, itemKey, 40, this);
                        }
                    }

                    // startY and rowIdx advance for off-clip rows too, so row positions do not
                    // depend on the clip.
                    startY += rowHeight;
                    ++rowIdx;
                }

                // paint a hint if the list is empty (i.e. no stickers here)
                if (items.size() == 0) {
                    textRenderer.drawText(g, "(no stickers)", 50, startY + margin, 0, 0, Graphics.TOP | Graphics.LEFT, 5);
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
                // An empty list still reserves 20 pixels.
                return 20;
            } else {
                // try to estimate the height required for all items in the array list
                //array list
                itemTotal = 0;

                // One header height is counted for each entry in items.
                int sectionHeight = items.size() * sectionHeader.getHeightFor(w);

                Hashtable stickers;
                //handle section 55 on its own
                if (items.containsKey(String.valueOf(55))) {
                    stickers = items.getMap(String.valueOf(55));
                    itemTotal += stickers.size();
                    // itemTotal set here bounds canMove and moveSelection, so measureHeight must
                    // run before navigation.
                    sectionHeight += stickers.size() * rowHeight;
                } //handle section 56 on its own
                else if (items.containsKey(String.valueOf(56))) {
                    stickers = items.getMap(String.valueOf(56));
                    itemTotal += stickers.size();
                    sectionHeight += stickers.size() * rowHeight;
                } else {
                    for (int i = 0; i < 13; ++i) {
                        if (items.containsKey(String.valueOf(i))) {
                            stickers = items.getMap(String.valueOf(i));
                            itemTotal += stickers.size();

                            sectionHeight += stickers.size() * rowHeight;
                        }
                    }
                }
                return sectionHeight;
            }
            // return 0 if the list is null
        } else {
            return 0;
        }
    }

    // method: returns the height of the currently selected line
    public final int getSelectedHeight() {
        // rows that start a section also carry the section header
        return (sectionStartRows.containsKey(String.valueOf(index))) ? rowHeight + sectionHeader.getHeightFor(200) : rowHeight;
    }

    // method: determines whether the current selection can be moved
    // in the passed direction (i.e. can we move up/down without any problem)
    public final boolean canMove(final boolean direction) {
        // move selection down
        if (direction) {
            // Stops at the last row counted by the most recent measureHeight.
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
                // Moving down adds only rowHeight.
                selectedY += rowHeight;
            }
            // move selection up
        } else {
            if (index - 1 >= 0) {
                // skip the section header above this row
                if (sectionStartRows.containsKey(String.valueOf(index))) {
                    selectedY -= sectionHeader.getHeightFor(200);
                }
                selectedY -= rowHeight;
                --index;
            }
        }
    }
}
