/*
 * Scrollable buddy list in which each row shows a nickname, the quoted h value and an online or
 * offline line with the s value. The focused selected row expands to wrap the status text. refresh
 * measures every row both ways through measureBuddyRow, and paintItem draws with those heights.
 * Avatars load lazily through AppController.loadImage and arrive in onDataReceived, which stores
 * them and triggers a repaint.
 */
package unnamed;

import com.game.AppController;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BuddyListCanvas extends ObjectList {
	/**
	 * Avatar images by nickname key. A failed or undecodable load stores placeholderImage, so the
	 * row still has something to draw.
	 */
	private ParamMap imageCache;

	/**
	 * Keys whose avatar load has already been started. onDataReceived removes a key again only
	 * after a failure with non-null data, which lets the next paint retry it.
	 */
	private Vector pendingImages;

	private Image placeholderImage;

	private static TextRenderer theme = TextRenderer.getInstance();

	public BuddyListCanvas(ScreenContainer parent) {
		super(parent);
		setTitle("", false);
		imageCache = new ParamMap();
		pendingImages = new Vector();
		placeholderImage = ImageCache.getInstance().getAppIcon();
	}

	protected final int paintItem(int index, Graphics g, int y, int width) {
		Hashtable userDetails = (ParamMap) extras.get(items[index]);
		String status = null;
		String userNameKey = String.valueOf(items[index]);
		// Heights come from the arrays built by refresh, so refresh must have run for the current
		// items before painting.
		int height = index == getSelected() && isFocused() ? selectedHeights[index]
				: rowHeights[index];

		int style = 0;
		if (isFocused() && index == getSelected()) {
			style = 1;
			g.setColor(0xbf09);
		} else {
			if (index % 2 == 0) {
				style = 5;
				g.setColor(15132390);
			} else {
				style = 5;
				g.setColor(16777215);
			}
		}
		g.fillRect(0, y, width, height);



		theme.drawText(g, userNameKey, 47, y + 3, 0, 0, 20, style);

		if (index == getSelected() && isFocused()) {

			// The expanded row wraps the quoted status to the width less the margins. drawWrapped
			// returns the wrapped height, which pushes the status line down.
			theme.layout(style, new StringBuffer().append("'").append(
					userDetails.get("h")).append("'").toString(), form.width - 8
					- 55);

			int statusHeight = theme.drawWrapped(g, 47, y
					+ (theme.getLineGap() << 1) + theme.getFontHeight(style), width - 55,
					theme.getLineGap());

			status = String.valueOf(userDetails.get("i"));
			// A value of "0" means offline and "c" or "m" means online. Any other value draws no
			// status line.
			if (status.equals("0")) {

				theme.drawText(g, new StringBuffer().append("offline | ")
						.append("stick-o-meter: ").append(
								userDetails.get("s")).toString(), 47,
						y + (theme.getLineGap() << 1) + theme.getFontHeight(style)
								+ statusHeight, 0, 0, 20, style);
			} else if (status.equals("c") || status.equals("m")) {

				theme.drawText(g, new StringBuffer().append("online | ")
						.append("stick-o-meter: ").append(
								userDetails.get("s")).toString(), 47,
						y + (theme.getLineGap() << 1) + theme.getFontHeight(style)
								+ statusHeight, 0, 0, 20, style);
			}
		} else {

			theme.drawText(g, new StringBuffer().append("'").append(
					userDetails.get("h")).append("'").toString(), 47,
					y + 3 + theme.getLineGap() + theme.getFontHeight(style), 0,
					0, 20, style);

			status = String.valueOf(userDetails.get("i"));
			if (status.equals("0")) {

				theme.drawText(g, new StringBuffer().append("offline | ")
						.append("stick-o-meter: ").append(
								userDetails.get("s")).toString(), 47,
						y + 3 + 2 * theme.getLineGap() + 2
								* theme.getFontHeight(style), 0, 0, 20, style);
			} else if (status.equals("c") || status.equals("m")) {

				theme.drawText(g, new StringBuffer().append("online | ")
						.append("stick-o-meter: ").append(
								userDetails.get("s")).toString(), 47,
						y + 3 + 2 * theme.getLineGap() + 2
								* theme.getFontHeight(style), 0, 0, 20, style);
			}
		}

		// the avatar is requested once; it is drawn as soon as it has arrived
		if (pendingImages.contains(userNameKey)) {
			if (imageCache.containsKey(userNameKey)) {
				g.drawImage((Image) imageCache.get(userNameKey), 2, y + 2, 20);
			}
		} else {
			pendingImages.addElement(userNameKey);
			AppController.getInstance().loadImage(false, userNameKey, 40, this);
		}
		return height;
	}

	/**
	 * The selected height is two line gaps plus two font heights, plus one font height and one gap
	 * per wrapped line, with a minimum of 44. For example, gap 2, font 12 and three lines give 4 +
	 * 24 + 36 + 6 = 70. An unselected row gives 6 + 4 + 36 = 46 with the same sizes. Style 1 is
	 * used for both.
	 */
	private static int measureBuddyRow(Object entry, boolean selected) {
		int height = 0;
		if (selected) {
			Hashtable userDetails = (ParamMap) entry;
			theme.layout(1, new StringBuffer().append("'").append(
					userDetails.get("h")).append("'").toString(),
					AppController.getInstance().navigator.canvasWidth - 8 - 55);

			height = theme.getLineGap() << 1;

			height += theme.getFontHeight(1) << 1;

			height += theme.getLineCount() * theme.getFontHeight(1);

			height += theme.getLineGap() * theme.getLineCount();

			if (height < 44) {
				height = 44;
			}
		} else {

			height = 6 + (theme.getLineGap() << 1);

			height += theme.getFontHeight(1) * 3;
		}
		return height;
	}

	/**
	 * Rebuilds both height arrays for the current items and sums contentHeight. The selected
	 * height is used only for the focused selected row, whose top is recorded in selectedY.
	 */
	protected final synchronized void refresh() {
		contentHeight = 0;
		selectedHeights = new int[items.length];
		rowHeights = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			selectedHeights[i] += measureBuddyRow(
					extras.get(items[i]), true);
			rowHeights[i] += measureBuddyRow(
					extras.get(items[i]), false);
			if (getSelected() == i && isFocused()) {
				selectedY = contentHeight;
				contentHeight += selectedHeights[i];
			} else {
				contentHeight += rowHeights[i];
			}
		}
	}

	/**
	 * Data that fails to decode is handled like a failed load. navigator.refresh then repaints, so
	 * paintItem can draw the stored image.
	 */
	public final void onDataReceived(boolean success, byte[] data, String key) {
		if (success) {
			try {
				imageCache.put(key, Image.createImage(data, 0, data.length));
			} catch (Exception e) {
				imageCache.put(key, placeholderImage);
			}
		} else {
			imageCache.put(key, placeholderImage);
			if (data != null) {
				pendingImages.removeElement(key);
			}
		}
		AppController.getInstance().navigator.refresh();
	}
}
