/*
 * Paints a full-screen startup splash, with the logo and web address heading in a white upper
 * area. Below them a skyline picture, when one is available, sits over a green lower half, with a
 * start message and a growing row of dots. Run as a thread, it adds one dot every 100 ms and
 * repaints, stopping after ten dots or once running is false.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas implements Runnable {

  private String startMessage;

  private String loadingDots;

  private boolean running;

  public SplashCanvas() {
    this.startMessage = TextUtil.format("starting nearmeet %s", "1.0");
    this.loadingDots = "";
    this.running = true;
    setFullScreenMode(true);
    // Text is sized from the longer screen side, so the choice does not depend on orientation.
    TextRenderer.init(getHeight() > getWidth() ? getHeight() : getWidth());
  }

  protected final void paint(Graphics g) {
    ImageCache cache = ImageCache.getInstance();
    g.setColor(0x00ffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    // An offset of 67 centres an image 134 pixels wide; the heading below is centred using its
    // measured width.
    g.drawImage(cache.getLogo(), getWidth() / 2 - 67, 15, Graphics.TOP | Graphics.LEFT);
    Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    g.setFont(labelFont);
    g.setColor(0);
    String heading = "www.nearmeet.example";
    g.drawString(heading, getWidth() / 2 - labelFont.stringWidth(heading) / 2, 48, Graphics.TOP | Graphics.LEFT);
    g.setColor(0x746e66);
    g.setColor(0x009900);
    // Green fills the bottom half. The skyline is drawn 50 pixels above the midpoint so it
    // straddles the boundary, and its left offset of 180 centres a picture 360 pixels wide.
    g.fillRect(0, getHeight() / 2, getWidth(), getHeight() / 2);
    if (ImageCache.getInstance().getSkylineImage() != null) {
      g.drawImage(ImageCache.getInstance().getSkylineImage(), getWidth() / 2 - 180, getHeight() / 2 - 50, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(0x00ffffff);
    g.setFont(menuFont);
    // Both lines are anchored by their bottom edges, 30 and 20 pixels above the screen bottom.
    // Each is recentred on every paint, because the dots string keeps growing.
    g.drawString(this.startMessage, getWidth() / 2 - menuFont.stringWidth(this.startMessage) / 2, getHeight() - 30, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString(this.loadingDots, getWidth() / 2 - menuFont.stringWidth(this.loadingDots) / 2, getHeight() - 20, Graphics.BOTTOM | Graphics.LEFT);
  }

  public final void run() {
    int i = 0;
    try {
      // At most ten ticks, so the dots stop after about one second; an interrupt ends the loop
      // early and silently.
      while (this.running && i < 10) {
        java.lang.Thread.sleep(100);
        this.loadingDots += ".";
        repaint();
        i++;
      }
    } catch (java.lang.InterruptedException e) {
    }
  }

}
