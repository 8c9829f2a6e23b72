/*
 * Plays an animation on its own thread: each pass hands every decoded frame in turn to the player,
 * repaints the canvas and sleeps for that frame's delay, repeating until running is cleared or
 * anything other than an interrupted sleep is thrown.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class AnimationLoop implements Runnable {

  private ImageTask player;

  private Canvas canvas;

  /**
   * Package-visible so another class can stop the loop; it is checked only between full passes,
   * never mid-pass.
   */
  boolean running = true;

  private GifDecoder frames;

  public AnimationLoop(ImageTask player, GifDecoder frames, Canvas canvas) {
    this.player = player;
    this.frames = frames;
    this.canvas = canvas;
  }

  public void run() {
    try {
      while (running) {
        int frameCount = frames.getFrameCount();
        for (int i = 0; i < frameCount; i++) {
          player.setImage(frames.getFrame(i));
          int delay = frames.getFrameDelay(i);
          if (delay == 0) {
            // no delay given: show the frame for 10 seconds
            delay = 10000;
          }
          canvas.repaint();
          try {
            // An interrupted or failed sleep is ignored, so it only cuts the current frame short.
            Thread.sleep(delay);
          } catch (Exception t) {
          }
        }
      }
    } catch (Throwable t) {
      running = false;
    }
  }
}
