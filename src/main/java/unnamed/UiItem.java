/*
 * Base for widgets placed on a screen: it holds an optional title band, a listener to notify and a
 * clip stack. Subclasses supply content painting, sizing and selection behaviour. paintItem draws
 * the band and then calls paintContent below it. getHeightFor adds the same band height to
 * measureHeight, so layout and painting agree as long as the title is set through setTitle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class UiItem {
  
  private FieldListener listener;

  private String title;

  private boolean centerTitle;

  private int titleHeight;

  private Vector clipStack;

  public UiItem() {
    this.title = "";
    this.centerTitle = false;
    this.titleHeight = 0;
    this.clipStack = new Vector();
  }

  public final void paintItem(final Graphics g, final int top, final int left, final int h, final int w) {
    int y = top;
    // The band's height equals titleHeight from setTitle: the same font height plus 4.
    if(hasTitle()) {
      TextRenderer renderer = TextRenderer.getInstance();
      g.setColor(0x1b541e);
      g.fillRect(0, y, w, renderer.getFontHeight(2) + 4);
      if(centerTitle) {
        renderer.drawText(g, title, w / 2 - renderer.stringWidth(title, 2) / 2, y + 2, 0, 0, 0x14, 2);
      } else {
        renderer.drawText(g, title, 5, y + 2, 0, 0, 0x14, 2);
      }
      y += titleHeight;
    }
    try {
      // Content starts below the band, always at left 0. Any exception it throws is caught, so a
      // failing item just stops painting rather than propagating the error.
      paintContent(g, y, 0, h, w);
    } catch(final Exception ex) {
      return;  
    }
  }

  protected abstract void paintContent(final Graphics g, final int top, final int left, final int h, final int w);

  protected boolean hasTitle() {
    return  this.title != null && this.title.length() > 0;
  }
  
  public abstract boolean isFocusable();
  
  public abstract void onShow();
  
  public abstract void onHide();
  
  public abstract int getSelectedY();
  
  protected abstract int measureHeight(final int availableSpace);
  
  public abstract boolean canMove(final boolean forward);
  
  public abstract void moveSelection(final boolean forward);
  
  public abstract Object getValue();

  public abstract int getSelectedHeight();

  public final int getHeightFor(final int width) {
    // For example, 20 pixels of content and a title font 14 pixels high give 20 + 18 = 38.
    int result = measureHeight(width);
    if(hasTitle()) {
      result += titleHeight;
    }
    return result;
  }
  
  public final void setTitle(final String title, final boolean center) {
    // Null and empty both clear the title and its height, so hasTitle turns false and no band is
    // drawn or measured.
    if(title == null || title.length() == 0) {
      titleHeight = 0;
      this.title = "";
    } else {
      titleHeight = TextRenderer.getInstance().getFontHeight(2) + 4;
      this.title = title;
    }
    centerTitle = center;
  }
  
  public final int getTitleHeight() {
    return titleHeight;
  }
  
  public final void setListener(FieldListener listener) {
    this.listener = listener;
  }

  public void notifyChanged() {
    notifyListener();
  }

  protected final void notifyListener() {
    // Without a listener the notification is dropped.
    if(this.listener == null) return;
    this.listener.onFieldSelected(this);
  }
  
  /**
   * Saves the current clip rectangle; each call must be matched by a later popClip.
   */
  protected final void pushClip(final Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int[] clipSettings = { clipX, clipY, clipWidth, clipHeight };
    this.clipStack.addElement(clipSettings);
  }

  protected final int[] popClip(final Graphics g) {
    int size = this.clipStack.size();
    // Restores the most recently saved clip, last in first out; with an empty stack this reads
    // index -1 and throws.
    int[] result = (int[]) this.clipStack.elementAt(size - 1);
    this.clipStack.removeElementAt(size - 1);
    g.setClip(result[0], result[1], result[2], result[3]);
    return result;
  }
  
}
