/*
 * Draws a list of encounter entries. Each row gets an alternating or highlighted background,
 * wrapped text with the user name and encounter count, a profile picture loaded on demand, and a
 * left column chosen by mode. refresh() fixes each row at 44 and sums the rows into contentHeight,
 * and drawRow returns the same height for painting. A picture is requested once per user name
 * through AppController.loadImage with this panel as listener. onDataReceived then stores the
 * decoded image or the fallback icon in imageCache and asks the navigator to refresh, so the next
 * paint shows it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.AppController;

/**
 * list of encounter entries with profile pictures
 */
public final class EncounterListPanel
extends ObjectList {

    /**
     * Any other value leaves the left column empty.
     */
    private int mode; // 0=symbol, 1=position number, 2=rank from entry data
    
    private ParamMap imageCache; // key = image
    /**
     * Holds user names whose image load has started, so repaints do not request the same image
     * again.
     */
    private Vector requestedKeys;
    

    /**
     * creates a new encounter-listing panel
     */
    public EncounterListPanel(ScreenContainer parent, int mode) {
        super(parent);

        this.mode = mode;
        
        this.imageCache = new ParamMap();
        this.requestedKeys = new Vector();
    }
    

    protected final synchronized void refresh() {
        this.contentHeight = 0;
        
        // row heights for the selected and the unselected state
        this.selectedHeights = new int[this.items.length];
        this.rowHeights = new int[this.items.length];

        // sum up the rows, remembering where the selected one starts
        for (int i = 0; i < this.items.length; i++) {
            // Every row is 44 high, selected or not, so contentHeight is 44 times the item count:
            // 5 items give 220, and with item 2 selected and focused, selectedY is 88.
            this.selectedHeights[i] += 44;
            this.rowHeights[i] += 44;

            if ((getSelected() == i) && isFocused()) {
                this.selectedY = this.contentHeight;
                this.contentHeight += this.selectedHeights[i];
            } else {
                this.contentHeight += this.rowHeights[i];
            }
        }
    }
    
    
    /**
     * renders an entry at the given position and with the specified width
     */
    protected final int paintItem(int index, Graphics g, int yPos, int width) {
        return drawRow(index, g, yPos, width);
    }
    
    /**
     * draws a single row
     */
    private int drawRow(int index, Graphics g, int yPos, int width) {
        int height = 0;
        
        try {
            // selectedHeights holds the same 44 as rowHeights for every row, so the returned
            // height always matches what refresh summed.
            height = this.selectedHeights[index];

            // Entry data is looked up by the item's string form; a missing map or key throws, and
            // the catch below returns the height already set.
            ParamMap entry = this.extras.getMap(String.valueOf(this.items[index]));
            
            String userName = entry.getString("u");
            
            // background
            int font;
            if ((index == getSelected()) && isFocused()) {
                // render selected row
                g.setColor(0xbf09);
                g.fillRect(0, yPos, width, height);  
                font = 1;
            } else if ((index % 2) == 0) {
                // render even row
                g.setColor(0xe6e6e6);
                g.fillRect(0, yPos, width, height);
                font = 5;
            } else {
                // render odd row
                g.setColor(0xffffff);
                g.fillRect(0, yPos, width, height);
                font = 5;
            }
         
            // text
            renderer.layout(font, userName.concat("\n").concat(entry.getString("c").concat(" encounters")), this.form.width - 8 - 55);
       
            renderer.drawWrapped(g, 82, yPos + 8, width - 55, renderer.getLineGap() + 2);
       
            // (profile-picture)
            if (this.requestedKeys.contains(userName)) {
                // image already requested, draw it once it is there
                if (this.imageCache.containsKey(userName)) g.drawImage((Image) this.imageCache.get(userName), 36, yPos+2, Graphics.TOP | Graphics.LEFT);
            } else {
                // start loading image
                this.requestedKeys.addElement(userName);
                // The name is recorded before the load starts, so rows painted while the answer is
                // pending only wait for imageCache to fill.
                AppController.getInstance().loadImage(false, userName, 40, this);
            }
        
            // left column, depending on mode
            switch (this.mode) {
            case 0:
                g.drawImage(ImageCache.getInstance().getSymbol((byte) 13), 3, yPos+2, Graphics.TOP | Graphics.LEFT);
                break;
            case 1: 
                // Positions are 1-based: index 0 shows "1.".
                renderer.drawText(g, String.valueOf(index + 1) + ".", 16, yPos + 15, width - 55, 0, Graphics.LEFT, 4);
                break;
            case 2: 
                // The p value gets a trailing dot, e.g. 3 becomes "3.", while "?" is shown as is.
                renderer.drawText(g, entry.getString("p").equals("?") ? "?" : entry.getString("p").concat("."), 16, yPos + 15, width - 55, 0, Graphics.LEFT, 4);
                break;
            default: break;
            }
            
        } catch (Exception e) {
            // something's wrong -> ignore
        }
            
        return height;
    }
    
    public final void onDataReceived(boolean success, byte[] buf, String tag) {
        if (success) {
            try {
                // An undecodable buffer falls back to the shared list icon, so the row stops
                // waiting.
                this.imageCache.put(tag, Image.createImage(buf, 0, buf.length));
            } catch (Exception ex) {
                this.imageCache.put(tag, ObjectList.icon);
            }
        } else {
            this.imageCache.put(tag, ObjectList.icon);
        
            if (buf != null) {
                // Only a failure that still carried a buffer drops the name, letting the next
                // paint request the image again; a failure with a null buffer keeps the fallback
                // icon for good.
                this.requestedKeys.removeElement(tag);
            }
        }

        // Repaints through the navigator so rows waiting for this image draw it.
        AppController.getInstance().navigator.refresh();
    }
    
}
