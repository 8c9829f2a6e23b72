/*
 * Provides one lazily created shared image store plus static helpers for resizing and packing
 * pixels. The constructor loads three icon strips eagerly. Logo, app icon, figure, menu, skyline
 * and close images are loaded on first request and kept afterwards. Every resource load catches
 * its own exceptions, so a missing file shows up as a null image, not as an error. Strip cells are
 * cut out by index. Banners are chosen by exact screen width. scaleImage, computeSize and
 * toRgbBytes share one nearest-neighbour sampling scheme: the first two fit an image into a box,
 * and toRgbBytes turns the samples into raw RGB bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * singleton: caches commonly used images and also has methods for image
 * manipulation and slicing of large image files
 */
public final class ImageCache {
	/**
	 * Horizontal strip of 26x26 cells; cell i starts at x = i * 26.
	 */
	private Image icons;
	/**
	 * Horizontal strip of 35x35 cells, cut out the same way as icons.
	 */
	private Image symbols;
	private Image extServices;
	private Image logo;
	private Image appIcon;
	private Image aki;
	private Image skyline;
	private Image close;
	private Image menu;

	/**
	 * Each strip loads in its own try, so one missing file does not block the others. A failed
	 * strip stays null, and the cut-out methods then hit an exception and return null.
	 */
	private ImageCache() {
		try {
			this.icons = Image.createImage("/icons.png");
		} catch (Exception e) {
		}
		try {
			this.symbols = Image.createImage("/symbols.png");
		} catch (Exception e) {
		}
		try {
			this.extServices = Image.createImage("/ext_services.png");
		} catch (Exception ee) {

		}
	}

	private static ImageCache instance;

	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Draws the cell straight from the strip without allocating a new image. For example, iconId 3
	 * copies the source x range 78 to 103.
	 */
	public final void drawIcon(byte iconId, Graphics g, int x, int y, int anchor) {
		g.drawRegion(this.icons, iconId * 26, 0, 26, 26, 0, x, y, anchor);
	}

	/**
	 * Builds a new 26x26 image on every call. An id beyond the strip, or a null strip, makes
	 * createImage throw, and the catch turns that into null.
	 */
	public final Image getIcon(byte iconId) {
		try {
			return Image.createImage(this.icons, iconId * 26, 0, 26, 26, 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Symbol id 11, for example, is read from x 385 to 419 of the symbol strip.
	 */
	public final Image getSymbol(byte iconId) {
		try {
			return Image.createImage(symbols, iconId * 35, 0, 35, 35, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public final Image getExtService(byte index) {
		try {
			return Image.createImage(extServices, index * 35, 0, 35, 35, 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A failed load leaves the field null, so the next call tries again instead of caching the
	 * failure.
	 */
	public final Image getLogo() {
		if (this.logo == null) {
			try {
				this.logo = Image.createImage("/logo.png");
			} catch (Exception e) {
			}
		}
		return this.logo;
	}

	public final Image getAppIcon() {
		if (appIcon == null) {
			try {
				appIcon = Image.createImage("/icon.png");
			} catch (Exception e) {
			}
		}
		return appIcon;
	}

	public final Image getAkiImage() {
		if (aki == null) {
			try {
				aki = Image.createImage("/aki.png");
			} catch (Exception e) {
			}
		}
		return aki;
	}

	public final Image getMenuImage() {
		if (menu == null) {
			try {
				menu = Image.createImage("/menu.png");
			} catch (Exception e) {
			}
		}
		return menu;
	}

	public final Image getSkylineImage() {
		if (skyline == null) {
			try {
				skyline = Image.createImage("/skyline.png");
			} catch (Exception e) {
			}
		}
		return skyline;
	}

	/**
	 * @return the banner image
	 */
	public static Image getBanner(int width) {
		// Only the five listed widths get their own resource; any other width falls back to the
		// 480x80 banner. A load failure returns null.
		Image retVal = null;
		try {
			switch (width) {
			case 240:
				retVal = Image.createImage("/bb-banner240x40.png");
				break;
			case 320:
				retVal = Image.createImage("/bb-banner320x40.png");
				break;
			case 360:
				retVal = Image.createImage("/bb-banner360x50.png");
				break;
			case 416:
				retVal = Image.createImage("/bb-banner416x50.png");
				break;
			case 480:
				retVal = Image.createImage("/bb-banner480x50.png");
				break;
			default:
				retVal = Image.createImage("/bb-banner480x80.png");
				break;
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Widths without their own file are built from the 480x80 banner resampled to width x width/6.
	 * For example, width 300 gives a 300x50 image.
	 */
	public final Image getSizedBanner(int width) {
		Image retVal = null;
		try {
			switch (width) {
			case 233:
				retVal = Image.createImage("/banner_233-36.png");
				break;
			case 313:
				retVal = Image.createImage("/banner_313-40.png");
				break;
			case 353:
				retVal = Image.createImage("/banner_353-50.png");
				break;
			case 411:
				retVal = Image.createImage("/banner_411-50.png");
				break;
			case 473:
				retVal = Image.createImage("/banner_473-50.png");
				break;
			default:
				retVal = Image.createImage("/bb-banner480x80.png");
				retVal = tileImage(retVal, width, width / 6);
				break;
			}
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * @return the banner image
	 */
	public static Image getDefaultBanner() {
		Image retVal = null;
		try {
			retVal = Image.createImage("/bb-banner480x80.png");
		} catch (Exception e) {
		}
		return retVal;
	}

	public final Image getCloseImage() {
		if (close == null) {
			try {
				close = Image.createImage("/x.png");
			} catch (Exception e) {
			}
		}
		return close;
	}

	/**
	 * Fits the source into (maxWidth - pad) x (maxHeight - pad) keeping the aspect ratio, then
	 * clamps each side to the source size so the image is never enlarged. Example: a 200x100
	 * source with max 110x110 and pad 10 gives 100x50, so the step is 2.
	 */
	public static final Image scaleImage(Image src, int maxWidth, int maxHeight, int pad) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int width, height;
		if (srcWidth >= srcHeight) {
			width = maxWidth - pad;
			height = (width * srcHeight) / srcWidth;

			if (height > maxHeight - pad) {
				height = maxHeight - pad;
				width = (height * srcWidth) / srcHeight;
			}
		} else {
			height = maxHeight - pad;
			width = (height * srcWidth) / srcHeight;

			if (width > maxWidth - pad) {
				width = maxWidth - pad;
				height = (width * srcHeight) / srcWidth;
			}
		}

		// These clamps only matter when the box is larger than the source.
		if (srcHeight < height)
			height = srcHeight;

		if (srcWidth < width)
			width = srcWidth;

		int x = 0;
		int sw = src.getWidth();
		int sh = src.getHeight();

		// the horizontal step is used for both axes
		int sx = sw / width;

		// A single row buffer is reused; each output row reads one whole source row.
		int[] srcRgb = new int[sw];
		int[] rgb = new int[width * height];
		int[] cMap = new int[width];

		// Builds the source column for each output column by stepping sx and nudging by one where
		// the projected end (current position plus remaining columns times sx) would pass sw or
		// stop short of sw - sx. For the 200-to-100 case the map begins 0, 1, 2, 4, 6.
		int sxy = 0;
		for (int xy = 0; xy < width; xy++) {
			cMap[xy] = sxy;
			sxy += sx;
			int nxy = sxy + (width - xy) * sx;

			if (nxy > sw) {
				sxy = sxy - 1;
			} else if (nxy < sw - sx) {
				sxy = sxy + 1;
			}
		}

		sxy = 0;
		// Rows use the same step and correction as the column map, with sh as the limit.
		for (int yi = 0; yi < height; yi++) {
			src.getRGB(srcRgb, 0, sw, 0, sxy, sw, 1);
			for (int xi = 0; xi < width; xi++, x++)
				rgb[x] = srcRgb[cMap[xi]];

			sxy += sx;
			int nyx = sxy + (height - yi) * sx;

			if (nyx > sh)
				sxy--;
			else if (nyx < sh - sx)
				sxy++;
		}
		// Alpha is not processed, so the result is fully opaque.
		return Image.createRGBImage(rgb, width, height, false);
	}

	/**
	 * Resamples source to the target size one pixel at a time. For each target pixel it clips to
	 * that pixel and offsets the source, so source pixel targetX * sourceWidth / targetWidth lands
	 * there. Example: a 480-wide source into 240 draws at 10 - 20 = -10 for x 10, which shows
	 * source column 20. This costs one draw call per target pixel, and the last step returns an
	 * immutable copy.
	 */
	public static Image tileImage(Image source, int targetWidth, int targetHeight) {

		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		Image target = Image.createImage(targetWidth, targetHeight);

		Graphics g = target.getGraphics();

		for (int targetY = 0; targetY < targetHeight; targetY++) {
			for (int targetX = 0; targetX < targetWidth; targetX++) {
				g.setClip(targetX, targetY, 1, 1);
				g.drawImage(source, targetX - (targetX * sourceWidth / targetWidth), targetY
						- (targetY * sourceHeight / targetHeight), Graphics.TOP | Graphics.LEFT);
			}
		}

		return Image.createImage(target);

	}
	
	/**
	 * fits the image into 400 x 400, never enlarging it; the size parameters
	 * are not used
	 */
	public static final int[] computeSize(Image src, int maxWidth, int maxHeight, int pad) {
		// Example: 800x600 gives 400x300. A 300x200 source first gives 400x266, and the clamps
		// then bring it back to 300x200.
		int width, srcHeight, height;
		int srcWidth = src.getWidth();
		srcHeight = src.getHeight();
		if (srcWidth >= srcHeight) {
			width = 400;
			height = (width * srcHeight) / srcWidth;
			if (height > 400) {
				height = 400;
				width = (height * srcWidth) / srcHeight;
			}
		} else {
			height = 400;
			width = (height * srcWidth) / srcHeight;
			if (width > 400) {
				width = 400;
				height = (width * srcHeight) / srcWidth;
			}
		}

		if (srcHeight < height)
			height = srcHeight;

		if (srcWidth < width)
			width = srcWidth;
		
		return new int[]{width, height};
	}

	/**
	 * Samples exactly like scaleImage, but to the given size. It then writes three bytes per pixel
	 * in red, green, blue order and drops alpha, so 400x300 produces 360000 bytes.
	 */
	public static final byte[] toRgbBytes(Image src, int targetWidth, int targetHeight) {
		int sw = src.getWidth();
		int sh = src.getHeight();

		int sxy = 0;
		int x = 0;
		int sx = sw / targetWidth;
		int nxy;

		int[] srcRgb = new int[sw];
		int[] rgb = new int[targetWidth * targetHeight];
		int[] cMap = new int[targetWidth];

		for (int xy = 0; xy < targetWidth; xy++) {
			cMap[xy] = sxy;
			sxy += sx;
			nxy = sxy + (targetWidth - xy) * sx;

			if (nxy > sw) {
				sxy = sxy - 1;
			} else if (nxy < sw - sx) {
				sxy = sxy + 1;
			}
		}

		sxy = 0;
		for (int yi = 0; yi < targetHeight; yi++) {
			src.getRGB(srcRgb, 0, sw, 0, sxy, sw, 1);
			for (int xi = 0; xi < targetWidth; xi++, x++)
				rgb[x] = srcRgb[cMap[xi]];

			sxy += sx;
			int nyx = sxy + (targetHeight - yi) * sx;

			if (nyx > sh)
				sxy--;
			else if (nyx < sh - sx)
				sxy++;
		}

		ByteArrayOutputStream bo = new ByteArrayOutputStream();

		for (int u = 0; u < rgb.length; u++) {
			// The catch is needed only because the byte-array write is declared to throw
			// IOException.
			try {
				int c = rgb[u];
				bo.write(new byte[] { (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bo.toByteArray();
	}
}
