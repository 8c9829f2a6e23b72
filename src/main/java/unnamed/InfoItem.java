package unnamed;

import javax.microedition.lcdui.Graphics;

import com.game.AppController;

/**
 * Simple content item that displays a single line of text.
 */
public final class InfoItem extends UiItem {
    /** text to display */
    public String text = "";
    private TextRenderer renderer;
    private boolean selected = false;

    public InfoItem() {
        renderer = TextRenderer.getInstance();
    }

    /**
     * Not focusable, and canMove returns false, so navigation passes over this item.
     */
    public boolean isFocusable() {
        return false;
    }

    public void onShow() {
        // nothing to do
    }

    public void onHide() {
        // nothing to do
    }

    public void paintContent(Graphics g, int y, int offset, int height,
                             int width) {
        // draw a line of text
        g.setColor(1791006);
        // Same height as measureHeight: the font height plus 2 pixels above and below the text. A
        // 12-pixel font gives a 16-pixel strip.
        g.fillRect(0, y, width, renderer.getFontHeight(2) + 4);
        renderer.drawText(g, text, 5, y + 2, 0, 0,
                20, 2);
    }

    public boolean canMove(boolean downward) {
        return false;
    }

    public int measureHeight(int width) {
        // single line of text
        return renderer.getFontHeight(2) + 4;
    }

    public void moveSelection(boolean forward) {
        // nothing to do
    }

    public Object getValue() {
        // nothing selectable
        return null;
    }

    public int getSelectedY() {
        return 0;
    }

    public int getSelectedHeight() {
        return getHeightFor(AppController.getInstance().navigator.canvasWidth);
    }
}
