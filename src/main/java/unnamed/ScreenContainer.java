/*
 * Base class for scrollable screens that stack up to 30 UiItem children vertically inside the
 * rectangle at originY with the given width and height. paint draws the children that fall in
 * view, records each child's height in childHeights and draws a 7-pixel scrollbar. adjustScroll
 * then uses the heights recorded by the previous paint to keep the focused child's selection
 * visible. handleKey sends key 5 to the focused child or the ad banner link, and keys 1 and 2 to
 * navigation. Navigation first lets the focused child move its own selection, and only then moves
 * focusIndex to a neighbouring child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.AppController;
import com.game.ScreenManager;

public abstract class ScreenContainer
{
	protected final AppController app;
	protected final ScreenManager controller;

	public int originX;
	public int originY;
	public int width;
	public int height;

	public boolean entered;
	protected boolean hasMenu;
	protected boolean hasTitleBar;
	protected boolean hasSubtitleBar;
	protected boolean hasSoftKeyBar;
	protected boolean showsAdBanner;
	protected boolean adBannerInList;

	protected String adKey;
	protected LevelBar levelBar;
	protected Image background;

	public String title;
	protected String leftLabel;
	protected String rightLabel;
	protected int menuIndex;

	/**
	 * Fixed 30 slots; any slot may stay null, and focusIndex indexes into this array.
	 */
	protected UiItem[] children;
	/**
	 * Height of each slot as measured by the last paint; zero until the first paint.
	 */
	private int[] childHeights;
	private int childCount;       
	protected int focusIndex;

	private Object userData;

	/**
	 * Y at which the first child is drawn; it equals originY when unscrolled and drops below it as
	 * content scrolls up.
	 */
	private int scrollPos;
	private int contentHeight;

	protected ScreenContainer parent;

	public ScreenContainer(String title, String leftLabel, String rightLabel)
	{
		originX = 0;
		originY = 0;

		entered = false;
		hasMenu = true;
		hasTitleBar = true;
		hasSubtitleBar = false;
		hasSoftKeyBar = true;
		showsAdBanner = false;
		adBannerInList = false;
		adKey = "0";
		background = null;

		menuIndex = 0;
		childCount = 0;	
		focusIndex = 0;
		// marker: scroll position not initialised yet
		scrollPos = '\uBEEF';		

		app = AppController.getInstance();
		controller = app.navigator;
		this.title = title;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		children = new UiItem[30];
		childHeights = new int[30];
	}

	public final ScreenContainer getParent()
	{
		return parent;
	}

	public final void setLevelBar(LevelBar bar)
	{
		levelBar = bar;
	}

	/**
	 * Puts the item in slot 1, replacing whatever was there, and focuses that slot; addChild keeps
	 * filling from childCount on its own.
	 */
	protected final void setFirstChild(UiItem uiitem, int count)
	{
		focusIndex = 1;
		children[focusIndex] = uiitem;
	}

	public abstract void updateMenu(StickerCarousel menu);

	public void onEnter() {}

	protected void paintBody(Graphics g)
	{
		paint(g);
	}

	public abstract void onAction(int i);

	public final void addChild(UiItem component, FieldListener field)
	{
		// Children beyond the 30th are dropped without notice.
		if(childCount < children.length)
		{
			children[childCount] = component;
			component.setListener(field);
			childHeights[childCount] = 0;
			// The child added at the current focus index gets onShow, so the initial focus shows
			// as soon as that child exists.
			if(childCount == focusIndex)
				component.onShow();
			childCount++;
		}
	}

	protected final UiItem getFocusedChild()
	{
		// An index of -1 is treated as slot 0; the result can be null when the focused slot is
		// empty.
		if(focusIndex == -1)
			return children[0];
		return children[focusIndex];
	}

	public final void paint(Graphics g)
	{
		if(children == null || children.length == 0)
			return;
		// Everything below is clipped to the screen's rectangle, so parts of children outside it
		// are cut off.
		g.setClip(0, originY, width, height);
		if(background != null)
			g.drawImage(background, 0, originY + height, 36);
		if(scrollPos == '\uBEEF')
			scrollPos = originY;
		adjustScroll();
		contentHeight = 0;
		int currentY = scrollPos;
		for(int i = 0; i < children.length; i++)
		{
			boolean painted = false;
			if(children[i] == null)
				continue;
			// child starts above the visible area but reaches into it
			if(currentY < originY && currentY + children[i].getHeightFor(width - 7) > originY)
			{
				children[i].paintItem(g, currentY, 0, 0, width - 7);
				painted = true;
			}
			if(currentY >= originY)
			{
				children[i].getHeightFor(width - 7);
			}
			// Children starting below the area are not painted, but they are still measured, so
			// contentHeight and childHeights cover the whole list.
			if(currentY < originY + height && !painted)
				children[i].paintItem(g, currentY, 0, 0, width - 7);
			currentY += children[i].getHeightFor(width - 7);
			contentHeight += children[i].getHeightFor(width - 7);
			childHeights[i] = children[i].getHeightFor(width - 7);
		}
		// scrollbar
		g.setColor(0x999999);
		g.fillRect(width - 7, originY, 7, height);
		g.setColor(0xffffff);
		if(contentHeight > 0)
		{
			// Scaled by 1000 to keep precision in integer division. Example: height 200 and
			// contentHeight 400 give a thumb of 100; scrolled by 100 pixels, thumbY is 250 * 200 /
			// 1000 = 50.
			int thumbHeight = (height * 1000 / contentHeight * height) / 1000;
			int thumbY = (((-scrollPos + originY) * 1000) / contentHeight * height) / 1000;
			// No thumb is drawn when all content fits in the area.
			if(contentHeight > height)
				g.fillRect(width - 7 + 1, originY + thumbY, 6, thumbHeight);
		}
	}

	public final synchronized void resetFocus()
	{
		try
		{
			if(children[focusIndex] != null)
				children[focusIndex].onHide();
			focusIndex = 0;
			// with no focusable child the focus stays on the first empty slot: no child has it
			while(focusIndex < children.length && children[focusIndex] != null && !children[focusIndex].isFocusable())
				focusIndex++;
			if(focusIndex < children.length && children[focusIndex] != null)
				children[focusIndex].onShow();
		}
		catch(Exception eventexception) { }
	}

	/**
	 * Returns -1 when no child is focusable; a null slot before the first focusable child also
	 * ends in -1 through the caught exception.
	 */
	private synchronized int findFirstSelectable()
	{
		try
		{
			int i;
			for(i = 0; i < children.length && !children[i].isFocusable(); i++);
			if(i >= children.length)
				return -1;
			return i;
		}
		catch(Exception e)
		{
			return -1;
		}
	}

	/**
	 * With the ad banner focused, forward only gives focus back to the first focusable child.
	 * Otherwise the focused child steps its own selection until it can't, and then focus moves to
	 * a later child.
	 */
	private synchronized void navigateForward()
	{
		if(getFocusedChild() == null)
		{
			if(controller.canvas.isAdBannerFocused())
				controller.canvas.unfocusAdBanner();
		}
		else if(controller.canvas.isAdBannerFocused())
		{
			controller.canvas.unfocusAdBanner();
			resetFocus();
		}
		else
		{
			if(getFocusedChild().canMove(true))
				getFocusedChild().moveSelection(true);
			else
				moveFocus(true);
		}
	}

	private synchronized void navigateBack()
	{
		boolean bannerFocused = false;
		UiItem child = getFocusedChild();
		// With no focused child, back can only move focus to the banner, and only when it is shown
		// on top and not inside the list.
		if(child == null)
		{
			if(AdManager.isGerman && showsAdBanner && controller.canvas.isAdBannerOnTop())
				if(!adBannerInList)
				{
					controller.canvas.focusAdBanner();
				}
			return;
		}
		int first = findFirstSelectable();
		if(first == -1 && AdManager.isGerman && showsAdBanner && controller.canvas.isAdBannerOnTop())
		{
			controller.canvas.focusAdBanner();
			return;
		}
		// on the first selectable child at its first entry: open the menu instead of moving up
		if(AdManager.isGerman && showsAdBanner && controller.canvas.isAdBannerOnTop() && focusIndex == first)
			if(child instanceof ObjectList)
			{
				ObjectList objectList = (ObjectList)child;
				if(objectList.getSelected() == 0)
				{
					controller.canvas.focusAdBanner();
					children[focusIndex].onHide();
					focusIndex = first;
					bannerFocused = true;
				}
			}
			else if(child instanceof ListItemBase)
			{
				ListItemBase listItem = (ListItemBase)child;
				if(listItem.getIndex() == 0)
				{
					controller.canvas.focusAdBanner();
					children[focusIndex].onHide();
					focusIndex = first;
					bannerFocused = true;
				}
			}
			else if(child instanceof ChoiceItem)
			{
				ChoiceItem choiceItem = (ChoiceItem)child;
				if(choiceItem.getSelected() == 0)
				{
					controller.canvas.focusAdBanner();
					children[focusIndex].onHide();
					focusIndex = first;
					bannerFocused = true;
				}
			}
			else if(child instanceof TextList)
			{
				TextList textList = (TextList)child;
				if(textList.getCursorIndex() == 0)
				{
					controller.canvas.focusAdBanner();
					children[focusIndex].onHide();
					focusIndex = first;
					bannerFocused = true;
				}
			}
			else
			{
				controller.canvas.focusAdBanner();
				children[focusIndex].onHide();
				focusIndex = first;
				bannerFocused = true;
			}
		// Otherwise the child steps its selection back first; only at its first entry does focus
		// move to an earlier child.
		if(!bannerFocused)
			if(getFocusedChild().canMove(false))
			{
				getFocusedChild().moveSelection(false);
				return;
			}
			else
				bannerFocused = false;
		if(!bannerFocused)
			moveFocus(false);
	}

	public final void handleKey(int key)
	{
		switch(key)
		{
			default:
				break;
			// Opens the banner link when the banner has focus; otherwise notifies the focused
			// child.
			case 5:
				if(controller.canvas.isAdBannerFocused())
				{
					controller.canvas.openLink();
					return;
				}
				if(children[focusIndex] != null)
					children[focusIndex].notifyChanged();
				return;
			case 1: 
				navigateForward();
				return;
			case 2:
				navigateBack();
				break;
		}
	}

	/**
	 * Looks at most three slots away, so up to two non-focusable children in a row are skipped.
	 * Example: focus at 2, slot 3 not focusable and slot 4 focusable gives focus 4. A null slot,
	 * or reaching either end, leaves focus unchanged, through the checks or the caught exception.
	 */
	public final void moveFocus(boolean forward)
	{
		try
		{
			if(forward)
			{
				if(focusIndex + 1 >= children.length)
					return;
				if(children[focusIndex + 1].isFocusable())
				{
					children[focusIndex].onHide();
					focusIndex++;
					children[focusIndex].onShow();
				}
				else if(focusIndex + 2 < children.length && children[focusIndex + 2].isFocusable())
				{
					children[focusIndex].onHide();
					focusIndex = focusIndex + 2;
					children[focusIndex].onShow();
				}
				else if(focusIndex + 3 < children.length && children[focusIndex + 3].isFocusable())
				{
					children[focusIndex].onHide();
					focusIndex = focusIndex + 3;
					children[focusIndex].onShow();
				}
			}
			else
			{
				if(focusIndex - 1 < 0)
					return;
				if(children[focusIndex - 1].isFocusable())
				{
					children[focusIndex].onHide();
					focusIndex--;
					children[focusIndex].onShow();
				}
				else if(focusIndex - 2 >= 0 && children[focusIndex - 2].isFocusable())
				{
					children[focusIndex].onHide();
					focusIndex = focusIndex - 2;
					children[focusIndex].onShow();
				}
				else if(focusIndex - 2 >= 0 && focusIndex - 3 >= 0 && children[focusIndex - 3].isFocusable())
				{
					children[focusIndex].onHide();
					focusIndex = focusIndex - 3;
					children[focusIndex].onShow();
				}
			}
		}
		catch(Exception exception) { }
	}

	public final void scrollMenu()
	{
		if(controller.canvas.menu != null)
			controller.canvas.menu.scrollTo(menuIndex);
	}

	public final void setParent(ScreenContainer component)
	{
		parent = component;
	}

	// keeps the focused child inside the visible area
	private synchronized void adjustScroll()
	{
		if(getFocusedChild() == null)
			return;
		int childTop = 0;
		for(int j = 0; j < focusIndex; j++)
			childTop += childHeights[j];

		// Screen y of the selection: the recorded heights of the earlier children, plus the
		// selection's offset inside the child, plus the scroll position.
		int selectionY = childTop + getFocusedChild().getSelectedY() + scrollPos;
		int selectionHeight = getFocusedChild().getSelectedHeight();
		int spaceAbove = selectionY - originY;
		// The focused child's title height is kept free at the bottom of the area.
		int spaceBelow = (originY + height) - getFocusedChild().getTitleHeight() - (selectionY + selectionHeight);
		// Scrolls only when the selection overflows on one side and fits on the other. Example:
		// originY 20, selectionY 10 and ample space below give spaceAbove -10, so scrollPos grows
		// by 10 and the selection lands at 20.
		if(spaceAbove < 0 && spaceBelow >= 0)
			scrollPos = scrollPos - spaceAbove;
		if(spaceBelow < 0 && spaceAbove >= 0)
			scrollPos = scrollPos + spaceBelow;
	}

	public final Object getUserData()
	{
		return userData;
	}

	public final synchronized void setUserData(Object obj)
	{
		userData = obj;
	}

	protected final UiItem[] getChildren()
	{
		return children;
	}

	public final void hideAdBanner(boolean flag)
	{
		// Clears showsAdBanner, which every banner-focus path in navigateBack requires.
		showsAdBanner = false;
	}
}
