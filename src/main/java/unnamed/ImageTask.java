package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Holds one image link and key with its GIF source, and runs an AnimationLoop on its own thread,
 * which can set frames into image through setImage. stop ends the loop by clearing its running
 * flag; before startAnimation it does nothing.
 */
public final class ImageTask {
	
	private String link;
	String key;
	GifDecoder source;
	private AnimationLoop animation;
	public Image image;
	public boolean loading;
	public boolean loaded;

	public ImageTask(String link, String key, GifDecoder source) {
		
		this.loading = false;
		this.loaded = false;
		this.link = link;
		this.key = key;
		this.source = source;
	}

	public final String getLink() {
		return this.link;
	}
	
	public final void startAnimation(Canvas c) {

		this.loading = true;
		this.animation = new AnimationLoop(this, this.source, c);
		(new Thread(this.animation)).start();
	}
	
	public final synchronized void setImage(Image i) {
		this.image = i;
	}
	
	public final void stop() {
		if (this.animation != null) {
			this.animation.running = false;
		}
	}

}
