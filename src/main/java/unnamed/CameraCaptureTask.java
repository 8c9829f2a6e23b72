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

            viewfinder.findFirstSelectable();

            // navigate to preview
            PhotoPreviewScreen imagePreview = new PhotoPreviewScreen(bytes, "image/jpeg",
                    CameraViewfinder.getOwner(viewfinder), CameraViewfinder.isPortrait(viewfinder));

            CameraViewfinder.getDisplayForm(viewfinder).navigate(imagePreview);
            CameraViewfinder.getDisplayForm(viewfinder).canvas.hideBusy();
            
            CameraViewfinder.clearInitialized(viewfinder, false);

        } catch (Throwable t) {
            ScreenContainer screen;
            screen = CameraViewfinder.getSession(viewfinder).navigator.currentScreen.getParent();
            ScreenContainer parent;
            parent = screen.getParent();
            ( CameraViewfinder.getSessionState(viewfinder).navigator ).pushScreen(screen, false);
            screen.setParent( parent );
            CameraViewfinder.getScreenManager(viewfinder).showMessage( "Err:" + t.getMessage() );
        } finally {
            viewfinder.findFirstSelectable();

            viewfinder.busy = false;

            CameraViewfinder.getNavigator(viewfinder).canvas.repaint();

            CameraViewfinder.getDisplay(viewfinder).setMinimized(false);
        }
    }
}
