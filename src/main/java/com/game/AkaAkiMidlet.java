/*
 * Drives the application's lifecycle: the first start shows a splash, builds the AppController and
 * starts it, later starts resume or restart it, and destroy closes out a logged-in session before
 * notifying the platform.
 */
package com.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.PhotoSourceScreen;
import unnamed.SplashCanvas;

public class AkaAkiMidlet extends MIDlet {

	private AppController controller;

	private SplashCanvas splash = new SplashCanvas();

	public String status = "0";

	protected void destroyApp(boolean unconditional) {
		if (controller != null && controller.state.loggedIn) {
			try {
				// Adds this session's transferred bytes to the stored running total; a stored
				// value that is not a number throws and skips the save.
				int totalBytes = Integer.parseInt(controller.prefs.get("totalBytes"));
				totalBytes += controller.networkManager.getBytesTransferred();
				controller.prefs.put("totalBytes", String.valueOf(totalBytes));
				controller.prefs.save();
			} catch (Exception e) {
			}

			try {
				controller.bluetooth.shutdown();
				controller.updateWorker.update(true);
			} catch (Exception e) {
			}

			controller.navigator.canvas.hideBusy();
		}

		// Reached on every path, logged in or not.
		notifyDestroyed();
	}

	protected void pauseApp() {
		controller.pause();
	}

	protected void startApp() {

		try {
			if (controller == null) {
				Display.getDisplay(this).setCurrent(splash);
				splash.run();

				this.controller = new AppController(this);
				PhotoSourceScreen.detectCapabilities();

				controller.start();

			} else if (controller.isPaused())
				controller.resume();
			else
				controller.start();
		}
		
		catch (Exception x)
		{
			x.printStackTrace();
			System.gc();
		}
	}
	
}
