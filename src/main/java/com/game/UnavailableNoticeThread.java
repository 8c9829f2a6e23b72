/*
 * Thread that waits three seconds and then shows a notice that a function is unavailable on this
 * phone, unless the canvas is hidden by then.
 */
package com.game;

final class UnavailableNoticeThread extends Thread {
  private final ScreenManager navigator;
    UnavailableNoticeThread(ScreenManager navigator,String name) {
      super(name);
      this.navigator=navigator;
    }
    public final void run() {
      try {Thread.sleep(3000L);}catch (InterruptedException e){}
      if(!navigator.canvasHidden) {
        navigator.showMessage("this function won't be available on your mobile until the next version of nearby. please have some patience with the moose.");
      }
    }
}
