/*
 * Draws a busy screen with a green lower band, optional images, the title, a row of dots and a
 * progress line. Its thread animates the dots. MainCanvas sets the size, title and running flag
 * before starting the thread, and draws the screen from paint while busy. run adds a dot every 100
 * ms and asks for a repaint until running is cleared.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.game.ScreenManager;

/**
 * Busy screen with an animated row of dots, shown while a request is running.
 */
public final class BusyIndicator implements Runnable {
	public String title="";
	private int dotCount;
	private String dots="";
	private String progressText="";
	public volatile boolean running;
	
	public int canvasHeight;
	public int canvasWidth;
	private ScreenManager navigator;
	private int counter = 0;
	private TextRenderer textRenderer;
	
	public BusyIndicator(ScreenManager navigator) {
		this.navigator=navigator;
		
		textRenderer=TextRenderer.getInstance();
	}
	
	public final void drawIndicator(Graphics g)
	{
		g.setColor(0x009900);
                g.fillRect(0,canvasHeight/2,canvasWidth,canvasHeight/2+80);
                
                if (ImageCache.getInstance().getCloseImage() != null)
                    g.drawImage(ImageCache.getInstance().getCloseImage(),canvasWidth/2-65,15,20);

                if (ImageCache.getInstance().getSkylineImage() != null)
                    g.drawImage(ImageCache.getInstance().getSkylineImage(),canvasWidth/2-180,canvasHeight/2-50,20);
                
                // ======== title =========
                final Font dialogFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
                g.setFont(dialogFont);
		g.setColor(0xFFFFFF);
                
		// A title narrower than the canvas is centred on one line. A longer one is wrapped and
		// centred by the TextRenderer, and the centred flag is switched back off so later drawing
		// with that renderer is not centred.
		if(dialogFont.stringWidth(title)<canvasWidth)
                        g.drawString(title,canvasWidth/2-dialogFont.stringWidth(title)/2,canvasHeight-52,Graphics.BOTTOM | Graphics.LEFT);
                else {
                        textRenderer.layout(8,title,canvasWidth);
                        textRenderer.centered=true;
                        textRenderer.drawWrapped(g,0,canvasHeight-92,canvasWidth,textRenderer.getMargin());
                        textRenderer.centered=false;
                    }
                g.drawString(dots,canvasWidth/2-dialogFont.stringWidth(dots)/2, 
                        canvasHeight-38, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(progressText,canvasWidth/2-dialogFont.stringWidth(progressText)/2,canvasHeight-24,Graphics.BOTTOM | Graphics.LEFT);
	}
	
	public final void run() {
		try {
		while(running) {
                    
                    Thread.sleep(100);
                    
                    dots+=".";
                    navigator.refresh();

                    
                    // Each pass shows one more dot. After the pass that showed eleven, the count
                    // and the row are reset, so the next pass starts again at one dot.
                    dotCount++;
                    if(dotCount > 10) {
                            dotCount=0;
                            dots="";
                    }
                }
                // Reached only when the loop ends because running was cleared. An interrupt skips
                // it and keeps the old progress text.
                progressText="";
		}catch(InterruptedException e) {}
	}
	public final void setProgress(int progress, int ofTotal, String itemName) {
		// Example: setProgress(3, 10, "files") yields "3 / 10 files".
		progressText=""+progress+" / "+ofTotal+" "+itemName;
	}
}
