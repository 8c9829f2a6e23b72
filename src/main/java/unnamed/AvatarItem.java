/*
 * A focusable list item that draws a banner image centred in the canvas width minus 7 pixels, with
 * an outline while it is marked selected. Its height is fixed at construction by
 * AdManager.bannerHeight. Painting prefers the host's ad banner image; when there is none, it uses
 * a banner sized to maxWidth that ImageCache supplies once and this item then caches. onShow and
 * onHide toggle the selection flag that paintContent reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarItem extends UiItem {

	private boolean selected;
	private Image image;
	private int itemHeight;
	private int maxWidth;
	private MainCanvas host;
	private int canvasWidth;
	private int clipX;
	private int clipY;
	private int clipHeight;
	private int clipWidth;
	private Image cachedImage;
	
	public AvatarItem(MainCanvas host) {
		super();
		this.cachedImage = null;
		this.selected = false;
		this.image = null;
		this.itemHeight = 44;
		this.host = host;
		int width;
		
		width = host.getMaxBandWidth();

		int canvasWidth = host.getWidth();
		
		// When the band is wider than the canvas minus 7, the width loses 7 pixels before
		// clamping. For example, a band of 260 on a 240 canvas gives clampWidth(253).
		if(width > (canvasWidth - 7))
			width = AdManager.clampWidth(width - 7);
		else
			width = AdManager.clampWidth(width);
		
		this.itemHeight = AdManager.bannerHeight(width);
		this.maxWidth = canvasWidth - 7;
	}
	public final boolean isSelected() {
		return this.selected;
	}

	@Override
	public final boolean isFocusable() {
		return true;
	}

	@Override
	public final boolean canMove(boolean forward) {
		return false;
	}

	@Override
	public final int measureHeight(int width) {
		return this.itemHeight;
	}

	@Override
	public final int getSelectedY() {
		return 0;
	}

	@Override
	public final int getSelectedHeight() {
		return getHeightFor(com.game.AppController.getInstance().navigator.canvasWidth);
	}

	@Override
	public final Object getValue() {
		return null;
	}

	@Override
	public final void paintContent(Graphics g, int y, int x, int h, int width) {

		this.canvasWidth = this.host.getWidth();
		int canvasHeight = this.host.getHeight();
		
		// The current clip is saved here so it can be restored after drawing into the band.
		this.clipX = g.getClipX();
		this.clipY = g.getClipY();
		this.clipHeight = g.getClipHeight();
		this.clipWidth = g.getClipWidth();
		
		synchronized(g) {
		
			// Drawing is limited to the full canvas width and the host's band height.
			g.setClip(this.clipX, this.clipY, this.canvasWidth, this.host.getBandHeight());
	
			this.image = this.host.getAdBannerImage();
			
			// without a link image a banner scaled to the width is shown
			if(this.image == null) {
				
				this.image = this.cachedImage != null ? this.cachedImage : (this.cachedImage = ImageCache.getInstance().getSizedBanner(this.maxWidth));
			}
			
			if(this.image != null) {
				
				// The x value centres the image in canvasWidth minus 7. For a 200-wide image on a
				// 240 canvas, (233 - 200) / 2 = 16. Anchor 20 is TOP|LEFT.
				g.drawImage (this.image , (this.canvasWidth - 7 - this.image.getWidth()) / 2, y, 20);
				
				if(selected) {
					int bg =  1791006;
					g.setColor(bg);
					// Width and height minus 1 keep the outline within the image, because drawRect
					// covers width+1 by height+1 pixels.
					g.drawRect((this.canvasWidth - 7 - this.image.getWidth()) / 2, y, this.image.getWidth() - 1, this.image.getHeight() - 1);
				}
			}
			g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		}

	}

	@Override
	public final void onHide() {
		this.selected = false;
	}

	@Override
	public final void onShow() {
		this.selected = true;
	}

	@Override
	public final void moveSelection(boolean forward) {

	}
	

	
}
