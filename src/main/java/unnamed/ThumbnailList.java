/*
 * Shows a vertical list of files in 64-pixel rows, each with its name and a lazily loaded
 * thumbnail. setItems fills items and itemMap, sizes the memory budget and starts the loader
 * thread. paintContent queues a FileLoader for each visible row that lacks a thumbnail, tagged
 * with the row index as a string. onDataReceived parses that tag back and stores the decoded
 * image. Rows that leave the clip lose their thumbnails again, and scrollOffset reports the
 * selected row's y to the containing screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ThumbnailList extends UiItem implements DataListener
{
	/**
	 * Passed to each FileLoader; 0 turns thumbnails off, and every row then shows the default
	 * icon.
	 */
	private long memoryBudget;
	private ParamMap itemMap;
	private ContactInfo selectedItem;
	private int selectedIndex;
	private boolean isFocused;
	private Image defaultIcon;
	private int scrollOffset;
	private TextRenderer painter;
	private int[] selectedHeights;
	private int[] rowHeights;
	/**
	 * FileLoaders queued by paintContent; package code reaches them through getPendingLoads.
	 */
	private Vector pendingLoads;
	private int gcCounter;
	private ContactInfo[] items;
	private int loadIndex;
	private boolean running;
	private Thread loaderThread;

	public ThumbnailList()
	{
		memoryBudget = 480000L;
		selectedIndex = 0;
		gcCounter = 0;
		loadIndex = 0;
		running = true;
		loaderThread = new TaskQueueThread(this);
		new ParamMap();
		new Vector();
		painter = TextRenderer.getInstance();
		pendingLoads = new Vector();
	}

	/**
	 * Must run before painting or measuring, since items is null until then.
	 */
	public final void setItems(Vector vector)
	{
		try
		{
			defaultIcon = Image.createImage("/icon.png");
		}
		catch(IOException e)
		{
			defaultIcon = ImageCache.getInstance().getSymbol((byte) 11);
		}
		items = new ContactInfo[vector.size()];
		itemMap = new ParamMap();
		for(int i = 0; i < vector.size(); i++)
		{
			items[i] = (ContactInfo)vector.elementAt(i);
			(new StringBuffer()).append("elem.date ").append(items[i].lastModified).toString();
			(new StringBuffer()).append("elem.name ").append(items[i].fileName).toString();
			(new StringBuffer()).append("elem.path ").append(items[i].folder).toString();
			itemMap.put(String.valueOf(i), items[i]);
		}

		initHeights();
		loadIndex = 0;
		// A fifth of free memory, capped at 480000. Example: 1,000,000 free gives 200,000; 100,000
		// free gives 20,000, which is below 30000, so thumbnails are off and the thread is not
		// started.
		memoryBudget = Math.min(Runtime.getRuntime().freeMemory() / 5L, 480000L);
		if(memoryBudget < 30000L)
			memoryBudget = 0L;
		else
			loaderThread.start();
		String platform;
		// On Nokia platforms thumbnails are turned off as well, though the thread has already been
		// started above.
		if((platform = System.getProperty("microedition.platform")) != null && platform.indexOf("Nokia") != -1)
			memoryBudget = 0L;
	}

	public final void stop()
	{
		running = false;
	}

	private void initHeights()
	{
		selectedHeights = new int[items.length];
		rowHeights = new int[items.length];
		for(int i = 0; i < items.length; i++)
		{
			rowHeights[i] = 64;
			selectedHeights[i] = 64;
		}
	}

	public final void paintContent(Graphics g, int y, int x, int h, int width)
	{
		int curY = y;
		int rowIdx = 0; 
		for(int i = 0; i < items.length; i++)
		{
			String label = items[i].fileName;
			rowIdx++; 
			// Only rows that overlap the clip are drawn; all others fall to the release branch.
			if(curY + selectedHeights[i] > g.getClipY() && curY < g.getClipY() + g.getClipHeight())
			{
				if(isFocused && selectedIndex == i)
				{
					// Remembers the selected row's offset from the top of the list for
					// getSelectedY.
					scrollOffset = curY - y;
					g.setColor(0xBF09);
					g.fillRect(0, curY, width, selectedHeights[i]);

					selectedItem = items[i];
					g.setColor(0);
					painter.drawText(g, label, 74, curY + 25, 0, 0, 20, 0);
				}
				else
				{
					// rowIdx is i + 1, so rows 0, 2, 4 and so on get the grey stripe.
					if(rowIdx % 2 == 1)
					{
						g.setColor(0xE6E6E6);
						g.fillRect(0, curY, width, rowHeights[i]);
					}

					g.setColor(0);
					painter.drawText(g, label, 74, curY + 25, 0, 0, 20, 4);
				}
				if(memoryBudget > 0L && items[i].thumbnail != null)
				{
					// Centres the image in the 64x64 cell, shifted 2 pixels right; a 48x40
					// thumbnail gets ix 8 and iy 12.
					int iy = (64 - items[i].thumbnail.getHeight()) / 2;
					int ix = (64 - items[i].thumbnail.getWidth()) / 2;
					g.drawImage(items[i].thumbnail, ix + 2, curY + iy, 20);
					g.drawRect(ix + 2, curY + iy, items[i].thumbnail.getWidth(), items[i].thumbnail.getHeight());
				}
				else
				{
					// Each row is queued once: loading stays true until data arrives, and
					// meanwhile later paints fall through to the default icon.
					if(memoryBudget > 0L && !items[i].loading)
					{
						// show a placeholder and queue the thumbnail for loading
						Image img = ImageCache.getInstance().getSymbol((byte) 0);
						int iy = (64 - img.getHeight()) / 2;
						g.drawImage(img, (64 - img.getWidth()) / 2 + 2, curY + iy, 20);
						items[i].loading = true;
						FileLoader fl = new FileLoader(
								items[i].folder, items[i].fileName,
								this, String.valueOf(i), memoryBudget);
						pendingLoads.addElement(fl);
					}
					else
					{
						int iy = (64 - defaultIcon.getHeight()) / 2;
						int ix = (64 - defaultIcon.getWidth()) / 2;
						g.drawImage(defaultIcon, ix + 2, curY + iy, 20);
					}
				}
			}
			else
			{
				// free thumbnails of rows that are off screen
				if(items[i].thumbnail != null)
				{
					items[i].thumbnail = null;
					gcCounter++;
					// System.gc is requested after every fifth released thumbnail rather than
					// after each one.
					if(gcCounter == 5)
					{
						gcCounter = 0;
						System.gc();
					}
				}
			}

			if(isFocused && selectedIndex == i)
				curY = curY + selectedHeights[i];
			else
				curY = curY + rowHeights[i];
		}

		if(items.length == 0)
			painter.drawText(g, "none", 50, curY + 3, 0, 0, 20, 5);
	}

	public final int measureHeight(int width)
	{
		if(items.length == 0)
			return 40;
		// Every row counts 64 except the selected one; 5 items give 4 * 64 + 64 = 320.
		return (items.length - 1 << 6) + selectedHeights[selectedIndex];
	}

	public final boolean canMove(boolean forward)
	{
		if(forward)
		{
			if(selectedIndex + 1 < items.length)
				return true;
		}
		else
		{
			if(selectedIndex - 1 >= 0)
				return true;
		}
		return false;
	}

	public final void moveSelection(boolean forward)
	{
		if(forward)
		{
			if(selectedIndex + 1 < items.length)
			{
				selectedIndex++;
				// Shifted at once so that getSelectedY is right before the next paint recomputes
				// it.
				scrollOffset = scrollOffset + 64;
			}
		}
		else
		{
			if(selectedIndex - 1 >= 0)
			{
				selectedIndex--;
				scrollOffset = scrollOffset - 64;
			}
		}
	}

	public final int getSelectedHeight()
	{
		return 64;
	}

	public final boolean isFocusable()
	{
		// False until setItems has run with at least one item, so moveFocus skips an empty list.
		if(itemMap == null)
			return false;
		if(itemMap.size() > 0)
			return true;
		return false;
	}

	public final Object getValue()
	{
		return selectedItem;
	}

	/**
	 * handle is the row index given to FileLoader. Failed loads are ignored, so loading stays true
	 * and that row keeps the default icon.
	 */
	public final void onDataReceived(boolean ok, byte[] data, String handle)
	{
		if(ok)
		{
			try
			{
				Image img = Image.createImage(data, 0, data.length);
				System.gc();
				if(img.getHeight() > 64 || img.getWidth() > 64)
				{
					// Images taller or wider than 64 are scaled to fit the cell.
					img = ImageCache.scaleImage(img, 64, 64, 2);
					System.gc();
				}
				int idx = Integer.parseInt(handle);
				items[idx].thumbnail = img;
				items[idx].loading = false;
			}
			catch(Throwable t) { }
		}
	}

	public final void onHide()
	{
		isFocused = false;
	}

	public final void onShow()
	{
		isFocused = true;
	}

	public final int getSelectedY()
	{
		return scrollOffset;
	}

	/**
	 * Lets package code read the running flag that stop clears.
	 */
	static boolean isRunning(ThumbnailList list)
	{
		return list.running;
	}

	static Vector getPendingLoads(ThumbnailList list)
	{
		return list.pendingLoads;
	}
}
