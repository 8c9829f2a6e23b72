/*
 * Shows the device camera in a full-screen viewfinder and hands a shot off to a background capture
 * task. The first paintBody call opens a capture player. The STARTED event in playerUpdate then
 * fits and shows the video overlay on the canvas. The OK commands start a CameraCaptureTask on a
 * new thread, which reads this screen's state through the static accessors. Back calls stopCamera,
 * and the STOPPED event that follows releases the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class CameraViewfinder extends ScreenContainer implements FieldListener, PlayerListener {

    private VideoControl videoControl = null;
    private boolean initialized = false;
    /**
     * Guards against starting a second capture thread while one is running; nothing in this class
     * sets it back to false.
     */
    boolean busy = false;
    private Callback owner = null;
    private boolean portrait = false;

    private Player player = null;

    public CameraViewfinder() {
        super("camera viewfinder", "back", "ok");
        super.hasMenu = false;
        initialized = false;
    }

    public CameraViewfinder(Callback owner) {
        super("camera viewfinder", "back", "ok");
        super.hasMenu = false;
        initialized = false;
        this.owner = owner;

        // Shown as soon as the screen is built when an owner is given; the no-argument constructor
        // skips it.
        super.app.navigator.showDialog(119, null);
    }

    @Override
    public void onAction(int command) {
        switch (command) {
            case 5:
            case 6: {
                // Commands 5 and 6 both start one capture; repeated presses while busy are
                // ignored.
                if (!busy) {
                    busy = true;

                    this.controller.showBusy("please wait");
                    Thread thread = new Thread(new CameraCaptureTask(this));
                    thread.start();
                }

                break;
            }

            case 7: {
                stopCamera();
                // Stops the camera before leaving so the video overlay does not stay drawn over
                // the parent screen.
                super.controller.pushScreen(this.getParent(), false);

                return;
            }
        }
    }

    @Override
    public void paintBody(Graphics g) {
        // The camera is opened lazily on the first paint, and the flag keeps later repaints from
        // opening it again; clearInitialized resets it so the next paint reopens the camera.
        if (!initialized) {
            initialized = true;

            super.controller.setMinimized(true);
            super.controller.canvas.repaint();

            try {
                String captureDevice = "capture://video";

                String[] deviceTypes = Manager.getSupportedContentTypes("capture");
                if (deviceTypes != null) {
                    for (int index = 0; index < deviceTypes.length; index++) {
                        if ("image".equals(deviceTypes[index])) {
                            captureDevice = "capture://image";
                        }
                    }
                }

                player = Manager.createPlayer(captureDevice);

                player.addPlayerListener(this);
                // MMAPI moves a player through realize, prefetch and start in that order; the
                // STARTED event from start triggers playerUpdate.
                player.realize();
                player.prefetch();
                player.start();
            } catch (Exception e) {
                // On failure a partly built player is closed and the controller leaves minimized
                // mode, so the screen goes back to normal with the error text shown.
                if (player != null) {
                    player.close();
                }
                super.controller.setMinimized(false);
                super.controller.showMessage(e.getMessage());
            }
        }
    }

    final void stopCamera() {
        try {
            // Each step has its own empty catch so a missing control or player does not stop the
            // next step or the minimize reset.
            this.videoControl.setVisible(false);
        } catch (Exception error) {
        }

        try {
            this.player.stop();
        } catch (Exception error) {
        }

        super.controller.setMinimized(false);
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (event.equals(PlayerListener.STARTED)) {
            videoControl = (VideoControl) player.getControl("VideoControl");
            // USE_DIRECT_VIDEO draws the camera image straight onto the controller's canvas, so
            // its location and size must be set in canvas coordinates.
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, super.controller.canvas);

            int displayX = 0, displayY = 0;

            int width = videoControl.getSourceWidth();
            int height = videoControl.getSourceHeight();

            // Portrait is guessed from the source size and may be overridden below; the capture
            // task reads it through isPortrait.
            portrait = height > width;

            // Some handsets report the camera orientation or source size incorrectly
            String model = System.getProperty("microedition.platform");
            if (model.indexOf("G600") != -1) {
                portrait = true;
            } else if ((model.indexOf("6288") != -1) || (model.indexOf("6280") != -1) || (model.indexOf("6500") != -1) || (model.indexOf("7500") != -1)) {
                width = super.width;
                height = super.height;
            } else if (model.indexOf("W910") != -1) {
                portrait = false;
            }

            // Scales down to fit the screen width first and then the height, keeping the aspect
            // ratio. For example, a 640x480 source on a 240x280 body becomes 240x180, since height
            // 480*240/640 is 180 and that fits under 280. It is then centred at x 0 and y
            // originY+50.
            if (width > super.width) {
                height = height * super.width / width;
                width = super.width;
            }

            if (height > super.height) {
                width = width * super.height / height;
                height = super.height;
            }

            displayX += Math.abs((super.width - width) / 2);
            displayY += super.originY + Math.abs((super.height - height) / 2);

            this.videoControl.setDisplayLocation(displayX, displayY);

            // If the platform refuses the computed size, full-screen video is tried, and a failure
            // there is ignored.
            try {
                this.videoControl.setDisplaySize(width, height);
            } catch (MediaException error) {
                try {
                    videoControl.setDisplayFullScreen(true);
                } catch (MediaException ignore) {
                }
            }

            this.videoControl.setVisible(true);

            super.controller.canvas.repaint();
        } else if (event.equals(PlayerListener.STOPPED)) {
            // The STOPPED event raised by stopCamera's player.stop() is where the player is
            // released; deallocate and close end its lifecycle, so the next open needs a new
            // player.
            player.removePlayerListener(this);

            player.deallocate();
            player.close();
        }
    }

    public void onFieldSelected(UiItem field) {
    }

    public void updateMenu(StickerCarousel menu) {
    }

    // Accessors used by the capture task
    static VideoControl getVideoControl(final CameraViewfinder cameraViewfinder) {
        return cameraViewfinder.videoControl;
    }

    static Callback getOwner(final CameraViewfinder cameraViewfinder) {
        return cameraViewfinder.owner;
    }

    static boolean isPortrait(final CameraViewfinder cameraViewfinder) {
        return cameraViewfinder.portrait;
    }

    /**
     * Resets the lazy-open flag so the next paintBody opens the camera again; it returns false
     * whatever value is passed.
     */
    static boolean clearInitialized(final CameraViewfinder cameraViewfinder, final boolean isInitialized) {
        cameraViewfinder.initialized = false;
        return false;
    }

}
