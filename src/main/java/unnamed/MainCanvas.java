package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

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
	private ScreenManager display;
	private ImageCache images;
	private int canvasHeight;
	private int canvasWidth;
	private int topBarHeight;
	
	/**
	 * The radial menu item 'carousel'.
	 */	
	public StickerCarousel menu;
	
	private Image backgroundImage=null;
	private ImageTask linkDialog;
	private AdManager adSnippet;
	private ScreenContainer shownWindow;
	private int bandHeight;
	private int bandWidth;
	private int bandTop;
	private boolean adPrepared;
	private boolean showFocus;
	
	/**
	 * Whether the information screen is shown
	 */
	public boolean infoShown=false;
	
	private Prompt softKeys;
	public boolean softKeysDismissed = false;
	private WelcomeScreen mainPanel;
	private WelcomeScreen infoPanel;
	public int transitionState = 0;
	private int slideOffset;
	private int bufferIndex;
	public boolean slideLeft = true;
	private Image[] buffers;
	private Graphics currentGraphics;
	
	public MainCanvas(ScreenManager display) {
		this.app = AppController.getInstance();
		this.display=display;
		this.images = ImageCache.getInstance();
		setFullScreenMode(true);
		
		canvasHeight=getHeight();
		canvasWidth=getWidth();
		int max = (canvasHeight > canvasWidth)?canvasHeight:canvasWidth;
		TextRenderer.init(max);
		textRenderer=TextRenderer.getInstance();
		display.canvasWidth=canvasWidth;
				
		busyIndicator=new BusyIndicator(display);
	
		infoPanel=new WelcomeScreen();
		infoPanel.onEnter();
		
		mainPanel=new WelcomeScreen();		
		mainPanel.onEnter();
		
		prepareWindow2(mainPanel);
		
		//init image buffers
		buffers=new Image[2];
		buffers[0]=Image.createImage(canvasWidth,canvasHeight);
		buffers[1]=Image.createImage(canvasWidth,canvasHeight);
		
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
		
		if(busy) transitionState = 0;
		
		currentGraphics=g;
		display.canvasWidth=canvasWidth;
				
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
		  try{
		    g = buffers[bufferIndex].getGraphics();
		  } catch(Exception e){
			  e.printStackTrace();
			  System.gc();
			  g = buffers[bufferIndex].getGraphics();
		  }
		}
	
		if(display.getMinimized())return;
		
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,canvasWidth,canvasHeight);
	
		if(infoShown==true)
	   {	    
			infoPanel.footer = "ok"; 
			infoPanel.subtitle = "ok";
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
		
		else if (softKeys!=null && softKeysDismissed == false) // prepare welcome screen
		{
			mainPanel.heading = softKeys.title;
			mainPanel.footer = softKeys.confirmLabel;
			mainPanel.subtitle = softKeys.cancelLabel;
			mainPanel.body = softKeys.message;
			paintTopBar(g);
			mainPanel.paintBody(g);
			paintBottomBar(g);
			if(mainPanel.pendingSelect && AdManager.isGerman) paintBanner(g, true);
			return;
		}

		if(currentWindow==null)
		{
			if (transitionState > 0) paintTransition(currentGraphics);
			return;
		}
		
		//draw top bar
		if(currentWindow.acceptsInput) paintTopBar(g);
		if(currentWindow.pendingSelect && AdManager.isGerman) paintBanner(g, false);
		
		//draw loading bar
		if(currentWindow.loading) 
		{ 
			if(currentWindow instanceof MessageReadScreen)
			{
				final int subtitleBgHeight=2*textRenderer.subtitleMargin()+2*textRenderer.getFontHeight(1);
				g.setColor(0x1B541E);
				g.fillRect(0,topBarHeight,canvasWidth,subtitleBgHeight);
				
				textRenderer.drawText(g, ((MessageReadScreen)currentWindow).message.senderName, 28, 
					topBarHeight+textRenderer.subtitleMargin(), 0, 0, 0x14, 1);
				textRenderer.drawText(g, TimeFormat.formatAgo(((MessageReadScreen)currentWindow).message.getTimestamp()), 28, 
					topBarHeight+textRenderer.subtitleMargin()+textRenderer.getFontHeight(1), 0, 0, 0x14, 1);
				
				ImageCache.getInstance().drawIcon((byte) 20, g,
						5, topBarHeight+textRenderer.subtitleMargin(), Graphics.TOP|Graphics.LEFT);
			}
			else
			{
				final int subtitleBgHeight=2*textRenderer.subtitleMargin()+textRenderer.getFontHeight(1);
				g.setColor(0x1B541E);
				g.fillRect(0,topBarHeight,canvasWidth,subtitleBgHeight);
				
				String header = TimeFormat.formatNow() + " " + TimeFormat.formatClock();

				textRenderer.drawText(g, header, (canvasWidth / 2)-(textRenderer.stringWidth(header, 1) / 2), 
						topBarHeight+textRenderer.subtitleMargin(), 0, 0, 0x14, 1);
			}
		}
			
		//draw window
    	currentWindow.paintBody(g);

    	//draw bottom soft key bar
    	if(currentWindow.interactive) paintBottomBar(g);
    	
    	//draw radial menu
    	if(currentWindow.enabled) 
    	{
    		//update shown icons
    		currentWindow.onEvent(menu);
			if(menu != null) 
			{ 
				g.setClip(0, 0, canvasWidth, canvasHeight);
				menu.setY(currentWindow.originY + currentWindow.height);
				try{menu.paint(g, canvasWidth);}catch(Exception e){}
			}
    	}
			
    	//draw callback
    	if(currentWindow.callback != null)
    	{
    		g.setClip(0, 0, canvasWidth, canvasHeight);
    		currentWindow.callback.paintItem(g, topBarHeight, 0, 
    				currentWindow.callback.getHeightFor(canvasWidth), canvasWidth-7);
    	}
	
    	if (transitionState > 0) paintTransition(currentGraphics);
    }
	
	private void paintTransition(Graphics g)
	{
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
      display.refresh();
		}
    
    if(transitionState > 0)
    {
    	paintTopBar(currentGraphics);
  		paintBottomBar(currentGraphics);
  		display.refresh();
    }
	}
	
	private synchronized void paintBanner(Graphics g, boolean activeMainScreen)
	{
		int offset = bandTop; 
		
		if(activeMainScreen) offset = 0;
		
		//start position of ad snippet
		g.setClip(0, offset, canvasWidth, bandHeight);
		
		if(activeMainScreen)
		{
			if(shownWindow != mainPanel)
			{
				adPrepared = false;
				shownWindow = mainPanel;
				if(linkDialog != null) linkDialog.stop();
				linkDialog = null;
				System.gc();
			}
		}
		
		else if(currentWindow != shownWindow)
		{
			adPrepared = false;
			showFocus = false;
			if(linkDialog != null) linkDialog.stop();
			linkDialog = null;
			System.gc();
			shownWindow = currentWindow;
		}
		if(adPrepared == false) //no ad loaded
		{
			boolean doNotShow = shownWindow.dismissed;
			
			//load ad snippet for current window
			adSnippet.load(shownWindow.key, bandWidth);
			adPrepared = true;
		}
		
		if(linkDialog != null) 
		{
			synchronized(linkDialog)
			{
				if(!linkDialog.loading && !linkDialog.loaded) linkDialog.start3(this);
				
				if(shownWindow.dismissed == false)
				{
					if(linkDialog.image != null) 
					{
						g.drawImage(linkDialog.image, (canvasWidth - linkDialog.image.getWidth()) / 2, offset, 20);
						if(showFocus) 
						{ 
							g.setColor(0x1B541E);
							g.drawRect((canvasWidth - linkDialog.image.getWidth()) / 2, offset, 
									linkDialog.image.getWidth() - 1, linkDialog.image.getHeight() - 1);
						}
					}
				}
			}
		}
		
		else
		{
			Image tempImage;
			if(backgroundImage == null){ try{
					if(canvasWidth == 240) tempImage = ImageCache.getBanner(240);
					else if (canvasWidth == 320) tempImage = ImageCache.getBanner(320);
					else if (canvasWidth == 480) tempImage = ImageCache.getBanner(480);
					else if (canvasWidth == 416) tempImage = ImageCache.getBanner(416);
					else if (canvasWidth == 360) tempImage = ImageCache.getBanner(360);
					else tempImage = ImageCache.tileImage(ImageCache.getDefaultBanner(), canvasWidth, bandHeight);
					backgroundImage=tempImage;
			}catch(Throwable t){}}
			
			if(activeMainScreen) offset = 0;
			
			if(shownWindow.dismissed == false)
			{
				g.setColor(0xFFFFFF);
				if(backgroundImage != null) 
				{
					g.drawImage(backgroundImage, (canvasWidth - backgroundImage.getWidth()) / 2, offset, 20);
				}
			
				else g.fillRect(0, offset, canvasWidth, bandHeight);
				
				if(showFocus && backgroundImage != null) 
				{ 
					g.setColor(0x1B541E);
					g.drawRect((canvasWidth - backgroundImage.getWidth()) / 2, offset, 
							backgroundImage.getWidth() - 1, backgroundImage.getHeight() - 1);
				}
			}
		}
		
		g.setClip(0, 0, canvasWidth, canvasHeight);
	}
	
	private void paintBottomBar(Graphics g)
	{
		
		final int bottomBarHeight=2*textRenderer.subtitleMargin()+textRenderer.getFontHeight(2)+5;
		g.setClip(0, canvasHeight-bottomBarHeight, canvasWidth, bottomBarHeight);
		g.setColor(0x009900);
    g.fillRect(0,canvasHeight-bottomBarHeight,canvasWidth,bottomBarHeight);

    int offset2=textRenderer.stringWidth("minimize",2)+7;
    
    final int iconSize = textRenderer.subtitleMargin();
    
    Image arrowUp=images.getMenuImage();
    
    g.setClip(0, 0, canvasWidth, canvasHeight);
    
    if(infoShown == true){
      offset2=textRenderer.stringWidth("ok",2)+7;
      g.drawImage(arrowUp,canvasWidth-offset2,canvasHeight-bottomBarHeight+3,20);
      textRenderer.drawText(g, "ok",canvasWidth-iconSize,canvasHeight-iconSize,0,0,0x28,2);
    }
    else if(softKeys!=null && softKeysDismissed == false)
    {
      if (softKeys.cancelLabel != null)
      {
        offset2=textRenderer.stringWidth(softKeys.cancelLabel,2)+7;
        
        if ((softKeys.confirmLabel != null) && (offset2 < (textRenderer.stringWidth(softKeys.confirmLabel,2)+7)))
        {
          offset2=textRenderer.stringWidth(softKeys.confirmLabel,2)+7;
        }
        
        g.drawImage(arrowUp,offset2,canvasHeight-bottomBarHeight+3,24);
        textRenderer.drawText(g, softKeys.cancelLabel,iconSize,canvasHeight-iconSize,0,0,0x24,2);
      }
      if (softKeys.confirmLabel != null)
      {
        if (softKeys.cancelLabel == null){
          offset2=textRenderer.stringWidth(softKeys.confirmLabel,2)+7;
        }
        g.drawImage(arrowUp,canvasWidth-offset2,canvasHeight-bottomBarHeight+3,20);
        textRenderer.drawText(g, softKeys.confirmLabel,canvasWidth-iconSize,canvasHeight-iconSize,0,0,0x28,2);
      }
    }
    
    else if(busy == true){
      offset2=textRenderer.stringWidth("cancel",2)+7;      
      g.drawImage(arrowUp,offset2,canvasHeight-bottomBarHeight+3,24);
      textRenderer.drawText(g,"cancel",iconSize,canvasHeight-iconSize,0,0,0x24,2);
    }
    
    else {
      offset2=textRenderer.stringWidth(currentWindow.subtitle,2)+7;
      if(offset2 < textRenderer.stringWidth(currentWindow.footer,2)+7)
        offset2=textRenderer.stringWidth(currentWindow.footer,2)+7;
      if (!"".equals(currentWindow.subtitle)){
        g.drawImage(arrowUp,offset2,canvasHeight-bottomBarHeight+3,24);
      }
      if (!"".equals(currentWindow.footer)){
        g.drawImage(arrowUp,canvasWidth-offset2,canvasHeight-bottomBarHeight+3,20);
      }
      textRenderer.drawText(g, currentWindow.subtitle,iconSize,canvasHeight-iconSize,0,0,0x24,2);
      textRenderer.drawText(g, currentWindow.footer,canvasWidth-iconSize,canvasHeight-iconSize,0,0,0x28,2);
    }

    if(images.getLogo()!=null)
       g.drawImage(images.getLogo(),canvasWidth/2-33,canvasHeight-iconSize,36);
	}
	
	private void paintTopBar(Graphics g) { 
		
		topBarHeight=2*textRenderer.subtitleMargin()+textRenderer.getFontHeight(0);
		
		final int dashWidth=canvasWidth;
		if (topBarHeight < 20) {
			topBarHeight = 20;
		}
		
		g.setColor(0x009900);
		g.fillRect(0,0,dashWidth,topBarHeight);
	
		//the title text
		if(currentWindow!=null && currentWindow.title!=null)
			textRenderer.drawText(g, currentWindow.title,5,topBarHeight/2-textRenderer.getFontHeight(0)/2,0,0,0x14,0);
		
		int newMessages = app.state.unreadCount;
		
		int posOffset = 26;
		
		if(app.state.newEventCount > 0) {
			
			g.setColor(0x009900);
			g.fillRect(dashWidth-62-posOffset, 0, dashWidth, topBarHeight);
			textRenderer.drawText(g, String.valueOf(app.state.newEventCount), dashWidth-77, 6, 0,0,0x14,2);
			images.drawIcon((byte) 36, g, dashWidth-62, 1, Graphics.TOP|Graphics.RIGHT);
		}
		
		int requests=0;
		try{
		final AppController app=AppController.getInstance();
		if(app.state.contacts!=null && app.state.contacts.activeList!=null && app.state.contacts.recentList!=null)
		{
			requests+=app.state.contacts.activeList.size();
			requests+=app.state.contacts.recentList.size();
		}
		}catch(Exception e){}
		
		if(requests > 0)
		{
			g.setColor(0x009900);
			g.fillRect(dashWidth-39-posOffset, 0, dashWidth, topBarHeight);
			textRenderer.drawText(g, String.valueOf(""+requests), dashWidth-44, 6, 0,0,0x14,2);
			images.drawIcon((byte) 18, g, dashWidth-39, 2, Graphics.TOP|Graphics.RIGHT);
		}

		if(newMessages > 0) {
			
			g.setColor(0x009900);
			g.fillRect(dashWidth-6-posOffset, 0, dashWidth, topBarHeight);
			textRenderer.drawText(g, String.valueOf(newMessages), dashWidth-14, 6, 0,0,0x14,2);
			images.drawIcon((byte) 21, g, dashWidth-6, -1, Graphics.TOP|Graphics.RIGHT);
		}		
		
	}
	
	private void prepareWindow2(ScreenContainer window)
	{
		window.height=canvasHeight;
		window.width=canvasWidth;
		
		//calculate title bar height
		if (window.acceptsInput)
		{		
			int minTopBarHeight=2*textRenderer.subtitleMargin()+textRenderer.getFontHeight(0);
			if(minTopBarHeight < 20) {minTopBarHeight = 20;}
			window.originY=minTopBarHeight;
			window.height-=window.originY;
		}

		// receiving bar
		if (window.loading)
		{
			int subHeight = 2 * textRenderer.subtitleMargin()
					+ textRenderer.getFontHeight(1);
			if (window instanceof MessageReadScreen)
			{
				subHeight = 2 * textRenderer.subtitleMargin()
						+ 2 * textRenderer.getFontHeight(1);
			}
			window.originY += subHeight;
			window.height -= subHeight;
		}
		
		if(window.pendingSelect && AdManager.isGerman) 
		{
			int tempHeight = (canvasWidth > canvasHeight)? canvasHeight : canvasWidth;
			
			if(tempHeight > 300) tempHeight = 300;

			if(window.dismissed == false)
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
				bandHeight = AdManager.toCellUnits(bandWidth);
				bandTop = 0;
			}
		}


		if (window.callback != null) {
			window.originY += window.callback.getHeightFor(window.width);
			window.height -= window.callback.getHeightFor(window.width);
		}

		if (window.interactive) {
			final int bottomBarHeight = 2 * textRenderer.subtitleMargin()
					+ textRenderer.getFontHeight(2) + 5;
			window.height -= bottomBarHeight;
		}
		
		if(window.enabled)
		{
			if(menu == null) menu = new StickerCarousel(this);
			window.height-=menu.getHeight();
		}
		
		if(menu != null) menu.scrollTo(window.hintIndex);
	}
	
	public final void setWindow(ScreenContainer window) {
		currentWindow = window;
	    prepareWindow2(currentWindow);
	}
	
  public final void showBusy(String text) {
    busyIndicator.canvasHeight=getHeight();
    busyIndicator.canvasWidth=getWidth();
    busyIndicator.title=text;
    
    if(!busyIndicator.running) {
      busyIndicator.running=true;
      new Thread(busyIndicator,"BusyIndicator").start();
    }
    
    busy = true;
    display.refresh();
  }
  	
	public final void hideBusy() {
		busyIndicator.running = false;
		busy = false;
		callback = null;
		display.refresh();
	}

	public final void setCallback(MessageComposer c) {
		callback = c;
	}
		
	/**
	 * Handle a key press/down. This function is called whenever the user presses a key.
	 */
public final void keyPressed(int keyCode) {
	try{
	if(transitionState > 0) return;
	
	if((getWindow() instanceof HubScreen)
		&& (getGameAction(keyCode) == Canvas.RIGHT))
		{
		  getWindow().onAction(5);
		  return;
		}

	switch (keyCode) {
		case -7:
		case 7:
		case 111:
			if(getGameAction(keyCode) == Canvas.UP) break;
			
			if(infoShown==true){
				infoShown=false;

				if(display.screenActive || display.currentScreen==null) {
					if (display.screen != null) {
						display.setCurrentDisplayable(display.screen);
					} else {
						display.showLogin();
					}
				}
				display.refresh();
				return;
			}
			
			if(softKeys!=null && softKeysDismissed==false && infoShown==false) //is welcome screen shown ?
			{
			  softKeysDismissed=true;
			  app.handleCommand(softKeys.kind,softKeys.data);
			  display.refresh();
			  return;		
			}
			
			else if(currentWindow!=null && infoShown==false)
			{
				currentWindow.onAction(6);
				display.refresh();
				return;
			}
			break;
			
		case -6:
		case 6:
		case 113:
			if(getGameAction(keyCode) == Canvas.DOWN) break;
			
			if(busy)
			{
				if(app.currentTask!=null)
					{
						RequestRunner task = app.currentTask;
						task.success = true;
						task.done = false;
					}

					if(display.screenActive)
					{
					if (display.screen != null) {
						display.setCurrentDisplayable(display.screen);
					} else {
						display.showLogin();
					}
				}
				if(callback != null) 
					{
					display.setCurrentDisplayable(callback);
				}
				hideBusy();
				return;
			}
			
			if(softKeys!=null && softKeysDismissed==false && infoShown==false) //is welcome screen shown ?
			{
				
				if(menu != null) menu.scrollTo(currentWindow.hintIndex);
				softKeysDismissed=true;
				switch (softKeys.kind) {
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
						app.navigator.showStickerTopics((Message) softKeys.data);
						break;
					case 114:
						app.navigator.showInviteForm(((UserData) softKeys.data).description, ((UserData) softKeys.data).name, app.state.eventCode);
						app.navigator.refresh();
						break;
					case 118:
						if (app.prefs.get("hai").equals("")) {
							app.prefs.put("hai", "0");
							app.login();
						}
						break;
					case 145:
						((Vector) ((ParamMap) softKeys.data).get("actors")).removeAllElements();
						break;
					case 7878:
						app.prefs.put("notifyStickerClose", "0");
						app.navigator.showSignup();
						break;
					default:
						break;
				}
				display.refresh();
				return;		
			}
			
			else if(currentWindow!=null && infoShown==false)
			{
				currentWindow.onAction(7);
				display.refresh();
				return;
			}
			break;

		case 42:
			if(currentWindow != null) currentWindow.onAction(42);
		break;
	
		default:
			break;
	}
	
	if(!busy && infoShown==false && (softKeysDismissed==true || softKeys==null))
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
		display.refresh();
	}catch(Exception e){
		e.printStackTrace();
		display.refresh();
	}
	}
	
	public final void setSoftKeys(Prompt p)
	{
		softKeys = p;
		softKeysDismissed=false;
	}
	
	public final void setInfo2(String title, String info)
	{
		infoPanel.height = canvasHeight;
		infoPanel.width = canvasWidth;
		infoPanel.body = info;
		infoPanel.heading = title;
		infoShown = true;
		display.refresh();
	}

	protected final void hideNotify() {
		display.canvasHidden=true;
	}
	
	protected final void showNotify() {
		display.canvasHidden=false;
	}
	
	public final ScreenContainer getWindow() {
		return currentWindow;
	}
	
	public final BusyIndicator getBusyIndicator() {
		return busyIndicator;
	}
	
	public final void setLinkDialog(ImageTask image)
	{
		linkDialog = image;
		display.refresh();
	}

	public final void showFocus() {
		showFocus = true;
		
	}
	public final void hideFocus() {
		showFocus = false;
		
	}
	
	public final boolean isFocusShown() {
		return showFocus;
		
	}
	
	public final boolean isLoading()
	{
		if(shownWindow.dismissed == false) return true;
		else return false;
	}
	
	public final boolean hasLinkDialog()
	{
		if(linkDialog != null) return true;
		else return false;
	}
	public final void openLink()
	{
		if(linkDialog != null)
		{
			try{
				if(((MIDlet)AppController.getInstance().midlet).platformRequest(linkDialog.getTitle()))
			{
				((MIDlet)AppController.getInstance().midlet).notifyDestroyed();
			}
			}
			catch(ConnectionNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final Image getLinkImage()
	{
		if(linkDialog != null) return linkDialog.image;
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
