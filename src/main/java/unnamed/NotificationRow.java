/*
 * A list of messages drawn as rows of one fixed height. Each row has an icon for read or unread, a
 * line naming the kind of message and the other party, and a line saying how long ago it happened.
 * Each item's Message is looked up in extras by the item's string value. refresh recomputes
 * contentHeight and the offset of the selected row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.game.TimeFormat;

public final class NotificationRow extends ObjectList {

	private int rowHeight;
	private int mode;

	public NotificationRow(ScreenContainer r, int mode) {

		super(r);
        this.mode = mode;
        this.rowHeight = computeRowHeight();
	}
	
	/**
	 * Height is one line gap, plus two font-2 lines, plus 6 pixels. With a gap of 2 and a font
	 * height of 14 that gives 2 + 28 + 6 = 36.
	 */
	private static int computeRowHeight() {

		int h;
		h = renderer.getLineGap();
		
		h += (renderer.getFontHeight(2) << 1);
		h += 6;
		
		return h;
	}
	
	protected final int paintItem(int index, javax.microedition.lcdui.Graphics g, int y, int clipWidth) {
        return drawRow(index, g, y, clipWidth);
	}
	
	private int drawRow(int index, Graphics g, int y, int clipWidth) {

		int textY = 3;

		try {
			
			// Any failure while drawing, such as a missing message, is swallowed after the
			// background is drawn. The row height is still returned, so the layout stays the same.
			Message message = (Message)extras.get(String.valueOf(items[index]));
			// The focused selected row gets a highlight. Other rows alternate two background
			// colours by even and odd index.
			if (index == getSelected() && isFocused()) {

				g.setColor(48905);
				g.fillRect(0, y, clipWidth, rowHeight);
				
				
			} else if ((index % 2) == 0) {
				g.setColor(15132390);
				
				g.fillRect(0, y, clipWidth, rowHeight);
			} else {
				g.setColor(16777215);
				
				g.fillRect(0, y, clipWidth, rowHeight);
			}
			
			if(message.read) {
				// The icon is placed 13 pixels above the row's middle. Anchor 20 is TOP|LEFT.
				ImageCache.getInstance().drawIcon((byte)20, g, 3,  y + rowHeight / 2 - 13, 20);
			} else if(!message.read) {
				ImageCache.getInstance().drawIcon((byte)21, g, 3,  y + rowHeight / 2 - 13, 20);
			}

			g.setColor(16777215);
			
			// mode 8 lists sent messages, the others received ones
			if(index == getSelected() && isFocused()) {
				
				// The two switches differ only in the last drawText argument: 2 for the focused
				// selection and 6 otherwise.
				switch(message.type) {
					case 1:
						if(mode == 8)
							renderer.drawText(g, "bulletin (" + message.stickerName + ") to " + message.senderName, 26, y + textY, 0, 0, 20, 2);
						else
							renderer.drawText(g, "bulletin (" + message.stickerName + ") from " + message.senderName, 26, y + textY, 0, 0, 20, 2);
						break;
					case 2:
						if(mode == 8)
							renderer.drawText(g, "friendship request to " + message.senderName, 26, y + textY, 0, 0, 20, 2);
						else
							renderer.drawText(g, "friendship request from " + message.senderName, 26, y + textY, 0, 0, 20, 2);
						break;
					case 3:
						if(mode == 8)
							renderer.drawText(g, "sticker request to " + message.senderName, 26, y + textY, 0, 0, 20, 2);
						else
							renderer.drawText(g, "sticker request from " + message.senderName, 26, y + textY, 0, 0, 20, 2);
						break;
					case 4:
						if(mode == 8)
							renderer.drawText(g, "sticker to " + message.senderName, 26, y + textY, 0, 0, 20, 2);
						else
							renderer.drawText(g, "sticker from " + message.senderName, 26, y + textY, 0, 0, 20, 2);
						break;
					default:
						if(mode == 8)
							renderer.drawText(g, "to " + message.senderName, 26, y + textY, 0, 0, 20, 2);
						else
							renderer.drawText(g, "from " + message.senderName, 26, y + textY, 0, 0, 20, 2);
						break;
				}
				
				// The second line starts one font-2 line and one line gap below the first.
				renderer.drawText(g, TimeFormat.formatAgo(message.getTimestamp()), 26, y + renderer.getLineGap() + renderer.getFontHeight(2) + textY, 0, 0, 20, 2);
			} else {
				
				switch(message.type) {
				case 1:
					if(mode == 8)
						renderer.drawText(g, "bulletin (" + message.stickerName + ") to " + message.senderName, 26, y + textY, 0, 0, 20, 6);
					else
						renderer.drawText(g, "bulletin (" + message.stickerName + ") from " + message.senderName, 26, y + textY, 0, 0, 20, 6);
					break;
				case 2:
					if(mode == 8)
						renderer.drawText(g, "friendship request to " + message.senderName, 26, y + textY, 0, 0, 20, 6);
					else
						renderer.drawText(g, "friendship request from " + message.senderName, 26, y + textY, 0, 0, 20, 6);
					break;
				case 3:
					if(mode == 8)
						renderer.drawText(g, "sticker request to " + message.senderName, 26, y + textY, 0, 0, 20, 6);
					else
						renderer.drawText(g, "sticker request from " + message.senderName, 26, y + textY, 0, 0, 20, 6);
					break;
				case 4:
					if(mode == 8)
						renderer.drawText(g, "sticker to " + message.senderName, 26, y + textY, 0, 0, 20, 6);
					else
						renderer.drawText(g, "sticker from " + message.senderName, 26, y + textY, 0, 0, 20, 6);
					break;
				default:
					if(mode == 8)
						renderer.drawText(g, "to " + message.senderName, 26, y + textY, 0, 0, 20, 6);
					else
						renderer.drawText(g, "from " + message.senderName, 26, y + textY, 0, 0, 20, 6);
					break;
				}

				renderer.drawText(g, TimeFormat.formatAgo(message.getTimestamp()), 26, y + renderer.getLineGap() + renderer.getFontHeight(2) + textY, 0, 0, 20, 6);
			}

			
		} catch (Exception e) {
		}

		return rowHeight;
	}
	
	/**
	 * Every row has the same height in both states, so contentHeight equals items.length times
	 * computeRowHeight(). For example, 3 rows of 36 give 108, and a focused selection at index 1
	 * gives selectedY 36.
	 */
	protected final synchronized void refresh() {

		this.contentHeight = 0;
		
		// The fresh arrays start at zero, so += below stores exactly one computed height per row.
		this.selectedHeights = new int[items.length];
		this.rowHeights = new int[items.length];
		
		for (int i = 0; i < items.length; i++) {
			
			extras.get(items[i]);
			this.selectedHeights[i] += computeRowHeight();
			extras.get(items[i]);
			this.rowHeights[i] += computeRowHeight();
			
			if(getSelected() == i && isFocused()) {
				this.selectedY = this.contentHeight;
				this.contentHeight += this.selectedHeights[i];
			} else {
				this.contentHeight += this.rowHeights[i];
			}
	   	}
	 
	}
	
}
