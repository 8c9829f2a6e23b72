/*
 * Draws a non-focusable row of barCount boxes, the first level of them filled green and the rest
 * white. Any bar can be registered under a string key in one static map shared by all bars. Other
 * code can then look it up and call setLevel, and the new level shows the next time the bar is
 * painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelBar extends UiItem {

  /**
   * Shared by all instances; registering a second bar under the same key replaces the first.
   */
  private static ParamMap registry = new ParamMap();
  
  private int level;
  
  private int barCount = 3;
  
  public LevelBar(int barCount) {
    this.barCount = barCount;
  }
  
  public void register(String key) {
    registry.put(key, this);
  }
  
  public static LevelBar find(String key) {
    Object item = registry.get(key);
    if(item == null) return null;
    return (LevelBar) item;
  }
  
  public void onShow() {
  }

  public boolean isFocusable() {
    return false;
  }

  public void onHide() {
  }

  protected void paintContent(Graphics g, int y, int x, int h, int w) {
    final int ypos = y + 4;
    final int barSpacing = 4;
    // Worked example: w = 100 with 3 bars gives (100 - 4 - 5) / 3 = 30 pixels per bar. The bars
    // start at x = 4, 37 and 70, since each step is the bar width plus a 3-pixel gap.
    final int barWidth = (w - barSpacing - 5) / this.barCount;
    for(int i = 0; i < this.barCount; ++i) {
      g.setColor(0x999999);
      // A grey shadow offset 2 pixels right and down is drawn first, then a black box over it,
      // then a fill inset by 1 pixel that leaves a black border.
      g.fillRect(barSpacing + i * (3 + barWidth) + 1 + 1, ypos+1+1, barWidth, 7);
      g.setColor(0x000000);
      g.fillRect(barSpacing + i * (3 + barWidth), ypos, barWidth, 7);
      // level counts filled bars from the left, so 0 or less leaves every bar white and barCount
      // or more fills them all.
      if(i < this.level) {
        g.setColor(0x00bf09);
      } else {
        g.setColor(0xffffff);
      }
      g.fillRect(barSpacing + i * (3 + barWidth) + 1, ypos+1, barWidth - 2, 5);
    }
  }

  public int getSelectedHeight() {
    return 0;
  }

  protected int measureHeight(int availableSpace) {
    // 17 pixels: the 7-pixel bar at offset 4 plus its 2-pixel shadow, with 4 pixels to spare
    // below.
    return 11 * 1 + 6;
  }

  public int getSelectedY() {
    return 0;
  }

  public Object getValue() {
    return null;
  }

  public boolean canMove(boolean forward) {
    return false;
  }

  public void moveSelection(boolean forward) {
  }

  public void setLevel(int level) {
    this.level = level;
  }

}
