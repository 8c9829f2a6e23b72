package unnamed;

/**
 * Gives options to acquire an image from camera or library.
 **/
public final class PhotoSourceScreen extends ScreenContainer implements FieldListener {
    /**
     * Passed on to the camera viewfinder, which receives the chosen picture.
     */
    private Callback listener;

    // support information: does device support the JSR-75 FileConnection API?
    private static boolean fileConnSupported = false;

    // does device support video capture (MMAPI)?
    private static boolean videoCaptureSupported = false;

    /** The text message on display to the user. */
    private ChoiceItem info;

    // camera + library menu options.
    private ListRow cameraItem;
    private ListRow libraryItem;

    /**
     * Creates a new <tt>PhotoSourceScreen</tt>.
     **/
    public PhotoSourceScreen() {
        // The default constructor has no listener, so a captured picture reaches no callback.
        this("nearbuddy", "nearbuddy", null);
    }

    /**
     * Creates a new <tt>PhotoSourceScreen</tt>.
     **/
    public PhotoSourceScreen(String prompt, String message, Callback listener) {
        super(prompt, "back", "minimize");
        this.hasMenu = true;
        this.listener = listener;

        // add message
        this.info = new ChoiceItem("\n" + message, false, true);

        // cache support information
        boolean fSupportFileConn = PhotoSourceScreen.fileConnSupported;
        // These static flags are only set by detectCapabilities. If it has not run first, both
        // stay false and neither option is added.
        boolean fSupportVideo = PhotoSourceScreen.videoCaptureSupported;

        // get drawable images
        ImageCache icons = ImageCache.getInstance();

        addChild(this.info, this);

        // only add camera option if the device supports video capture
        if (fSupportVideo) {
            this.cameraItem = new ListRow((byte) 1,
                    "from camera", "",
                    icons.getIcon((byte) 41));
            this.cameraItem.backgroundColor = 15132390;
            addChild(this.cameraItem, this);
        }

        // only add library option if device supports JSR-75 file access
        if (fSupportFileConn) {
            this.libraryItem = new ListRow((byte) 1,
                    "from library", "",
                    icons.getIcon((byte) 42));
            this.libraryItem.backgroundColor = 15132390;
            addChild(this.libraryItem, this);
        }

        // insert empty item
        addChild(new ChoiceItem("\n", false, true), this);

        // Set after all children are added, then the focus is reset to the new list.
        this.background = null;
        resetFocus();
    }

    /** Detects whether the device supports file access and video capture. */
    public static void detectCapabilities() {
        // The checks run in order, and each later one may override an earlier result for the same
        // flag.
        String platform;
        try {
            // A missing class throws ClassNotFoundException, which the catch below turns into
            // false.
            if (Class.forName("javax.microedition.io.file.FileConnection") == null) {
                PhotoSourceScreen.fileConnSupported = false;
            }

            // File access is switched on whenever the platform property is present.
            if ((platform = System.getProperty("microedition.platform")) != null) {
                PhotoSourceScreen.fileConnSupported = true;
            } else {
                PhotoSourceScreen.fileConnSupported = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PhotoSourceScreen.fileConnSupported = false;
        }

        // File access also requires a picture folder to be found.
        if (PhotoSourceScreen.fileConnSupported == true) {
            if (PicturePickerScreen.getPictureFolder() == null) {
                PhotoSourceScreen.fileConnSupported = false;
            }
        }

        if ((platform = System.getProperty("microedition.platform")) != null) {
            // The platforms listed here never get file access. On other platforms containing
            // "Nokia", the photos directory must contain "/Data/Images/".
            if ((platform.indexOf("6280") != -1) || (platform.indexOf("6288") !=
                    -1) || (platform.indexOf("5800") != -1) || (platform.
                    indexOf("K800") != -1 || (platform.indexOf("KU990") != -1 || (platform.indexOf("G600") != -1)))) {
                PhotoSourceScreen.fileConnSupported = false;
            } else if (platform.indexOf("Nokia") != -1) {
                String thisPath = System.getProperty("fileconn.dir.photos");

                if (thisPath == null || thisPath.indexOf("/Data/Images/") == -1) {
                    PhotoSourceScreen.fileConnSupported = false;
                }
            }
        }

        String isVideoCapture;

        // Video capture counts as supported only when the property is exactly "true". A missing
        // property means false.
        if ((isVideoCapture = System.getProperty("supports.video.capture")) !=
                null) {
            PhotoSourceScreen.videoCaptureSupported = isVideoCapture.equals(
                    "true");
        } else {
            PhotoSourceScreen.videoCaptureSupported = false;
        }

        // apply heuristics
        if ((platform = System.getProperty("microedition.platform")) != null) {
            // These platforms lose video capture even when the property reports support.
            if ((platform.indexOf("5800") != -1) || (platform.indexOf("KU990") !=
                    -1) || (platform.indexOf("K800") != -1)) {
                PhotoSourceScreen.videoCaptureSupported =
                        false;
            }
        }
    }

    /**
     * Tells whether pictures can be picked from the picture library.
     */
    public static boolean isFileConnectionSupported() {
        return PhotoSourceScreen.fileConnSupported;
    }

    /**
     * Tells whether pictures can be taken with the camera.
     */
    public static boolean isVideoCaptureSupported() {
        return PhotoSourceScreen.videoCaptureSupported;
    }

    /**
     * The listener that receives the picked picture.
     */
    final Callback getListener() {
        return this.listener;
    }

    final void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Handles the soft keys.
     *
     * @param key key pressed
     **/
    public final void onAction(int key) {
        // Key 6 minimizes and key 7 returns to the parent. Every key is also passed on to
        // handleKey.
        switch (key) {
            case 6:
                controller.minimize();
                break;
            case 7:
                controller.showParent( this );
                break;
        }
        handleKey(key);
    }

    public final void updateMenu(StickerCarousel c) {
        // This screen offers no menu entries.
        c.setCount(0);
    }

    public final void onFieldSelected(UiItem f) {
        if (f == this.cameraItem) {
            CameraViewfinder viewfinder = new CameraViewfinder(this.listener);
            controller.pushScreen(viewfinder, false);
            return;
        }
        if (f == this.libraryItem) {
            // The busy indicator is shown before the scanner starts in the background.
            controller.showBusy("loading");
            PhonePictureScanner task = new PhonePictureScanner(this );
            task.start();
        }
    }
}
