/*
 * Draws one list row in one of four layouts chosen by the style byte. Style 0 is an icon with one
 * line of text. Style 1 is an icon with a title and a wrapped subtitle. Style 2 is an icon with a
 * title. Style 3 is an underlined title. A focused row gets the highlight fill and an unfocused
 * row gets backgroundColor if it is non-zero. The row's height is worked out from TextRenderer
 * font metrics both while painting and in measureHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.AppController;

public final class ListRow extends UiItem {

    private byte style;
    private boolean isFocused = false;
    private TextRenderer renderer;
    /**
     * Set while painting the background and then used to centre the style 1 icon and title; when
     * no background is painted, the value from an earlier paint, or 44 at first, is used.
     */
    private int rowHeight = 44;

    /**
     * Zero means no background is painted at all, so pure black cannot be used as a background
     * colour.
     */
    public int backgroundColor = 0;

    public String title = "";
    public String subtitle = "";
    public Image icon = null;

    public ListRow(byte style) {
        this.style = style;
        this.renderer = TextRenderer.getInstance();
    }

    public ListRow(byte style, String title, String subtitle, Image icon) {
        this(style);
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }


    public ListRow(byte style, String title, Image icon) {
        this(style, title, "", icon);
    }

    @Override
    public final boolean isFocusable() {
        return true;
    }

    @Override
    public final void paintContent(Graphics g, int y, int x, int maxHeight, int width) {
        if (isFocused) {
            g.setColor(48905);

            switch (style) {
                case 0:
                    rowHeight = 8 + renderer.getFontHeight(0);
                    g.fillRect(0, y, width, rowHeight);
                    break;

                case 1:
                    renderer.layout(1, subtitle, width - 55);
                    // The style 1 height is 17 padding, plus the title font height, plus 2, plus
                    // one wrapped line of font 1 and gap per subtitle line. For example, font
                    // heights 12 and 10, a gap of 2 and two lines give 17+12+2+2*12 = 55. The 55
                    // taken from the wrap width leaves room for the icon column on the left.
                    rowHeight = 17 + renderer.getFontHeight(0) + 2 + renderer.getLineCount() * (renderer.getFontHeight(1) + renderer.getLineGap());
                    g.fillRect(0, y, width, rowHeight);
                    break;

                case 2:
                    rowHeight = 15 + renderer.getFontHeight(1);
                    g.fillRect(0, y, width, rowHeight);
                    break;

                case 3:
                    rowHeight = renderer.getFontHeight(2) + (2 * renderer.getLineGap());
                    // For style 3 only the title's width, starting at x 7, is highlighted rather
                    // than the whole row.
                    g.fillRect(7, y, renderer.stringWidth(title, 2), rowHeight);
                    break;
            }
        } else if (backgroundColor != 0) {
            g.setColor(backgroundColor);

            switch (style) {
                case 0:
                    rowHeight = 8 + renderer.getFontHeight(0);
                    g.fillRect(0, y, width, rowHeight);
                    break;

                case 1:
                    renderer.layout(5, subtitle, width - 55);
                    rowHeight = 17 + renderer.getFontHeight(0) + 2 + renderer.getLineCount() * (renderer.getFontHeight(1) + renderer.getLineGap());
                    g.fillRect(0, y, width, rowHeight);
                    break;

                case 2:
                    rowHeight = 15 + renderer.getFontHeight(1);
                    g.fillRect(0, y, width, rowHeight);
                    break;

                case 3:
                    rowHeight = renderer.getFontHeight(2) + (2 * renderer.getLineGap());
                    g.fillRect(7, y, renderer.stringWidth(title, 2), rowHeight);
                    break;
            }
        }

        if (this.icon != null) {
            switch (this.style) {
                case 0:
                    // The anchor 20 is Graphics.TOP|LEFT, so the coordinates are the image's
                    // top-left corner.
                    g.drawImage(icon, 7, y + 4, 20);
                    break;

                case 1:
                    g.drawImage(this.icon, 3, y + ((rowHeight - this.icon.getHeight()) / 2), 20);
                    break;

                default:
                    g.drawImage(icon, 3, y + 1, 20);
                    break;
            }
        }

        switch (style) {
            case 0:
                if (isFocused) {
                    renderer.drawText(g, this.title, 30, y + 4, 0, 0, 20, 1);
                } else {
                    renderer.drawText(g, this.title, 30, y + 4, 0, 0, 20, 5);
                }

                break;

            case 1:
                if (isFocused) {
                    if ((subtitle != null) && !subtitle.equals("")) {
                        renderer.drawText(g, this.title, 41, y + 7, 0, 0, 20, 0);
                        // The layout is done again here because the background step only runs it
                        // when the row is focused or has a background colour, and drawWrapped
                        // draws the lines from the latest layout.
                        renderer.layout(1, subtitle, width - 55);
                        renderer.drawWrapped(g, 41, y + 7 + renderer.getFontHeight(0) + 2, width - 55, renderer.getLineGap());
                    } else {
                        renderer.drawText(g, this.title, 41, y + ((rowHeight - renderer.getFontHeight(0)) / 2), 0, 0, 20, 0);
                    }
                } else {
                    if ((subtitle != null) && !subtitle.equals("")) {
                        renderer.drawText(g, this.title, 41, y + 7, 0, 0, 20, 4);
                        renderer.layout(5, subtitle, width - 55);
                        renderer.drawWrapped(g, 41, y + 7 + renderer.getFontHeight(0) + 2, width - 55, renderer.getLineGap());
                    } else {
                        renderer.drawText(g, this.title, 41, y + ((rowHeight - renderer.getFontHeight(0)) / 2), 0, 0, 20, 4);
                    }
                }

                break;

            case 2:
                if (isFocused) {
                    renderer.drawText(g, this.title, 41, y + 7, 0, 0, 20, 0);
                } else {
                    renderer.drawText(g, this.title, 41, y + 7, 0, 0, 20, 4);
                }

                break;

            case 3:
                if (isFocused) {
                    renderer.drawText(g, this.title, 7, y + renderer.getLineGap(), 0, 0, 20, 2);
                    g.setColor(0xffffff);
                    // The underline sits one font-2 height below the row top and spans exactly the
                    // title's width, so it lines up with the style 3 highlight box.
                    int ulineY = renderer.getFontHeight(2);
                    g.drawLine(7, y + ulineY, renderer.stringWidth(this.title, 2) + 7, y + ulineY);
                } else {
                    renderer.drawText(g, this.title, 7, y + renderer.getLineGap(), 0, 0, 20, 6);
                    g.setColor(0x000000);
                    int ulineY = renderer.getFontHeight(2);
                    g.drawLine(7, y + ulineY, renderer.stringWidth(this.title, 2) + 7, y + ulineY);
                }

                break;
        }
    }

    @Override
    public final int measureHeight(int width) {
        switch (style) {
            case 0:
                return 8 + renderer.getFontHeight(1);

            case 1:
                renderer.layout(1, subtitle, width - 55);
                // The formula matches the one in paintContent, so the space reserved by the
                // container and the painted highlight have the same height.
                return 17 + renderer.getFontHeight(0) + 2 + renderer.getLineCount() * (renderer.getFontHeight(1) + renderer.getLineGap());

            case 2:
                return 15 + renderer.getFontHeight(1);

            case 3:
                return renderer.getFontHeight(2) + (renderer.getLineGap() << 2);

            default:
                return 0;
        }
    }

    public final Object getValue() {
        return null;
    }

    public final boolean canMove(boolean forward) {
        return false;
    }

    public final void moveSelection(boolean forward) {
    }

    public final void onHide() {
        isFocused = false;
    }

    /**
     * Focus is only tracked through show and hide; the row has no inner selection, so canMove is
     * always false and moveSelection does nothing.
     */
    public final void onShow() {
        isFocused = true;
    }

    public final int getSelectedY() {
        return 0;
    }

    public final int getSelectedHeight() {
        // The whole row counts as the selected area, measured at the navigator's full canvas width
        // rather than the width the row was laid out at.
        return this.getHeightFor(AppController.getInstance().navigator.canvasWidth);
    }

}
