/*
 * Bottom menu strip of up to six labelled icons held in fixed arrays. Callers fill it with
 * setItem, set the count with setCount and place the selection with scrollTo. paint draws the
 * background, a tab holding the selected label, a centre pointer, and the icons 27 pixels apart
 * from scrollX. next and previous move the selection one slot and slide the strip by repainting
 * synchronously until it settles.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StickerCarousel {

    private MainCanvas canvas;

    private int y;

    private int height;

    private int scrollX = 0;

    /**
     * Six slots; setItem with an index of 6 or more throws ArrayIndexOutOfBoundsException.
     */
    private String[] labels = new String[6];

    private byte[] icons = new byte[6];

    private int fontIndex;

    private Image frameImage;

    private static TextRenderer renderer;

    private int selected = 0;

    private Image pointerImage;

    private Image triImage;

    private int count = 0;

    public StickerCarousel(MainCanvas canvas) {
        this.canvas = canvas;
        renderer = TextRenderer.getInstance();
        this.frameImage = renderer.frame;
        this.fontIndex = 2;
        // The height is 3 pixels of padding on each side of the label font plus a 27-pixel icon
        // row.
        height = 3 + renderer.getFontHeight(fontIndex) + 3
                 + 27;
        // Item 0 starts centred. Later, scrollTo centres using the window width rather than the
        // canvas width.
        scrollX = canvas.getWidth() / 2;
        try {
            // A failed image load is ignored and leaves the image null.
            pointerImage = Image.createImage("/hls.png");
            triImage = Image.createImage("/tri.png");
        }
        catch (IOException ex) {
        }
    }

    public final void setItem(int index, String label, byte icon) {
        labels[index] = label;
        icons[index] = icon;
    }

    public final int getHeight() {
        return height;
    }

    public final void setY(int yVal) {
        y = yVal;
    }

    public final void paint(Graphics g, int width) {
        // keep the selection among the items, at once: no sliding inside paint
        if (selected > count - 1) {
            // With count 2 and selected 3, this jumps to 1; with count 0 it jumps to 0.
            scrollTo(Math.max(count - 1, 0));
        }
        g.setColor(0x9900);
        g.fillRect(0, y, width, height);

        if (count == 0)
          {
            return;
        }

        if (labels[selected] != null) {
            int labelW = renderer.stringWidth(labels[selected], fontIndex);
            int labelH = renderer.getFontHeight(fontIndex)
                         + 4;
            // The label tab sits half a font height above the strip's top edge, so it overlaps the
            // area above.
            int labelY = y - (renderer.getFontHeight(fontIndex) / 2);
            g.setColor(0x33CC33);
            g.fillRect( (width / 2) - ( (labelW + 4) / 2),
                       labelY,
                       labelW + 4, labelH + 1);
            if (frameImage != null) {
                // The frame image's 4-pixel left and right edges are drawn just outside each side
                // of the tab, using the RIGHT and LEFT anchors.
                g.drawRegion(frameImage, 0, 0,
                             4,
                             frameImage.getHeight(), 0,
                             (width / 2) - ( (labelW + 4) / 2), labelY,
                             Graphics.RIGHT | Graphics.TOP);
                g.drawRegion(frameImage,
                             frameImage.getWidth() - 4, 0,
                             4,
                             frameImage.getHeight(), 0,
                             (width / 2) + ( (labelW + 4) / 2), labelY,
                             Graphics.LEFT | Graphics.TOP);
            }
            // The triangle hangs below the tab, drawn 5 pixels left of centre.
            g.drawImage(triImage, width / 2 - (5), labelY + labelH,
                        Graphics.LEFT | Graphics.TOP);
            renderer.drawText(g, labels[selected],
                                (width / 2) - (labelW / 2),
                                labelY + 2,
                                0, 0, Graphics.LEFT | Graphics.TOP, fontIndex);
        }
        g.setColor(0xBF09);
        g.drawImage(pointerImage, width / 2,
                    y + 3 + renderer.getFontHeight(fontIndex) + 3 + 18,
                    Graphics.HCENTER | Graphics.VCENTER);
        // Icons are laid out from scrollX, so the selected one lands at the centre pointer.
        int x = scrollX;
        for (int i = 0; i < count; i++) {
            ImageCache.getInstance().drawIcon(icons[i], g, x,
                                              y + 3 + renderer.getFontHeight(fontIndex) + 3 +
                                              13,
                                              Graphics.HCENTER | Graphics.VCENTER);
            x += 27;
        }
    }

    /**
     * Jumps without animation: with width 240 and index 2, scrollX becomes 120 - 54 = 66.
     */
    public final void scrollTo(int index) {
        scrollX = canvas.getWindow().width / 2;
        selected = index;
        scrollX -= (index * 27);
    }

    public final int next() {
        if (selected >= count - 1) {
            return selected;
        }
        selected++;
        // slide one 27 pixel slot in steps of 9, about 100 ms per step
        int target = scrollX - 27;
        // Three steps of 9 make up one 27-pixel slot. serviceRepaints blocks until each frame is
        // painted, and the 100 ms sleep is skipped when painting itself took longer. The calling
        // thread is held for the whole slide.
        while (scrollX > target) {
            scrollX -= 9;
            long st = System.currentTimeMillis();
            canvas.repaint();
            canvas.serviceRepaints();
            long en = System.currentTimeMillis();
            long d = 100;
            if (en - st > 100) {
                d = 0;
            }
            try {
                Thread.sleep(d);
            }
            catch (InterruptedException ex) {
            }
        }
        return selected;
    }

    public final int previous() {
        // At the first item nothing moves. Otherwise the strip slides right in the same three
        // steps as next.
        if (selected == 0) {
            return 0;
        }
        selected--;
        int target = scrollX + 27;
        while (scrollX < target) {
            scrollX += 9;

            long st = System.currentTimeMillis();
            canvas.repaint();
            canvas.serviceRepaints();
            long en = System.currentTimeMillis();
            long d = 100;
            if (en - st > 100) {
                d = 0;
            }
            try {
                Thread.sleep(d);
            }
            catch (InterruptedException ex) {
            }
        }
        return selected;
    }

    /**
     * The selection is not checked here; paint pulls it back within range on the next draw.
     */
    public final void setCount(int count) {
        this.count = count;
    }

    public final int getSelected() {
        return selected;
    }

}
