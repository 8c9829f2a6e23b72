package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.AppController;
import com.game.TimeFormat;

/**
 * Represents a selectable list of entries, each with an avatar, a quoted text
 * and a timestamp.
 * 
 */
public final class StickerList extends ListItemBase {

	private int[] selectedRowHeights;
	private int[] rowHeights;
	private int contentRowHeight;
	private int rowPadding = 3;

	private ParamMap[] sortedEntries;

	public StickerList(ParamMap items) {
		imageCache = new ParamMap();
		pendingKeys = new Vector();
		textRenderer = TextRenderer.getInstance();
		// Row height is two font-5 lines plus a gap and padding above and below, with a floor of
		// 44. For example, font height 14 and gap 2 give 6+28+2=36, which is raised to 44.
		contentRowHeight = 2 * rowPadding + 2 * textRenderer.getFontHeight(5)
				+ textRenderer.getLineGap();
		if (contentRowHeight < 44) {
			contentRowHeight = 44;
		}
		// Null items give an empty list with a zero-length sortedEntries, so every row loop is
		// skipped.
		if (items != null) {
			this.items = items;
			loadItems();
		} else {
			this.items = new ParamMap();
			this.sortedEntries = new ParamMap[0];
		}
		placeholder = ImageCache.getInstance().getAppIcon();

		computeRowHeights();

	}

	/**
	 * Each entry map is tagged with its own key under "key", then all entries are sorted ascending
	 * by "i".
	 */
	private void loadItems() {

		Enumeration e = this.items.keys();
		ParamMap h = null;
		this.sortedEntries = new ParamMap[this.items.size()];
		int i = 0;

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			h = this.items.getMap(key);
			this.sortedEntries[i] = h;
			this.sortedEntries[i].put("key", key);
			i++;
		}
		// The sort needs at least one element, because it reads entries[lo0] as the pivot.
		if (sortedEntries.length > 0) {
			quickSort(sortedEntries, 0, sortedEntries.length - 1);
		}

	}

	/**
	 * quickSort routine to sort entries by their "i" value
	 * 
	 * @param entries
	 *            = entries to sort
	 * @param lo0
	 *            = start position
	 * @param hi0
	 *            = end position
	 */
	private static void quickSort(ParamMap entries[], int lo0, int hi0) {
		int lo = lo0;
		int hi = hi0;

		// Every "i" must parse as a long, or a NumberFormatException escapes. The first element is
		// the pivot.
		long mid = Long.parseLong(entries[lo0].getString("i"));

		do {
			while (Long.parseLong(entries[lo].getString("i")) < mid) {
				lo++;
			}
			while (Long.parseLong(entries[hi].getString("i")) > mid) {
				hi--;
			}
			if (lo <= hi) {
				// swap
				ParamMap o = entries[lo];
				entries[lo] = entries[hi];
				entries[hi] = o;

				++lo;
				--hi;
			}
		} while (lo <= hi);

		if (lo0 < hi)
			quickSort(entries, lo0, hi);
		if (lo < hi0)
			quickSort(entries, lo, hi0);

	}

	/**
	 * Rows are numbered from the end of sortedEntries, so row 0 has the largest "i". paintContent
	 * walks the entries in the same order, so row numbers index both arrays. This requires
	 * items.size() to equal sortedEntries.length.
	 */
	private void computeRowHeights() {
		// allocate array
		selectedRowHeights = new int[items.size()];
		rowHeights = new int[items.size()];

		int i = 0;

		for (int index = sortedEntries.length - 1; index >= 0; index--) {

			Hashtable h = sortedEntries[index];

			sortedEntries[index].getString("key");

			// lay out the quoted text to measure the expanded row
			textRenderer.layout(1, "'"
							+ String.valueOf(h.get("c")) + "'", AppController
							.getInstance().navigator.canvasWidth - 8 - 55);
			// height of the expanded row
			selectedRowHeights[i] = textRenderer.getLineGap()
					+ textRenderer.getFontHeight(1) + textRenderer.getLineCount()
					* textRenderer.getFontHeight(1);

			// Expanded height is a gap plus one font-1 line for the timestamp, plus each wrapped
			// line and its gap. For example, font 12, gap 2 and 3 lines give 2+12+36+6=56.
			selectedRowHeights[i] += textRenderer.getLineGap()
					* textRenderer.getLineCount();

			if (selectedRowHeights[i] < contentRowHeight) {
				selectedRowHeights[i] = contentRowHeight;
			}

			rowHeights[i] = contentRowHeight;

			i++;

		}

	}

	/**
	 * y advances for every row, but only rows that intersect the clip are drawn.
	 */
	public final void paintContent(Graphics g, int top, int left, int height, int w) {
		int y = top;
		int row = 0;

		int textWidth = 0; // width available for the quoted text

		// rowIndex used for switching row colors
		int rowIndex = 0;

		for (int index = sortedEntries.length - 1; index >= 0; index--) {

			ParamMap h = sortedEntries[index];

			String key = sortedEntries[index].getString("key");

			// rowIndex is 1 for the first row, so the second, fourth and later even rows are
			// shaded.
			rowIndex++;
			// The test uses selected heights, which are never smaller than plain row heights, so
			// no visible row is skipped.
			if (y < (g.getClipY() + g.getClipHeight())
					&& (y + (selectedRowHeights[row])) > g.getClipY()) {

				// this is the selected row
				if (this.focused && this.index == row) {

					// remember the offset of the selected row
					this.selectedY = y - top;

					g.setColor(0xbf09);
					g.fillRect(0, y, w, selectedRowHeights[row]);

					// remember the selected key
					selectedKey = key;

                    // quoted text (selected)
					String line = "'"
							+ String.valueOf(h.get("c")) + "'";

					// This width must match the one used in computeRowHeights, so the wrapping
					// drawn here agrees with the measured height.
					textWidth = AppController.getInstance().navigator.canvasWidth - 8;
					textWidth -= 55;

					// Layout and drawing errors are swallowed so that one entry cannot stop the
					// remaining rows from painting.
					try {
						textRenderer.layout(1, line, textWidth);
					} catch (Exception e) {
					}

					int textHeight = 0;
					// quoted text
					try {
						textHeight = textRenderer.drawWrapped(g, 47, y + textRenderer.getLineGap(),
								w - 55, textRenderer.getLineGap());
					} catch (Exception e) {
					}

					// timestamp
					String time = TimeFormat.formatAgo(h.getInt("i") * 1000L);

					// The timestamp is drawn textHeight below the first text line. "i" is
					// multiplied by 1000L in long arithmetic, so large values cannot overflow int.
					try {
						textRenderer.drawText(g, time, 47, (y + textRenderer.getLineGap())
								+ textHeight, 0, 0, 20, 1);
					} catch (Exception e) {
					}

				}
				// unselected row
				else {
					// paint background lines for every 2nd row
					if ((rowIndex % 2) == 0) {
						g.setColor(0xe6e6e6);
						g.fillRect(0, y, w, rowHeights[row]);
					}

					// quoted text

					textRenderer.drawText(g,"'"
									+ String.valueOf(h.get("c")) + "'", 47, (
							(y + rowPadding)), 0, 0, 20,
							5);

					// timestamp
					String time = TimeFormat.formatAgo(h.getInt("i") * 1000L);

					textRenderer.drawText(g, time, 47, (((y + rowPadding) + textRenderer
							.getFontHeight(5)) + textRenderer.getLineGap()), 0, 0, 20,
							5);
				}
				
				String userKey=(String)h.get("u");

				//obtain correct avatar
				if(pendingKeys.contains(userKey)) {
					// obtain image and paint it
					if (imageCache.containsKey(userKey)) {
						g.drawImage(((Image)imageCache.get(userKey)), 2, y+2,
								Graphics.TOP|Graphics.LEFT);
					}
				} else {
					pendingKeys.addElement(userKey); 
					AppController.getInstance().loadImage(false, userKey, 40, this);
							
				}

			}

			// increase y position
			if (this.focused && this.index == row) {
				y += selectedRowHeights[row];
			} else {
				y += rowHeights[row];
			}

			row++;
		}

		// note for an empty list
		if (this.items.size() == 0) {
			textRenderer.drawText(g, "none", 50, (y + rowPadding),
					0, 0, 20, 5);
		}

	}

	/**
	 * The size is one selected row plus the other rows at contentRowHeight. For example, 5 items,
	 * a selected row of 60 and a content height of 44 give 60+4*44=236.
	 */
	public final int measureHeight(int w) {
		// empty list
		if (this.items.size() == 0) {
			// fixed height
			return 40;
		} else {
			// selected row plus the other rows
			return selectedRowHeights[this.index]
					+ (items.size() - 1) * contentRowHeight;
		}

	}

	public final boolean canMove(boolean directionDown) {
		if (directionDown) {
			if (this.index + 1 < this.items.size()) {
				return true;
			} else {
				return false;
			}
		} else {
			if (this.index - 1 >= 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	public final void moveSelection(boolean directionDown) {
		if (directionDown) {
			if (this.index + 1 < this.items.size()) {
				this.index++;
				// This is an estimate; paintContent overwrites selectedY with the exact offset on
				// the next paint.
				this.selectedY += contentRowHeight;
			}
		} else {
			if (this.index - 1 >= 0) {
				this.index--;
				this.selectedY -= contentRowHeight;
			}
		}
	}

	public final int getSelectedHeight() {
		// an empty list has no selected row
		if (this.items.size() == 0) {
			return 0;
		}
		return (selectedRowHeights[this.index]) + 5;
	}

}
