/*
 * Single full-screen canvas that paints whichever state is active and routes key presses to it.
 * paint picks, in priority order, the info panel, the busy indicator, an undismissed prompt, or
 * the current ScreenContainer. The window is drawn with its top bar, ad band, subtitle bar, body,
 * soft-key bar, carousel menu and level bar. setWindow lays out each window as it becomes current,
 * fixing the originY, height and ad band values that paint and paintBanner then reuse. Screen
 * changes can slide between two off-screen buffers, driven by transitionState across successive
 * paint calls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.game.AppController;
import com.game.ScreenManager;
import com.game.TimeFormat;

/**
 * The window with which the user interacts and in which all screen elements are drawn.
 */
public final class MainCanvas extends Canvas {
	/**
	 * The application controller
	 */
	private final AppController app;
	
	/**
	 * The current window that is shown
	 */
	private ScreenContainer currentWindow;
	
	/**
	 * Created once. showBusy reuses it and starts a thread for it only when it is not already
	 * running.
	 */
	private BusyIndicator busyIndicator;
	
	/** 
	 * Waiting for a request response or updating data
	 */
	public boolean busy = false;
	
	/**
	 * Currently shown callback elements 
	 */
	private MessageComposer callback = null;
	
	private TextRenderer textRenderer;
	private ScreenManager navigator;
	private ImageCache images;
	private int canvasHeight;
	private int canvasWidth;
	/**
	 * Set by paintTopBar. The subtitle bar and the level bar in paint use the value from the last
	 * top bar drawn.
	 */
	private int topBarHeight;
	
	/**
	 * The radial menu item 'carousel'.
	 */	
	public StickerCarousel menu;
	
	/**
	 * Fallback image drawn in the ad band while no ad task is set. It is built on first need and
	 * then kept.
	 */
	private Image placeholderBanner=null;
	private ImageTask adBanner;
	private AdManager adSnippet;
	/**
	 * The window the ad band was last prepared for. When it changes, the old ad task is stopped
	 * and a new load is requested.
	 */
	private ScreenContainer adWindow;
	/**
	 * Band size and position are written by layoutWindow only for windows that show a banner.
	 */
	private int bandHeight;
	private int bandWidth;
	private int bandTop;
	/**
	 * Set once a load has been requested for adWindow, so the load runs once per window change.
	 */
	private boolean adPrepared;
	/**
	 * Only adds an outline to the drawn banner. It is cleared when paintBanner switches to a
	 * different current window.
	 */
	private boolean adBannerFocused;
	
	/**
	 * Whether the information screen is shown
	 */
	public boolean infoShown=false;
	
	private Prompt prompt;
	public boolean promptDismissed = false;
	/**
	 * Prompts and info text use separate WelcomeScreen instances, so showing one does not
	 * overwrite the other's heading and body.
	 */
	private WelcomeScreen promptPanel;
	private WelcomeScreen infoPanel;
	/**
	 * 0 means no slide. Setting 1 starts one: the next paint renders into buffers[0], the one
	 * after into buffers[1] and moves to 3, and state 3 animates until slideOffset reaches 0.
	 */
	public int transitionState = 0;
	private int slideOffset;
	private int bufferIndex;
	/**
	 * When true, buffers[0] starts at x 0 and buffers[1] comes in from the left. Otherwise
	 * buffers[1] comes in from the right.
	 */
	public boolean slideLeft = true;
	private Image[] buffers;
	/**
	 * The screen's graphics for the current paint. It is kept because g may be swapped for a
	 * buffer's graphics, while the slide and the bars must go to the screen.
	 */
	private Graphics currentGraphics;
	
	public MainCanvas(ScreenManager navigator) {
		this.app = AppController.getInstance();
		this.navigator=navigator;
		this.images = ImageCache.getInstance();
		setFullScreenMode(true);
		
		canvasHeight=getHeight();
		canvasWidth=getWidth();
		int max = (canvasHeight > canvasWidth)?canvasHeight:canvasWidth;
		// TextRenderer must be initialised before getInstance. It receives the longer side, for
		// example 320 on a 240x320 screen.
		TextRenderer.init(max);
		textRenderer=TextRenderer.getInstance();
		navigator.canvasWidth=canvasWidth;
				
		busyIndicator=new BusyIndicator(navigator);
	
		infoPanel=new WelcomeScreen();
		infoPanel.onEnter();
		
		promptPanel=new WelcomeScreen();		
		promptPanel.onEnter();
		
		// Only promptPanel is laid out here. infoPanel gets its size in showInfo.
		layoutWindow(promptPanel);
		
		//init image buffers
		buffers=new Image[2];
		// Two full-screen off-screen images for the slide, allocated once and reused for every
		// transition.
		buffers[0]=Image.createImage(canvasWidth,canvasHeight);
		buffers[1]=Image.createImage(canvasWidth,canvasHeight);
		
		// bandWidth is still 0 here unless laying out promptPanel above reserved an ad band.
		this.adSnippet=new AdManager("adsnipplet", bandWidth, null, this);
		adPrepared = false;
	}

	/**
	 * This method draws the UI elements on the canvas.
	 *
	 * @param g the graphics context of the canvas
	 */
	protected final void paint(Graphics g) {
		canvasHeight=getHeight();
		canvasWidth=getWidth();
		
		// A busy screen cancels any slide, so the indicator is drawn straight to the screen.
		if(busy) transitionState = 0;
		
		currentGraphics=g;
		navigator.canvasWidth=canvasWidth;
				
		if (transitionState == 1) 
		{
		  transitionState = 2;

		  bufferIndex = 0;
		  slideOffset = canvasWidth;
		} 
		else if (transitionState == 2) 
		{
		  bufferIndex = 1;
		  transitionState = 3;
		}
		else if (transitionState == 3) 
		{
			paintTransition(currentGraphics);
			return;
		}

		if (transitionState > 0) 
		{ 
		  // During a transition, everything below is drawn into the selected buffer. If getting
		  // its graphics throws, a garbage collection is forced and the call is tried once more. A
		  // second failure escapes paint.
		  try{
		    g = buffers[bufferIndex].getGraphics();
		  } catch(Exception e){
			  e.printStackTrace();
			  System.gc();
			  g = buffers[bufferIndex].getGraphics();
		  }
		}
	
		if(navigator.getMinimized())return;
		
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,canvasWidth,canvasHeight);
	
		// The info panel, the busy indicator and an open prompt each replace the window entirely,
		// drawing their own bars and returning.
		if(infoShown==true)
	   {	    
			infoPanel.rightLabel = "ok"; 
			infoPanel.leftLabel = "ok";
		  infoPanel.paintBody(g);
		  paintBottomBar(g);
			return;
	   }	
		else if(busy)
	    {
			busyIndicator.drawIndicator(g);
			paintBottomBar(g);
			return;
		}
		
		else if (prompt!=null && promptDismissed == false) // prepare welcome screen
		{
			// The prompt's texts are copied into promptPanel on every paint, so a newly set Prompt
			// shows without another layout.
			promptPanel.heading = prompt.title;
			promptPanel.rightLabel = prompt.confirmLabel;
			promptPanel.leftLabel = prompt.cancelLabel;
			promptPanel.body = prompt.message;
			paintTopBar(g);
			promptPanel.paintBody(g);
			paintBottomBar(g);
			// Passing true pins the band to y 0 and makes promptPanel the ad window.
			if(promptPanel.showsAdBanner && AdManager.isGerman) paintBanner(g, true);
			return;
		}

		if(currentWindow==null)
		{
			// Without a window, only a pending slide step is drawn.
			if (transitionState > 0) paintTransition(currentGraphics);
			return;
		}
		
		//draw top bar
		if(currentWindow.hasTitleBar) paintTopBar(g);
		if(currentWindow.showsAdBanner && AdManager.isGerman) paintBanner(g, false);
		
		//draw subtitle bar
		if(currentWindow.hasSubtitleBar) 
		{ 
			// Message screens get a two-line band with the sender and formatted time, the icon at
			// x 5 and the text from x 28. Other windows get one centred line. Both heights match
			// what layoutWindow reserved.
			if(currentWindow instanceof MessageReadScreen)
			{
				final int subtitleBgHeight=2*textRenderer.getMargin()+2*textRenderer.getFontHeight(1);
				g.setColor(0x1B541E);
				g.fillRect(0,topBarHeight,canvasWidth,subtitleBgHeight);
				
				textRenderer.drawText(g, ((MessageReadScreen)currentWindow).message.senderName, 28, 
					topBarHeight+textRenderer.getMargin(), 0, 0, 0x14, 1);
				textRenderer.drawText(g, TimeFormat.formatAgo(((MessageReadScreen)currentWindow).message.getTimestamp()), 28, 
					topBarHeight+textRenderer.getMargin()+textRenderer.getFontHeight(1), 0, 0, 0x14, 1);
				
				ImageCache.getInstance().drawIcon((byte) 20, g,
						5, topBarHeight+textRenderer.getMargin(), Graphics.TOP|Graphics.LEFT);
			}
			else
			{
				final int subtitleBgHeight=2*textRenderer.getMargin()+textRenderer.getFontHeight(1);
				g.setColor(0x1B541E);
				g.fillRect(0,topBarHeight,canvasWidth,subtitleBgHeight);
				
				String header = TimeFormat.formatNow() + " " + TimeFormat.formatClock();

				textRenderer.drawText(g, header, (canvasWidth / 2)-(textRenderer.stringWidth(header, 1) / 2), 
						topBarHeight+textRenderer.getMargin(), 0, 0, 0x14, 1);
			}
		}
			
		//draw window
    	currentWindow.paintBody(g);

    	//draw bottom soft key bar
    	if(currentWindow.hasSoftKeyBar) paintBottomBar(g);
    	
    	//draw radial menu
    	if(currentWindow.hasMenu) 
    	{
    		//update shown icons
    		currentWindow.updateMenu(menu);
			// The menu exists only after some window with hasMenu was laid out. Its y is set to
			// the bottom of the body, and exceptions from its painting are ignored so the rest of
			// the frame still draws.
			if(menu != null) 
			{ 
				g.setClip(0, 0, canvasWidth, canvasHeight);
				menu.setY(currentWindow.originY + currentWindow.height);
				try{menu.paint(g, canvasWidth);}catch(Exception e){}
			}
    	}
			
    	//draw callback
    	if(currentWindow.levelBar != null)
    	{
    		g.setClip(0, 0, canvasWidth, canvasHeight);
    		// Drawn after the body so it sits over it. Its height comes from getHeightFor at the
    		// current width.
    		currentWindow.levelBar.paintItem(g, topBarHeight, 0, 
    				currentWindow.levelBar.getHeightFor(canvasWidth), canvasWidth-7);
    	}
	
    	// In the paint that just moved the state from 2 to 3, the first slide step is drawn right
    	// after buffers[1] is filled.
    	if (transitionState > 0) paintTransition(currentGraphics);
    }
	
	private void paintTransition(Graphics g)
	{
    // Each step draws both buffers shifted by slideOffset, which shrinks by a seventh of the width
    // per call. For 240 pixels the step is 34, so offsets 240, 206, …, 2 give eight steps, then
    // -32 ends the slide, resets the state and forces a collection.
    if(transitionState > 2)
		{
      if (slideOffset < 0){
          slideOffset = 0;
      }
      if (slideLeft) {
        g.drawImage(buffers[0], -1 * slideOffset + canvasWidth, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buffers[1], -1 * slideOffset, 0, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(buffers[0], slideOffset - canvasWidth, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buffers[1], slideOffset, 0, Graphics.TOP | Graphics.LEFT);
      }
      slideOffset -= canvasWidth / 7;
      if (slideOffset <= 0)
      {
          transitionState = 0;
          System.gc();
      }
      
      paintTopBar(currentGraphics);
      paintBottomBar(currentGraphics);
      navigator.refresh();
		}
    
    // Also reached in state 2, where only the bars are drawn to the screen and another repaint is
    // requested so the next step runs.
    if(transitionState > 0)
    {
    	paintTopBar(currentGraphics);
  		paintBottomBar(currentGraphics);
  		navigator.refresh();
    }
	}
	
	/**
	 * Draws the ad band, at y 0 for promptPanel when activeMainScreen is true, otherwise at
	 * bandTop for the current window. A loaded ad task is started here if idle and its image
	 * drawn. Until setAdBanner supplies a task, a placeholder is drawn instead. Windows whose
	 * banner lives in a list get nothing drawn here.
	 */
	private synchronized void paintBanner(Graphics g, boolean activeMainScreen)
	{
		int offset = bandTop; 
		
		if(activeMainScreen) offset = 0;
		
		//start position of ad snippet
		g.setClip(0, offset, canvasWidth, bandHeight);
		
		if(activeMainScreen)
		{
			if(adWindow != promptPanel)
			{
				adPrepared = false;
				adWindow = promptPanel;
				if(adBanner != null) adBanner.stop();
				adBanner = null;
				System.gc();
			}
		}
		
		else if(currentWindow != adWindow)
		{
			adPrepared = false;
			adBannerFocused = false;
			if(adBanner != null) adBanner.stop();
			adBanner = null;
			System.gc();
			adWindow = currentWindow;
		}
		if(adPrepared == false) //no ad loaded
		{
			//load ad snippet for current window
			adSnippet.load(adWindow.adKey, bandWidth);
			adPrepared = true;
		}
		
		if(adBanner != null) 
		{
			synchronized(adBanner)
			{
				// A task that is neither loading nor loaded is started from here, with this canvas
				// passed to it.
				if(!adBanner.loading && !adBanner.loaded) adBanner.startAnimation(this);
				
				if(adWindow.adBannerInList == false)
				{
					if(adBanner.image != null) 
					{
						// Centred horizontally with its top at offset (anchor 20 is TOP|LEFT).
						// Focus adds a one-pixel outline in the subtitle colour.
						g.drawImage(adBanner.image, (canvasWidth - adBanner.image.getWidth()) / 2, offset, 20);
						if(adBannerFocused) 
						{ 
							g.setColor(0x1B541E);
							g.drawRect((canvasWidth - adBanner.image.getWidth()) / 2, offset, 
									adBanner.image.getWidth() - 1, adBanner.image.getHeight() - 1);
						}
					}
				}
			}
		}
		
		else
		{
			Image tempImage;
			if(placeholderBanner == null){ try{
					// Widths 240, 320, 360, 416 and 480 use a prepared banner. Any other width
					// tiles the default banner to canvasWidth by bandHeight. On a null result or
					// any error the placeholder stays null, so it is retried on the next paint and
					// a white fill shows meanwhile.
					if(canvasWidth == 240) tempImage = ImageCache.getBanner(240);
					else if (canvasWidth == 320) tempImage = ImageCache.getBanner(320);
					else if (canvasWidth == 480) tempImage = ImageCache.getBanner(480);
					else if (canvasWidth == 416) tempImage = ImageCache.getBanner(416);
					else if (canvasWidth == 360) tempImage = ImageCache.getBanner(360);
					else tempImage = ImageCache.tileImage(ImageCache.getDefaultBanner(), canvasWidth, bandHeight);
					placeholderBanner=tempImage;
			}catch(Throwable t){}}
			
			if(activeMainScreen) offset = 0;
			
			if(adWindow.adBannerInList == false)
			{
				g.setColor(0xFFFFFF);
				if(placeholderBanner != null) 
				{
					g.drawImage(placeholderBanner, (canvasWidth - placeholderBanner.getWidth()) / 2, offset, 20);
				}
			
				else g.fillRect(0, offset, canvasWidth, bandHeight);
				
				if(adBannerFocused && placeholderBanner != null) 
				{ 
					g.setColor(0x1B541E);
					g.drawRect((canvasWidth - placeholderBanner.getWidth()) / 2, offset, 
							placeholderBanner.getWidth() - 1, placeholderBanner.getHeight() - 1);
				}
			}
		}
		
		// The clip was narrowed to the band at the start and is restored for later drawing.
		g.setClip(0, 0, canvasWidth, canvasHeight);
	}
	
	private void paintBottomBar(Graphics g)
	{
		
		// Height is two margins, one line of font 2 and 5 pixels. For example, margin 2 and font
		// height 16 give 25.
		final int bottomBarHeight=2*textRenderer.getMargin()+textRenderer.getFontHeight(2)+5;
		g.setClip(0, canvasHeight-bottomBarHeight, canvasWidth, bottomBarHeight);
		g.setColor(0x009900);
    g.fillRect(0,canvasHeight-bottomBarHeight,canvasWidth,bottomBarHeight);

    // offset2 is the label width plus 7. Left arrows are anchored TOP|RIGHT at offset2 and right
    // arrows TOP|LEFT at canvasWidth-offset2, so each arrow sits past its label.
    int offset2=textRenderer.stringWidth("minimize",2)+7;
    
    final int margin = textRenderer.getMargin();
    
    Image arrowUp=images.getMenuImage();
    
    g.setClip(0, 0, canvasWidth, canvasHeight);
    
    // Labels follow paint's priority: the info panel shows only a right "ok", a prompt shows its
    // two labels, busy shows only a left "cancel", and otherwise the window's labels are used.
    if(infoShown == true){
      offset2=textRenderer.stringWidth("ok",2)+7;
      g.drawImage(arrowUp,canvasWidth-offset2,canvasHeight-bottomBarHeight+3,20);
      textRenderer.drawText(g, "ok",canvasWidth-margin,canvasHeight-margin,0,0,0x28,2);
    }
    else if(prompt!=null && promptDismissed == false)
    {
      if (prompt.cancelLabel != null)
      {
        offset2=textRenderer.stringWidth(prompt.cancelLabel,2)+7;
        
        // When both prompt labels exist, the wider one sets offset2 for both arrows, so they sit
        // symmetrically.
        if ((prompt.confirmLabel != null) && (offset2 < (textRenderer.stringWidth(prompt.confirmLabel,2)+7)))
        {
          offset2=textRenderer.stringWidth(prompt.confirmLabel,2)+7;
        }
        
        g.drawImage(arrowUp,offset2,canvasHeight-bottomBarHeight+3,24);
        textRenderer.drawText(g, prompt.cancelLabel,margin,canvasHeight-margin,0,0,0x24,2);
      }
      if (prompt.confirmLabel != null)
      {
        if (prompt.cancelLabel == null){
          offset2=textRenderer.stringWidth(prompt.confirmLabel,2)+7;
        }
        g.drawImage(arrowUp,canvasWidth-offset2,canvasHeight-bottomBarHeight+3,20);
        textRenderer.drawText(g, prompt.confirmLabel,canvasWidth-margin,canvasHeight-margin,0,0,0x28,2);
      }
    }
    
    else if(busy == true){
      offset2=textRenderer.stringWidth("cancel",2)+7;      
      g.drawImage(arrowUp,offset2,canvasHeight-bottomBarHeight+3,24);
      textRenderer.drawText(g,"cancel",margin,canvasHeight-margin,0,0,0x24,2);
    }
    
    else {
      offset2=textRenderer.stringWidth(currentWindow.leftLabel,2)+7;
      // The same symmetry applies to window labels. Empty labels get no arrow, though their text
      // is still drawn.
      if(offset2 < textRenderer.stringWidth(currentWindow.rightLabel,2)+7)
        offset2=textRenderer.stringWidth(currentWindow.rightLabel,2)+7;
      if (!"".equals(currentWindow.leftLabel)){
        g.drawImage(arrowUp,offset2,canvasHeight-bottomBarHeight+3,24);
      }
      if (!"".equals(currentWindow.rightLabel)){
        g.drawImage(arrowUp,canvasWidth-offset2,canvasHeight-bottomBarHeight+3,20);
      }
      textRenderer.drawText(g, currentWindow.leftLabel,margin,canvasHeight-margin,0,0,0x24,2);
      textRenderer.drawText(g, currentWindow.rightLabel,canvasWidth-margin,canvasHeight-margin,0,0,0x28,2);
    }

    // Anchor 36 is BOTTOM|LEFT, so the logo's bottom sits on the margin line.
    if(images.getLogo()!=null)
       g.drawImage(images.getLogo(),canvasWidth/2-33,canvasHeight-margin,36);
	}
	
	private void paintTopBar(Graphics g) { 
		
		// Height is two margins plus one line of font 0, but never under 20 pixels. layoutWindow
		// uses the same rule.
		topBarHeight=2*textRenderer.getMargin()+textRenderer.getFontHeight(0);
		
		if (topBarHeight < 20) {
			topBarHeight = 20;
		}
		
		g.setColor(0x009900);
		g.fillRect(0,0,canvasWidth,topBarHeight);
	
		//the title text
		if(currentWindow!=null && currentWindow.title!=null)
			textRenderer.drawText(g, currentWindow.title,5,topBarHeight/2-textRenderer.getFontHeight(0)/2,0,0,0x14,0);
		
		int newMessages = app.state.unreadCount;
		
		int posOffset = 26;
		
		// Each counter first repaints the bar from 26 pixels left of its icon to the right edge,
		// then draws its number and icon. The counters are new events, contact requests and unread
		// messages.
		if(app.state.newEventCount > 0) {
			
			g.setColor(0x009900);
			g.fillRect(canvasWidth-62-posOffset, 0, canvasWidth, topBarHeight);
			textRenderer.drawText(g, String.valueOf(app.state.newEventCount), canvasWidth-77, 6, 0,0,0x14,2);
			images.drawIcon((byte) 36, g, canvasWidth-62, 1, Graphics.TOP|Graphics.RIGHT);
		}
		
		int requests=0;
		// Requests are the sizes of activeList plus recentList. An exception while reading them is
		// swallowed, and whatever was summed before it is shown.
		try{
		if(app.state.contacts!=null && app.state.contacts.activeList!=null && app.state.contacts.recentList!=null)
		{
			requests+=app.state.contacts.activeList.size();
			requests+=app.state.contacts.recentList.size();
		}
		}catch(Exception e){}
		
		if(requests > 0)
		{
			g.setColor(0x009900);
			g.fillRect(canvasWidth-39-posOffset, 0, canvasWidth, topBarHeight);
			textRenderer.drawText(g, String.valueOf(""+requests), canvasWidth-44, 6, 0,0,0x14,2);
			images.drawIcon((byte) 18, g, canvasWidth-39, 2, Graphics.TOP|Graphics.RIGHT);
		}

		if(newMessages > 0) {
			
			g.setColor(0x009900);
			g.fillRect(canvasWidth-6-posOffset, 0, canvasWidth, topBarHeight);
			textRenderer.drawText(g, String.valueOf(newMessages), canvasWidth-14, 6, 0,0,0x14,2);
			images.drawIcon((byte) 21, g, canvasWidth-6, -1, Graphics.TOP|Graphics.RIGHT);
		}		
		
	}
	
	/**
	 * Derives the window's body from the full canvas: originY moves past each top element and
	 * height shrinks by every element. Example: a 240x320 screen, margin 2 and font heights of 16
	 * give a 20-pixel title and a 20-pixel subtitle, so originY is 40 and height 280 before the ad
	 * band, level bar, soft keys and menu.
	 */
	private void layoutWindow(ScreenContainer window)
	{
		window.height=canvasHeight;
		window.width=canvasWidth;
		
		//calculate title bar height
		if (window.hasTitleBar)
		{		
			int minTopBarHeight=2*textRenderer.getMargin()+textRenderer.getFontHeight(0);
			if(minTopBarHeight < 20) {minTopBarHeight = 20;}
			window.originY=minTopBarHeight;
			window.height-=window.originY;
		}

		// receiving bar
		if (window.hasSubtitleBar)
		{
			int subHeight = 2 * textRenderer.getMargin()
					+ textRenderer.getFontHeight(1);
			if (window instanceof MessageReadScreen)
			{
				subHeight = 2 * textRenderer.getMargin()
						+ 2 * textRenderer.getFontHeight(1);
			}
			window.originY += subHeight;
			window.height -= subHeight;
		}
		
		if(window.showsAdBanner && AdManager.isGerman) 
		{
			// The band side is the shorter canvas side, capped at 300. Above the list, the band is
			// that wide and a sixth as tall, so 240 gives 40, and the body starts below it at
			// bandTop. In-list banners reserve no space, and their width comes from
			// AdManager.clampWidth, 7 pixels smaller when the side exceeds canvasWidth-7.
			int tempHeight = (canvasWidth > canvasHeight)? canvasHeight : canvasWidth;
			
			if(tempHeight > 300) tempHeight = 300;

			if(window.adBannerInList == false)
			{
				bandWidth = tempHeight;
				bandHeight = tempHeight / 6;
				bandTop = window.originY;
				window.originY += bandHeight;
				window.height -= bandHeight;
			}
			
			else 
			{
				if(tempHeight > canvasWidth - 7) bandWidth = AdManager.clampWidth(tempHeight - 7);
				else bandWidth = AdManager.clampWidth(tempHeight);
				bandHeight = AdManager.bannerHeight(bandWidth);
				bandTop = 0;
			}
		}


		if (window.levelBar != null) {
			window.originY += window.levelBar.getHeightFor(window.width);
			window.height -= window.levelBar.getHeightFor(window.width);
		}

		if (window.hasSoftKeyBar) {
			final int bottomBarHeight = 2 * textRenderer.getMargin()
					+ textRenderer.getFontHeight(2) + 5;
			window.height -= bottomBarHeight;
		}
		
		if(window.hasMenu)
		{
			// The carousel is created by the first window with a menu and then shared by all later
			// ones. Every layout scrolls an existing menu to the window's menuIndex, even for
			// windows without a menu.
			if(menu == null) menu = new StickerCarousel(this);
			window.height-=menu.getHeight();
		}
		
		if(menu != null) menu.scrollTo(window.menuIndex);
	}
	
	public final void setWindow(ScreenContainer window) {
		// Layout runs on every call, before the next paint uses the window.
		currentWindow = window;
	    layoutWindow(currentWindow);
	}
	
  public final void showBusy(String text) {
    // The indicator's thread is started only if it is not already running, so repeated calls just
    // change the title.
    busyIndicator.canvasHeight=getHeight();
    busyIndicator.canvasWidth=getWidth();
    busyIndicator.title=text;
    
    if(!busyIndicator.running) {
      busyIndicator.running=true;
      new Thread(busyIndicator,"BusyIndicator").start();
    }
    
    busy = true;
    navigator.refresh();
  }
  	
	public final void hideBusy() {
		// The animation thread stops at its next loop check. Any callback is dropped too.
		busyIndicator.running = false;
		busy = false;
		callback = null;
		navigator.refresh();
	}

	public final void setCallback(MessageComposer c) {
		// Shown when the user cancels a busy state. hideBusy clears it.
		callback = c;
	}
		
	/**
	 * Handle a key press/down. This function is called whenever the user presses a key.
	 */
public final void keyPressed(int keyCode) {
	try{
	// Keys are ignored while a slide transition runs.
	if(transitionState > 0) return;
	
	// On a HubScreen, the RIGHT game action goes to the window as action 5 instead of moving the
	// carousel.
	if((getWindow() instanceof HubScreen)
		&& (getGameAction(keyCode) == Canvas.RIGHT))
		{
		  getWindow().onAction(5);
		  return;
		}

	// The first key group matches the right-hand label drawn by paintBottomBar, the second the
	// left-hand one. If the device maps a code to UP or DOWN, it falls through to the game-action
	// switch instead.
	switch (keyCode) {
		case -7:
		case 7:
		case 111:
			if(getGameAction(keyCode) == Canvas.UP) break;
			
			if(infoShown==true){
				infoShown=false;

				// Closing the info panel returns to navigator.screen, or to login when none
				// exists, but only when screenActive is set or nothing is current.
				if(navigator.screenActive || navigator.currentScreen==null) {
					if (navigator.screen != null) {
						navigator.setCurrentDisplayable(navigator.screen);
					} else {
						navigator.showLogin();
					}
				}
				navigator.refresh();
				return;
			}
			
			if(prompt!=null && promptDismissed==false && infoShown==false) //is welcome screen shown ?
			{
			  // The prompt is marked dismissed before the controller handles its kind and data.
			  promptDismissed=true;
			  app.handleCommand(prompt.kind,prompt.data);
			  navigator.refresh();
			  return;		
			}
			
			else if(currentWindow!=null && infoShown==false)
			{
				currentWindow.onAction(6);
				navigator.refresh();
				return;
			}
			break;
			
		case -6:
		case 6:
		case 113:
			if(getGameAction(keyCode) == Canvas.DOWN) break;
			
			if(busy)
			{
				// Cancelling flags the running task as cancelled and not done. It then returns to
				// the screen or login if screenActive, lets a set callback take over as the
				// displayable, and hides the indicator.
				if(app.currentTask!=null)
					{
						RequestRunner task = app.currentTask;
						task.cancelled = true;
						task.done = false;
					}

					if(navigator.screenActive)
					{
					if (navigator.screen != null) {
						navigator.setCurrentDisplayable(navigator.screen);
					} else {
						navigator.showLogin();
					}
				}
				if(callback != null) 
					{
					navigator.setCurrentDisplayable(callback);
				}
				hideBusy();
				return;
			}
			
			if(prompt!=null && promptDismissed==false && infoShown==false) //is welcome screen shown ?
			{
				
				// The menu is resynchronised with the current window, the prompt dismissed, and
				// then its kind decides the action. Unlisted kinds only dismiss.
				if(menu != null) menu.scrollTo(currentWindow.menuIndex);
				promptDismissed=true;
				switch (prompt.kind) {
					case 8:
						app.exit();
						break;
					case 10:
						app.navigator.showTab(1);
						break;
					case 111:
						new PopularStickersLoader(false).start(app);
						break;
					case 113:
						app.navigator.showStickerTopics((Message) prompt.data);
						break;
					case 114:
						app.navigator.showInviteForm(((UserData) prompt.data).friendlyName, ((UserData) prompt.data).address, app.state.eventCode);
						app.navigator.refresh();
						break;
					case 118:
						// Stores "0" under "hai" and logs in only when the stored value equals the
						// empty string.
						if (app.prefs.get("hai").equals("")) {
							app.prefs.put("hai", "0");
							app.login();
						}
						break;
					// Expects a ParamMap whose "actors" entry is a Vector and empties it in place.
					case 145:
						((Vector) ((ParamMap) prompt.data).get("actors")).removeAllElements();
						break;
					case 7878:
						app.prefs.put("notifyStickerClose", "0");
						app.navigator.showSignup();
						break;
					default:
						break;
				}
				navigator.refresh();
				return;		
			}
			
			else if(currentWindow!=null && infoShown==false)
			{
				currentWindow.onAction(7);
				navigator.refresh();
				return;
			}
			break;

		case 42:
			// Key code 42 (Canvas.KEY_STAR) goes to the window as action 42, then continues to the
			// game-action check.
			if(currentWindow != null) currentWindow.onAction(42);
		break;
	
		default:
			break;
	}
	
	// Game actions apply only when nothing overlays the window. LEFT and RIGHT move the carousel,
	// while UP, DOWN and FIRE become window actions 2, 1 and 5.
	if(!busy && infoShown==false && (promptDismissed==true || prompt==null))
			{
	   switch (getGameAction(keyCode)) {
		
				case Canvas.UP:
					if(currentWindow != null) currentWindow.onAction(2);
					break;
				case Canvas.LEFT:
					if(menu != null) menu.previous();
					break;
				case Canvas.RIGHT:
					if(menu != null) menu.next();
					break;
				case Canvas.DOWN:
					if(currentWindow != null) currentWindow.onAction(1);
					break;
				case Canvas.FIRE:
					if(currentWindow != null) currentWindow.onAction(5);
					break;

				default:
					break;
				}
	}
		navigator.refresh();
	}catch(Exception e){
		// Any exception is printed and otherwise ignored, but a repaint is still requested.
		e.printStackTrace();
		navigator.refresh();
	}
	}
	
	public final void setPrompt(Prompt p)
	{
		// A new prompt replaces the previous one and is always shown undismissed. paint reads its
		// fields on every frame.
		prompt = p;
		promptDismissed=false;
	}
	
	public final void showInfo(String title, String info)
	{
		// Uses the size recorded at the last paint or at construction. The panel then overrides
		// everything else until the right-hand key closes it.
		infoPanel.height = canvasHeight;
		infoPanel.width = canvasWidth;
		infoPanel.body = info;
		infoPanel.heading = title;
		infoShown = true;
		navigator.refresh();
	}

	protected final void hideNotify() {
		navigator.canvasHidden=true;
	}
	
	protected final void showNotify() {
		navigator.canvasHidden=false;
	}
	
	public final ScreenContainer getWindow() {
		return currentWindow;
	}
	
	public final BusyIndicator getBusyIndicator() {
		return busyIndicator;
	}
	
	public final void setAdBanner(ImageTask image)
	{
		adBanner = image;
		navigator.refresh();
	}

	public final void focusAdBanner() {
		adBannerFocused = true;
		
	}
	public final void unfocusAdBanner() {
		adBannerFocused = false;
		
	}
	
	public final boolean isAdBannerFocused() {
		return adBannerFocused;
		
	}
	
	public final boolean isAdBannerOnTop()
	{
		// Answers for adWindow, the window paintBanner last prepared the band for, not necessarily
		// the current window.
		if(adWindow.adBannerInList == false) return true;
		else return false;
	}
	
	public final boolean hasAdBanner()
	{
		if(adBanner != null) return true;
		else return false;
	}
	public final void openLink()
	{
		if(adBanner != null)
		{
			try{
				// platformRequest returns true when the MIDlet must exit before the request can be
				// handled, so the MIDlet is then destroyed. A missing handler is only printed.
				if(AppController.getInstance().midlet.platformRequest(adBanner.getLink()))
			{
				AppController.getInstance().midlet.notifyDestroyed();
			}
			}
			catch(ConnectionNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final Image getAdBannerImage()
	{
		if(adBanner != null) return adBanner.image;
		else return null;
	}
	
	public final int getBandHeight()
	{
		return bandHeight;
	}
	
	public final int getMaxBandWidth()
	{	int tempHeight = (canvasWidth > canvasHeight)? canvasHeight : canvasWidth;
		if(tempHeight > 300) tempHeight = 300;
		return tempHeight;
	}
}
