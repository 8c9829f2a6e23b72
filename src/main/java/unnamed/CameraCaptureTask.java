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

            viewfinder.releaseCamera();

            // navigate to preview
            PhotoPreviewScreen imagePreview = new PhotoPreviewScreen(bytes, "image/jpeg",
                    CameraViewfinder.getOwner(viewfinder), CameraViewfinder.isPortrait(viewfinder));

            CameraViewfinder.getDisplayForCapture(viewfinder).navigate(imagePreview);
            
            CameraViewfinder.clearInitialized(viewfinder, false);

        } catch (Throwable t) {
            ScreenContainer screen;
            screen = CameraViewfinder.getSession(viewfinder).navigator.currentScreen.getParent();
            ScreenContainer parent;
            parent = screen.getParent();
            ( CameraViewfinder.getSessionState(viewfinder).navigator ).pushScreen(screen, false);
            screen.setParent( parent );
            CameraViewfinder.getDisplayA(viewfinder).showMessage( "Err:" + t.getMessage() );
        } finally {
            viewfinder.releaseCamera();

            viewfinder.busy = false;

            CameraViewfinder.getDisplayB(viewfinder).canvas.repaint();

            CameraViewfinder.getDisplayC(viewfinder).setMinimized(false);
        }
    }
}
