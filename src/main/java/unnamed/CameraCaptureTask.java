/*
 * Takes a snapshot from the viewfinder's video control, stops the camera and pushes a preview
 * screen holding the JPEG bytes together with the viewfinder's owner and orientation. On any
 * throwable, it pushes the current screen's parent again and shows the error text. In every case
 * the finally block stops the camera, clears the busy flag, repaints and un-minimizes the
 * controller.
 */
package unnamed;

final class CameraCaptureTask implements Runnable {
    private final CameraViewfinder viewfinder;

    CameraCaptureTask( CameraViewfinder viewfinder ) {
        this.viewfinder = viewfinder;
    }
    
    public final void run() {
        byte[] bytes = null;

        try {
            // force free memory
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            System.gc();
            System.gc();

            // capture image, scale 1:1
            bytes = CameraViewfinder.getVideoControl(viewfinder).getSnapshot(null);

            // The camera is stopped before the preview screen decodes the bytes, and stopped again
            // in the finally block.
            viewfinder.stopCamera();

            // navigate to preview
            PhotoPreviewScreen imagePreview = new PhotoPreviewScreen(bytes, "image/jpeg",
                    CameraViewfinder.getOwner(viewfinder), CameraViewfinder.isPortrait(viewfinder));

            viewfinder.controller.navigate(imagePreview);
            viewfinder.controller.canvas.hideBusy();
            
            CameraViewfinder.clearInitialized(viewfinder, false);

        } catch (Throwable t) {
            ScreenContainer screen;
            screen = viewfinder.app.navigator.currentScreen.getParent();
            ScreenContainer parent;
            parent = screen.getParent();
            viewfinder.app.navigator.pushScreen(screen, false);
            // Puts back the parent read before the push, since the push itself may reassign it.
            screen.setParent( parent );
            viewfinder.controller.showMessage( "Err:" + t.getMessage() );
        } finally {
            viewfinder.stopCamera();

            // Reset in finally so it clears after a failure as well as after success.
            viewfinder.busy = false;

            viewfinder.controller.canvas.repaint();

            viewfinder.controller.setMinimized(false);
        }
    }
}
