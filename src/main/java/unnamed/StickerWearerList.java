/*
 * A list of stickers. Each row shows the item's name, the number of wearers and an access label,
 * plus an image requested through loadImage the first time the row is painted. Row data comes from
 * extras as ParamMaps with keys h, w and p. refresh measures every row for both the focused and
 * unfocused state, and paintItem draws a row using those heights. onDataReceived stores each
 * arriving image, or a placeholder, and asks for a redraw. paintItem and onDataReceived both read
 * and write pendingNames and images.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class StickerWearerList extends ObjectList {
	
    /**
     * Received images by name. A name that is in pendingNames but not here is still loading.
     */
    private ParamMap images;
    private Vector pendingNames;
    private Image placeholderImage;
    private static TextRenderer textRenderer = TextRenderer.getInstance();
	
	public StickerWearerList(ScreenContainer r) {
        super(r);
        setTitle("", false);
        images = new ParamMap();
        this.pendingNames = new Vector();
        this.placeholderImage = ImageCache.getInstance().getAppIcon();
	}
	
	/**
	 * Unfocused rows need no data: 6, plus two line gaps, plus three font-1 lines. With a gap of 2
	 * and a font height of 14 that gives 6 + 4 + 42 = 52. Focused rows wrap the quoted h text to
	 * the canvas width minus 63, add two fixed lines, and never go below 44.
	 */
	private static int measureRow(Object o, boolean focused) {
        if (!focused) {
        	int baseY;
    		baseY = 6;
    		
	        baseY += (textRenderer.getLineGap() << 1);
	        baseY += textRenderer.getFontHeight(1) * 3;
	        return baseY;
        }

        ParamMap data = (ParamMap) o;
        String text = "'" + data.get("h") + "'";
		
		// layout stores the line count in the shared renderer, and the lines below read it back,
		// so no other layout call may come in between.
		textRenderer.layout(1, text, com.game.AppController.getInstance().navigator.canvasWidth - 8 - 55);

        int y = (textRenderer.getLineGap() << 1) + (textRenderer.getFontHeight(1) << 1);
        y += textRenderer.getLineCount() * textRenderer.getFontHeight(1);
        y += textRenderer.getLineGap() * textRenderer.getLineCount();
        
        if (y < 44) y = 44;

        return y;
	}
	
	protected final int paintItem(int i, javax.microedition.lcdui.Graphics g, int y, int clipWidth) {
        int bg;

        ParamMap data = (ParamMap) extras.get(items[i]);
        
        String name = String.valueOf(items[i]);
        int totalHeight = 0;
        
        // Heights come from the arrays that refresh filled, so refresh must have run for the
        // current items and selection.
        if(i == getSelected() && isFocused()) {
        	totalHeight = this.selectedHeights[i];
        } else {
        	totalHeight = this.rowHeights[i];
        }
        
        // After setColor, bg is reused as the text style for drawText: 1 for the focused selection
        // and 5 otherwise.
        if (isFocused() && i == getSelected()) {
        	bg = 48905;
        	g.setColor(bg);
        	bg = 1;
		} else if ((i % 2) == 0) {
			bg = 15132390;
			g.setColor(bg);
			bg = 5;
		} else {
			bg = 16777215;
			g.setColor(bg);
			bg = 5;
		}
     	
        g.fillRect(0, y, clipWidth, totalHeight);
        
        int currentY = 0;

        int xPosition = 44;
        int yPosition = 3;
        currentY += yPosition;
        
        textRenderer.drawText(g, name, xPosition + 3, y + currentY, 0, 0, 20, bg);
        
        currentY = textRenderer.getFontHeight(1)  + textRenderer.getLineGap() + 3;
        
        String numberStickerWearers = null;
        
        if(i == getSelected() && isFocused()) {
	        // w is parsed from its string form, and counts above 500 are capped in the text. For
	        // example, 730 shows "over 500 sticker wearers" and 12 shows "12 sticker wearer(s)".
	        if (Integer.parseInt(String.valueOf(data.get("w"))) > 500) {
	            numberStickerWearers = "over 500 sticker wearers";
	        } else {
	        	numberStickerWearers = String.valueOf(data.get("w")).concat(" sticker wearer(s)");
	        }
        
	        textRenderer.drawText(g, numberStickerWearers, xPosition + 3, y + currentY, 0, 0, 20, bg);
        } else {
        	if (Integer.parseInt(String.valueOf(data.get("w"))) > 500) {
                numberStickerWearers = "over 500 sticker wearers";
            } else {
            	numberStickerWearers = String.valueOf(data.get("w")).concat(" sticker wearer(s)");
            }
        
            textRenderer.drawText(g, numberStickerWearers, xPosition + 3, y + currentY, 0, 0, 20, bg);
        }
        
        currentY = 2 * textRenderer.getFontHeight(bg) + 2*textRenderer.getLineGap() + 3;
        
        String typeStickerWearer = null;
        
        if(i == getSelected() && isFocused()) {
        	bg = 1;
        } else {
        	bg = 5;
        }
        
        // p selects the access label, and any other value shows "?".
        switch (Integer.parseInt(String.valueOf(data.get("p")))) {
        case 0:
        	typeStickerWearer = "secret";
        	textRenderer.drawText(g, typeStickerWearer, xPosition + 3, y + currentY, 0, 0, 20, bg);
        	break;
        case 1:
        	typeStickerWearer = "exclusive";
        	textRenderer.drawText(g, typeStickerWearer, xPosition + 3, y + currentY, 0, 0, 20, bg);
        	break;
        case 2:
        	typeStickerWearer = "on request";
        	textRenderer.drawText(g, typeStickerWearer, xPosition + 3, y + currentY, 0, 0, 20, bg);
        	break;
        case 3:
        	typeStickerWearer = "free to take";
        	textRenderer.drawText(g, typeStickerWearer, xPosition + 3, y + currentY, 0, 0, 20, bg);
        	break;
        default:
        	textRenderer.drawText(g, "?", xPosition + 3, y + currentY, 0, 0, 20, bg);
        	break;
        }

        // each image is requested only once; it is drawn once it has arrived
        if (this.pendingNames.contains(name)) {
            if (this.images.containsKey(name)) {
                g.drawImage((Image) this.images.get(name), 2, y+2, 20);
            }
        } else {
            this.pendingNames.addElement(name);
            // The list passes itself as the receiver, so the result arrives in onDataReceived.
            com.game.AppController.getInstance().loadImage(true, name, 40, this);
        }

        return totalHeight;
	}
	
	/**
	 * Both heights are kept for every row. Only the focused selected row adds its selected height
	 * to contentHeight, and selectedY records where it starts.
	 */
	protected final synchronized void refresh() {

		this.contentHeight = 0;
		
		this.selectedHeights= new int[items.length];
		this.rowHeights = new int[items.length];
		
		for (int i = 0; i < items.length; i++) {
			
			this.selectedHeights[i] += StickerWearerList.measureRow(extras.get(items[i]), true);

			this.rowHeights[i] += StickerWearerList.measureRow(extras.get(items[i]), false);
			
			if(getSelected() == i && isFocused()) {
				this.selectedY = this.contentHeight;
				this.contentHeight += this.selectedHeights[i];
			} else {
				this.contentHeight += this.rowHeights[i];
			}
	   	}
	 
	}
	
	public final void onDataReceived(boolean b, byte[] bytes, String name) {
        if (b) {
            try {
                // Bytes that cannot be decoded fall back to the placeholder, so the row still gets
                // an image.
                this.images.put(name, Image.createImage(bytes, 0, bytes.length));
            } catch (Exception e) {
                this.images.put(name, this.placeholderImage);
            }
        } else {
            this.images.put(name, this.placeholderImage);
            // On a failed load that returned bytes, the name leaves pendingNames, so the next
            // paint requests it again. With null bytes the placeholder stays and no new request is
            // made.
            if (bytes != null) {
                this.pendingNames.removeElement(name);
            }
        }

        // A repaint is needed because paintItem draws only images that are already stored.
        com.game.AppController.getInstance().navigator.refresh();

	}

}
