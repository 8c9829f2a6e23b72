/*
 * Full-screen welcome page with no menu, title or subtitle bar, but with a soft-key bar. It paints
 * a white and green background, the skyline image, and a rounded dialog holding the heading and
 * the wrapped body text. Near the bottom it adds an image when the text leaves room. heading and
 * body are public and are read on every paint. Actions and menu updates are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WelcomeScreen extends ScreenContainer {
    private TextRenderer textPainter;
    private int offset;
    private int margin;
    public String heading;
    public String body;
    private int scrollY;
    private int textStyle;

    public WelcomeScreen() {
        super("", "", "");
        this.offset = 0;
        this.margin = 10;
        this.hasMenu = false;
        this.hasTitleBar = false;
        this.hasSubtitleBar = false;
        this.hasSoftKeyBar = true;
        this.textPainter = TextRenderer.getInstance();
        this.showsAdBanner = false;
        this.adKey = "2119";
        this.scrollY = 0;
        this.textStyle = 1;
    }

    public final void onAction(int action) {

    }

    protected final void paintBody(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.width, this.height + this.originY);
        g.setColor(39168);
        g.fillRect(0, this.originY + this.height / 2, this.width, this.height / 2 + 2);
        if (ImageCache.getInstance().getSkylineImage() != null) {
            g.drawImage(ImageCache.getInstance().getSkylineImage(), this.width / 2 - 180, this.originY + this.height / 2 - 50, Graphics.TOP | Graphics.LEFT);
        }
        // The dialog is centered at 90% of the width. For example, width 240 gives a dialog 216
        // wide at x 12.
        int dialogWidth = (int) (this.width * 0.9);
        int x = (this.width - dialogWidth) / 2;
        this.textPainter.layout(this.textStyle, this.body, dialogWidth - 20);
        // The text is drawn at (2000, 2000) only to get its wrapped height for sizing. It is drawn
        // again inside the dialog below.
        int bodyHeight = this.textPainter.drawWrapped(g, 2000, 2000, dialogWidth - 20, 2);
        int dialogHeight;
        // The dialog height is at least height - 80 and grows to the body height + 50 if that is
        // larger. For example, height 300 gives 220, but a body of 200 gives 250.
        if ((dialogHeight = this.height - 80) < bodyHeight + 50) {
            dialogHeight = bodyHeight + 50;
        }
        g.setColor(0);
        // x is also used as the top offset, so the top margin equals the side margin. The inner
        // fill is inset 2 pixels to leave a black border.
        g.fillRoundRect(x, this.originY + x, dialogWidth, dialogHeight, 20, 20);
        g.setColor(48905);
        g.fillRoundRect(x + 2, this.originY + x + 2, dialogWidth - 4, dialogHeight - 4, 20, 20);
        this.textPainter.drawText(g, this.heading, x + 10, this.originY + x + this.margin, 0, 0, 20, 0);
        g.setColor(0);
        g.drawLine(x, this.originY + x + 2 * this.margin + this.textPainter.getFontHeight(0), this.width - x - 2, this.originY + x + 2 * this.margin + this.textPainter.getFontHeight(0));
        // The current clip is saved, the body is clipped to the dialog, and the saved clip is
        // restored. This keeps long text from drawing outside the dialog.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip(x, this.originY + x, dialogWidth, dialogHeight - 4);
        this.textPainter.drawWrapped(g, x + 10, this.originY + x + 2 * this.margin + this.textPainter.getFontHeight(0) + 10, dialogWidth - 20, 2);
        g.setClip(cx, cy, cw, ch);
        // The image is drawn only when the estimated bottom of the text lies above height - 86. It
        // is anchored at the bottom, 24 pixels above the screen's lower edge.
        if (x + 2 * this.margin + this.textPainter.getFontHeight(0) + 10 + bodyHeight < this.height - 24 - 62) {
            g.drawImage(ImageCache.getInstance().getAkiImage(), this.width / 2, this.originY + this.height - 24, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public final void updateMenu(StickerCarousel menu) {

    }
}
