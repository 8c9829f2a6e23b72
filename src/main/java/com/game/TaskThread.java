/*
 * Lets the controller's exit run off the caller's thread: starting it returns at once while this
 * named thread carries out the shutdown.
 */
package com.game;

/** Thread that runs {@link AppController#exit()}. */
final class TaskThread extends Thread {

	private final AppController controller;

	//------------------------------------------------------------------------------------------------------------------

	final public void run() {

		controller.exit();

	}

	//------------------------------------------------------------------------------------------------------------------

	TaskThread(final AppController controller, final String name) {
		super(name);
		this.controller = controller;
	}

}
