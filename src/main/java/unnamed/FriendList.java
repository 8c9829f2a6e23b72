/*
 * Draws a list of friends from a ParamMap keyed by user name. The focused row expands to show the
 * wrapped 'h' text, the online status with the 's' value and an optional last-visit time, while
 * other rows stay collapsed and striped. Row heights are precomputed in key enumeration order, and
 * paintContent walks the keys in that same order so index i matches rowHeights and
 * collapsedHeights. Avatars are requested once per user and drawn from imageCache once loaded.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.AppController;
import com.game.TimeFormat;

public final class FriendList extends ListItemBase
{
	/**
	 * Base row height, set in the constructor by getSelectedHeight, whose null-items branch gives
	 * 6 + 2 line gaps + 3 font heights.
	 */
	private int itemHeight;

	/**
	 * Expanded height of each row in key order, used only for the focused row.
	 */
	private int[] rowHeights;

	/**
	 * Height of each unfocused row: itemHeight plus one font height when the entry has a
	 * lastVisit.
	 */
	private int[] collapsedHeights;

	public FriendList(ParamMap items)
	{
		super.textRenderer = TextRenderer.getInstance();
		itemHeight = getSelectedHeight();
		super.imageCache = new ParamMap();
		super.pendingKeys = new Vector();

		if (items != null)
			super.items = items;
		else
			super.items = new ParamMap();

		placeholder = ImageCache.getInstance().getAppIcon();
		rebuildRows();
	}

	/**
	 * Lays out the quoted 'h' text at the canvas width minus 63 pixels to get its line count, then
	 * sizes the expanded row as 2 gaps + 2 font heights + lines × (font height + gap) + 3; with
	 * gap 2, font 12 and 2 lines that is 4 + 24 + 28 + 3 = 59. Must be rerun whenever items
	 * changes, or the arrays fall out of step with the keys.
	 */
	private void rebuildRows()
	{
		rowHeights = new int[items.size()];
		collapsedHeights = new int[items.size()];
		int i = 0;
		for (Enumeration iter = items.keys(); iter.hasMoreElements(); i++)
		{
			String user = (String) iter.nextElement();
			Hashtable item = items.getMap(user);
			textRenderer.layout(1, "'".concat(String.valueOf(item.get("h"))).concat("'"),
					AppController.getInstance().navigator.canvasWidth - 8 - 55);

			rowHeights[i] = (textRenderer.getLineGap() << 1)
					+ (textRenderer.getFontHeight(1) << 1) + textRenderer.getLineCount()
					* textRenderer.getFontHeight(1) + textRenderer.getLineGap()
					* textRenderer.getLineCount() + 3;
			collapsedHeights[i] = itemHeight;
			if (item.containsKey("lastVisit"))
			{
				rowHeights[i] += textRenderer.getFontHeight(1) + (2 * textRenderer
						.getLineGap());
				collapsedHeights[i] += textRenderer.getFontHeight(1);
			}

			// Expanded rows never shrink below the base height.
			if (rowHeights[i] < itemHeight)
				rowHeights[i] = itemHeight;
		}
	}

	public void paintContent(Graphics g, int top, int left, int maxHeight, int width)
	{
		Enumeration iter = items.keys();
		int i = 0;

		int ry = top;
		int q = 0;

		while (iter.hasMoreElements())
		{
			String user = (String) iter.nextElement();
			ParamMap item = (ParamMap) items.get(user);
			q++;

			// Only rows overlapping the clip rectangle are drawn, but ry and i still advance for
			// every row so later rows keep their positions.
			if ((ry < g.getClipY() + g.getClipHeight())
					&& ry + rowHeights[i] > g.getClipY())
			{
				// The focused row records selectedY and selectedKey, fills a green background and
				// uses the expanded layout.
				if (focused && this.index == i)
				{
					selectedY = ry - top;
					g.setColor(0x00bf09);
					g.fillRect(0, ry, width, rowHeights[i]);
					this.selectedKey = user;
					if (AppController.getInstance().state.ownName
							.equals(user))
					{
						textRenderer.drawText(g, String.valueOf(user), 47, ry + 3, 0,
								0, Graphics.LEFT | Graphics.TOP, 1);
					}
					else
					{
						textRenderer.drawText(g, String.valueOf(user), 47, ry + 3, 0,
								0, Graphics.LEFT | Graphics.TOP, 1);
					}
					try
					{
						textRenderer.layout(1, "'".concat(String.valueOf(item.get("h")))
								.concat("'"), AppController.getInstance().navigator.canvasWidth - 8 - 55);
					}
					catch (Exception ex)
					{
					}

					int drawnLines = 0;
					try
					{
						drawnLines = textRenderer.drawWrapped(g, 47, ry
								+ (textRenderer.getLineGap() << 1)
								+ textRenderer.getFontHeight(1), width - 55, textRenderer
								.getLineGap());
					}
					catch (Exception ex)
					{
					}
					String status = String.valueOf(item.get("i"));

					try
					{
						if (status.equals("0"))
							textRenderer.drawText(g, "offline | stick-o-meter: "
									.concat(String.valueOf(item.get("s"))),
									47, ry + (textRenderer.getLineGap() << 1)
											+ textRenderer.getFontHeight(1) + drawnLines,
									0, 0, Graphics.LEFT | Graphics.TOP, 1);
						else if (status.equals("c") || status.equals("m"))
							textRenderer.drawText(g, "online | stick-o-meter: "
									.concat(String.valueOf(item.get("s"))),
									47, ry + (textRenderer.getLineGap() << 1)
											+ textRenderer.getFontHeight(1) + drawnLines,
									0, 0, Graphics.LEFT | Graphics.TOP, 1);
					}
					catch (Exception ex)
					{}

					String lastVisit = (String) item.get("lastVisit");
					// lastVisit is parsed as a long and multiplied by 1000 before formatAgo; a
					// non-numeric value throws NumberFormatException here, outside any try.
					if (lastVisit != null)
					{
						textRenderer.drawText(g, TimeFormat.formatAgo(Long
								.parseLong(lastVisit) * 1000),
								47, ry + 3
										* (textRenderer.getLineGap()) + 2
										* (textRenderer.getFontHeight(1)) + drawnLines,
								0, 0, Graphics.LEFT | Graphics.TOP, 1);
					}
				}
				else
				{
					// q counts rows from 1, so every second unfocused row gets a grey stripe.
					if (q % 2 == 0)
					{
						g.setColor(0x00e6e6e6);
						g.fillRect(0, ry, width, collapsedHeights[i]);
					}
					textRenderer.drawText(g, String.valueOf(user), 47, ry + 3, 0, 0,
							Graphics.LEFT | Graphics.TOP, 5);
					textRenderer.drawText(g, "'"
							.concat(String.valueOf(item.get("h"))).concat("'"),
							47, ry + 3 + textRenderer.getLineGap()
									+ textRenderer.getFontHeight(5), 0, 0,
							Graphics.LEFT | Graphics.TOP, 5);
					String status = String.valueOf(item.get("i"));
					if (status.equals("0"))
						textRenderer.drawText(g, "offline | stick-o-meter: "
								.concat(String.valueOf(item.get("s"))),
								47, ry + 3 + 2 * textRenderer.getLineGap() + 2
										* textRenderer.getFontHeight(5), 0, 0,
								Graphics.LEFT | Graphics.TOP, 5);
					else if (status.equals("c") || status.equals("m"))
						textRenderer.drawText(g, "online | stick-o-meter: "
								.concat(String.valueOf(item.get("s"))),
								47, ry + 3 + 2 * textRenderer.getLineGap() + 2
										* textRenderer.getFontHeight(5), 0, 0,
								Graphics.LEFT | Graphics.TOP, 5);

					String lastVisit = (String) item.get("lastVisit");
					if (lastVisit != null)
					{
						textRenderer.drawText(g, TimeFormat.formatAgo(Long
								.parseLong(lastVisit) * 1000),
								47, ry
										+ 3
										+ 2
										* (textRenderer.getLineGap())
										+ 2
										* (textRenderer.getFontHeight(5))
										+ textRenderer.getLineGap()
										+ textRenderer.getFontHeight(5), 0, 0,
								Graphics.LEFT | Graphics.TOP, 5);
					}
				}

				// The first paint of a user queues one 40-pixel image request with this list as
				// receiver; later paints draw the image once imageCache holds it and never request
				// it again.
				if (pendingKeys.contains(user))
				{
					if (imageCache.containsKey(user))
					{
						g.drawImage((Image) imageCache.get(user),
								2, ry + 2, Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					pendingKeys.addElement(user);
					AppController.getInstance().loadImage(false, user, 40, this);
				}
			}

			if (focused && this.index == i)
				ry += rowHeights[i];
			else
				ry += collapsedHeights[i];

			i++;
		}

		if (items.size() == 0)
			textRenderer.drawText(g, "none", 50, ry + 3, 0, 0,
					Graphics.LEFT | Graphics.TOP, 5);
	}

	public int measureHeight(int viewHeight)
	{
		if (items.size() == 0)
		{
			return 40;
		}
		else
		{
			// Counts every other row as exactly itemHeight; e.g. 5 friends, itemHeight 40 and a
			// focused row of 70 give 4 × 40 + 70 = 230. An empty list reserves 40 pixels for the
			// "none" text.
			return ((items.size() - 1) * itemHeight + rowHeights[index]);
		}
	}

	public boolean canMove(boolean down)
	{
		if (down)
		{
			if (index + 1 < items.size())
				return true;

			return false;
		}

		if (index - 1 >= 0)
			return true;

		return false;
	}

	public void moveSelection(boolean down)
	{
		if (down)
		{
			if (index + 1 < items.size())
			{
				index++;
				// selectedY moves by the base height only; the next paint of the focused row sets
				// its exact offset.
				selectedY += itemHeight;
			}
		}
		else
		{
			if (index - 1 >= 0)
			{
				index--;
				selectedY -= itemHeight;
			}
		}
	}

	public int getSelectedHeight()
	{
		// Before items exists there are no rows, so a fixed three-line height is returned.
		if (items == null)
		{
			return 6 + (textRenderer.getLineGap() << 1)
					+ textRenderer.getFontHeight(1) * 3;
		}

		return rowHeights[index];
	}
}
