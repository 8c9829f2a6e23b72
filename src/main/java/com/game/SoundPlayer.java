/*
 * Plays one short bundled MP3 on its own thread: the new-message sound or the other one, at full
 * volume when the stored vol setting is "1" and at 80 otherwise, then releases the player after a
 * fixed wait.
 */
package com.game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer extends Thread {

	private final AppController controller;

	private final boolean newMessage;

	//------------------------------------------------------------------------------------------------------------------

	public final void run() {

		InputStream is = null;
		Player player = null;
		try {

			String resname = newMessage ? "/s.mp3" : "/b.mp3";
			is = getClass().getResourceAsStream(resname);
			player = Manager.createPlayer(is, "audio/mpeg");
			player.prefetch();
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");

			if (controller.prefs.get("vol").equals("1"))
				vc.setLevel(100);
			else
				vc.setLevel(80);

			player.start();
			is.close();

			try {
				// let the sound play before the player is released
				Thread.sleep(4000);
			} catch (InterruptedException ex) {
			}

			player.deallocate();

		} catch (Exception x) {
		} finally {
			// Runs on every path, so the player and stream are closed even when playback failed;
			// all exceptions are swallowed.
			try {
				if (player != null)
					player.close();
				if (is != null)
					is.close();
			} catch (Exception x) {
			}
		}

	}

	//------------------------------------------------------------------------------------------------------------------
	
	SoundPlayer(AppController controller, String label, boolean newMessage) {
		// The label becomes the thread's name.
		super(label);
		this.controller = controller;
		this.newMessage = newMessage;
	}
	
}
