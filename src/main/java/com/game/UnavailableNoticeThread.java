package com.game;

final class UnavailableNoticeThread extends Thread {
  private final ScreenManager display;
    UnavailableNoticeThread(ScreenManager display,String name) {
      super(name);
      this.display=display;
    }
    public final void run() {
      try {Thread.sleep(3000L);}catch (InterruptedException e){}
      if(!display.canvasHidden) {
        display.showMessage("this function won't be available on your mobile until the next version of nearby. please have some patience with the moose.");
      }
    }
}
