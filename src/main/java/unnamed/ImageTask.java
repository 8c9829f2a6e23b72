package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class ImageTask {
	
	private String title;
	String key;
	GifDecoder source;
	private AnimationLoop loader;
	public Image image;
	public boolean loading;
	public boolean loaded;

	public ImageTask(String t, String k, GifDecoder src) {
		
		this.loading = false;
		this.loaded = false;
		this.title = t;
		this.key = k;
		this.source = src;
	}

	public final String getTitle() {
		return this.title;
	}
	
	public final void start3(Canvas c) {

		this.loading = true;
		this.loader = new AnimationLoop(this, this.source, c);
		(new Thread(this.loader)).start();
	}
	
	public final synchronized void setImage(Image i) {
		this.image = i;
	}
	
	public final void stop() {
		if (this.loader != null) {
			AnimationLoop loader;
			loader = this.loader;
			loader.running = false;
		}
	}

}
