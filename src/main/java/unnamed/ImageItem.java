/*
 * A non-focusable item that draws one image centered across the width, always exactly as tall as
 * the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.AppController;

public final class ImageItem extends UiItem
{
	private final Image icon;

	private final int anchor;

	private int itemHeight;

	public ImageItem(Image i, int anc)
	{
		icon = i;
		// Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, which is why paintContent draws at the
		// midpoint of the width and height.
		anchor = 3;
		itemHeight = icon.getHeight();
	}

	public void onShow()
	{
	}

	public boolean isFocusable()
	{
		return false;
	}

	public void onHide()
	{
	}

	protected void paintContent(Graphics g, int top, int left, int maxHeight, int width)
	{
		int x = width >> 1;
		int y = itemHeight >> 1;
		// Narrows the clip to this item's band and restores the saved clip after drawing.
		pushClip(g);
		g.clipRect(0, top, width, itemHeight);
		g.drawImage(icon, x, top + y, anchor);
		popClip(g);
	}

	public int getSelectedHeight()
	{
		return getHeightFor(AppController.getInstance().navigator.canvasWidth);
	}

	protected int measureHeight(int width)
	{
		return icon.getHeight();
	}

	public int getSelectedY()
	{
		return 0;
	}

	public Object getValue()
	{
		return null;
	}

	public boolean canMove(boolean forward)
	{
		return false;
	}

	public void moveSelection(boolean forward)
	{
	}
}
