/*
 * refresh lays out rows of equal height and records where the focused selection starts; paintItem
 * fills each row's background and draws the text stored in extras for that item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List with fixed-height rows in alternating colours.
 */
public final class RowListView extends ObjectList
{
	/**
	 * Creates a new instance of this class
	 *
	 * @param title     This list's title.
	 */
	public RowListView(final ScreenContainer parent, final String title)
	{
		super(parent);
		this.setTitle(title, false);
	}

	/**
	 * Computed once, when instance initializers run after super(parent); for example, font height
	 * 14 and line gap 2 give 18.
	 */
	private final int rowHeight = renderer.getFontHeight(5) + 2
			* renderer.getLineGap();

	protected final void refresh()
	{
		contentHeight = 0;
		selectedHeights = new int[items.length];
		rowHeights = new int[items.length];
		for (int i = 0; i < items.length; i++)
		{
			// The arrays are fresh and zero, so += simply stores rowHeight; the selected row has
			// the same height, and only its offset is recorded in selectedY.
			selectedHeights[i] += rowHeight;
			rowHeights[i] += rowHeight;
			if (this.getSelected() == i && this.isFocused())
			{
				selectedY = contentHeight;
				contentHeight += selectedHeights[i];
			}
			else
			{
				contentHeight += rowHeights[i];
			}
		}
	}

	protected final int paintItem(final int i, final Graphics g, final int y,
			final int width)
	{
		final String text = this.extras.get(this.items[i]).toString();
		final int style ;

		if (i == this.getSelected() && this.isFocused())
		{
			g.setColor(0xbf09);
			g.fillRect(0, y, width, rowHeight);
			style = 1;
		}
		else
		{
			// Even indexes get light grey and odd ones white.
			if (i % 2 == 0)
			{
				g.setColor(0xe6e6e6);
			}
			else
			{
				g.setColor(0xffffff);
			}
			g.fillRect(0, y, width, rowHeight);
			style = 5;
		}

		renderer.drawText(g, text, 4, y + renderer.getLineGap(), width, rowHeight, 20,
				style);
		return rowHeight;
	}
}
