/*
 * Widget showing a sticker's picture at the left with four text lines beside it: availability, a
 * created-on label, the creation date and the wearer count. The picture is requested lazily on the
 * first paint that has none and arrives through onDataReceived, which falls back to the app icon
 * and triggers a repaint.
 */
package unnamed;

import com.game.AppController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Sticker info widget
public final class StickerInfoItem extends UiItem implements DataListener
{//Constructor
	public StickerInfoItem(final Sticker sticker)
	{
		rowIndex = 0;
		this.sticker = sticker;
		textRenderer = TextRenderer.getInstance();
	}

	/**
	 * Passing requested as true stops paintContent from requesting the picture again.
	 */
	public final void setImage(final Image image, final boolean requested)
	{
		this.image = image;
		this.imageRequested = requested;
	}

	public final void setClient(final AppController client)
	{
		this.client = client;
	}

	public final Object getValue()
	{
		return null;
	}

	public final boolean isFocusable()
	{
		return true;
	}

	public final int getSelectedHeight()
	{
		return 0;
	}

	public final int getSelectedY()
	{
		return 0;
	}

	/**
	 * Focusable, but with no internal selection to move.
	 */
	public final boolean canMove(final boolean forward)
	{
		return false;
	}

	public final void moveSelection(final boolean forward)
	{
	}

	public final void onShow()
	{
	}

	public final void onHide()
	{
	}

	public final void paintContent(final Graphics g, final int y,
			final int x, final int h, final int width)
	{
		// Update image
		if (image != null)
		{
			g.drawImage(image, 2, y + 2, Graphics.TOP | Graphics.LEFT);
		}
		else if (!this.imageRequested)
		{
			// Requested only once; the flag is set right after, so repaints during loading do not
			// repeat the request.
			this.client.loadImage(true, sticker.name, 90, this);
			this.imageRequested = true;
		}

		String availability;
		final int dy = y + 6;
		// Each text line advances by the font height plus 2 pixels, starting 6 pixels below y.
		final int rowDelta = 2 + textRenderer.getFontHeight(1);
		int rowIndex = 0;
		switch (sticker.availability)
		{
			case 0:
				availability = "secret";
				break;

			case 1:
				availability = "exclusive";
				break;

			case 2:
				availability = "on request";
				break;

			case 3:
				availability = "free to take";
				break;

			default:
				availability = "?";
				break;
		}
		this.textRenderer.drawText(g, availability, 96, dy + rowDelta * (rowIndex++), 0,
				0, 20, 5);
		this.textRenderer.drawText(g, "created on", 96, dy + rowDelta
				* (rowIndex++), 0, 0, 20, 5);
		this.textRenderer.drawText(g, sticker.createdDate, 96, dy + rowDelta
				* (rowIndex++), 0, 0, 20, 5);
		String wearers;
		// Counts above 500 are capped in the text; exactly 500 reads as 500 sticker wearer(s).
		if (sticker.wearerCount > 500)
		{
			wearers = "over 500 sticker wearers";
		}
		else
		{
			wearers = sticker.wearerCount + " sticker wearer(s)";
		}
		this.textRenderer.drawText(g, wearers, 96, dy + rowDelta
				* (rowIndex++), 0, 0, 20, 5);
		
	}

	protected final int measureHeight(int availableWidth)
	{
		int height = 0;
		// Room for six text rows, but never under 94 pixels; for example, font height 12 gives 84,
		// which is raised to 94.
		height = (2 + textRenderer.getFontHeight(1)) * 6;
		if (height < 94)
		{
			height = 94;
		}
		return height;
	}

	public final void onDataReceived(boolean success, byte[] data, String url)
	{
		if (success)
		{
			try
			{
				image = Image.createImage(data, 0, data.length);
			}
			catch (Exception ex)
			{
			}
		}

		// On a failed download or decode, the app icon is shown instead.
		if (image == null)
		{
			image = ImageCache.getInstance().getAppIcon();
		}
		AppController.getInstance().navigator.refresh();
	}

	public final void onImageReady(boolean cached)
	{
	}

	private Image image;
	private int rowIndex;
	private TextRenderer textRenderer;
	private AppController client;
	private Sticker sticker;
	private boolean imageRequested;
}
