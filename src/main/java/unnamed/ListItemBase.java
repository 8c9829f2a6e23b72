/*
 * Abstract base for list items that hold keyed entries, track the selected key, index and focus,
 * and receive downloaded images. onDataReceived turns downloaded bytes into cached images keyed by
 * id and asks the navigator to redraw.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.game.AppController;

public abstract class ListItemBase extends UiItem implements DataListener{

    protected ParamMap items;

    protected String selectedKey;

    protected int index = 0;

    protected boolean focused;

    protected ParamMap imageCache;
    protected Vector pendingKeys;
    protected Image placeholder;

    protected int selectedY;

    protected TextRenderer textRenderer;

    protected ListItemBase(){
    }

    public final int getSize() {
      if (items == null)
        return 0;

      return items.size();
    }

    /**
     * Only a list with at least one entry can take focus; a null map counts as empty.
     */
    public final boolean isFocusable() {
      if (items==null)
        return false;

      if (items.size() > 0)
        return true;

      return false;
    }

    public final int getSelectedY(){
      return selectedY;
    }

    public final Object getValue(){
      return selectedKey;
    }

    public final int getIndex() {
      return index;
    }

    /**
     * Bytes that decode become the cached image, and bytes that fail to decode cache the
     * placeholder. A failed download also caches the placeholder but drops the id from pendingKeys
     * only when data is non-null. Every call ends with a navigator refresh so the new image is
     * drawn.
     */
    public final void onDataReceived(boolean success, byte[] data, String id){
      if (success) {
        try {
          Image img = Image.createImage(data, 0, data.length);
          imageCache.put(id, img);
        }
        catch (Exception ex) {
          imageCache.put(id, placeholder);
        }
      }
        else {
            imageCache.put(id, placeholder);
            if (data != null) {
                pendingKeys.removeElement(id);
              }
          }
        AppController.getInstance().navigator.refresh();
      }

    public final void onHide(){
      focused = false;
    }

    public final void onShow(){
      focused = true;
    }
}
