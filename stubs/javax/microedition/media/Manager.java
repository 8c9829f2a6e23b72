// A stand-in for the phone's camera and sound (the JSR-135 Manager), since MicroEmulator 2.0.4 has neither: its
// own Manager answers no player for "capture://..." and can't play audio/mpeg nor give a VolumeControl.
// It shadows MicroEmulator's Manager because target/classes comes before MicroEmulator's jar on the classpath, and
// MicroEmulator's MIDletClassLoader always leaves javax.* classes to its parent (the application class loader).
// Only the members the MIDlet calls: the camera answers generated pictures, and the sound player plays nothing.
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class Manager {

    private Manager() {
    }

    /** The content types of a protocol ("capture" gives pictures), or of all protocols for null. */
    public static String[] getSupportedContentTypes(String protocol) {
        if (protocol == null) {
            return new String[] {"image/png", "audio/mpeg"};
        }
        return "capture".equals(protocol) ? new String[] {"image/png"} : new String[0];
    }

    /** A camera for "capture://video" and "capture://image". */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (locator.startsWith("capture://video") || locator.startsWith("capture://image")) {
            return new StandInPlayer(true, "image/png");
        }
        throw new MediaException("no player for " + locator);
    }

    /** A silent player for audio/mpeg, whose VolumeControl keeps the level it is given. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        // A null type is refused here, whereas JSR-135 has the implementation try to work out the
        // type from the stream itself.
        if (!"audio/mpeg".equals(type)) {
            throw new MediaException("no player for " + type);
        }
        return new StandInPlayer(false, type);
    }

    /** The player, and its only control: a VideoControl for the camera, a VolumeControl for the sound. */
    private static final class StandInPlayer implements Player, VideoControl, VolumeControl {

        private static final int WIDTH = 320, HEIGHT = 240;

        private static int snapshots;

        private final boolean camera;
        private final String contentType;
        private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
        // JSR-135 delivers player events in order on another thread than the caller's
        private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "player events");
            t.setDaemon(true);
            return t;
        });
        private int state = UNREALIZED;
        private int level = 100;
        private boolean muted;

        StandInPlayer(boolean camera, String contentType) {
            this.camera = camera;
            this.contentType = contentType;
        }

        // --- Player

        public synchronized void realize() {
            check();
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void prefetch() {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public synchronized void start() {
            prefetch();
            if (state == STARTED) {
                return;
            }
            state = STARTED;
            fire(PlayerListener.STARTED, Long.valueOf(0));
            if (!camera) { // nothing to play: the sound is over at once
                state = PREFETCHED;
                fire(PlayerListener.END_OF_MEDIA, Long.valueOf(0));
            }
        }

        public synchronized void stop() {
            check();
            if (state == STARTED) {
                state = PREFETCHED;
                fire(PlayerListener.STOPPED, Long.valueOf(0));
            }
        }

        public synchronized void deallocate() {
            check();
            stop();
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public synchronized void close() {
            if (state != CLOSED) {
                deallocate();
                state = CLOSED;
                fire(PlayerListener.CLOSED, null);
                events.shutdown();
            }
        }

        public synchronized int getState() {
            return state;
        }

        public Control getControl(String type) {
            synchronized (this) {
                if (state == UNREALIZED || state == CLOSED) {
                    throw new IllegalStateException("player is " + (state == CLOSED ? "closed" : "unrealized"));
                }
            }
            // A null type ends in a NullPointerException here; JSR-135 throws
            // IllegalArgumentException for null.
            String name = type.substring(type.lastIndexOf('.') + 1);
            return name.equals(camera ? "VideoControl" : "VolumeControl") ? this : null;
        }

        public Control[] getControls() {
            return new Control[] {getControl(camera ? "VideoControl" : "VolumeControl")};
        }

        public void addPlayerListener(PlayerListener listener) {
            check();
            if (listener != null) {
                listeners.addElement(listener);
            }
        }

        public void removePlayerListener(PlayerListener listener) {
            check();
            listeners.removeElement(listener);
        }

        /**
         * The requested time is ignored and 0 is returned, whereas a real player seeks and returns
         * the time it actually set; nor does this reject an unrealized player, as JSR-135 does.
         */
        public long setMediaTime(long now) {
            check();
            return 0;
        }

        /**
         * This is always TIME_UNKNOWN, where a real player reports its current position.
         */
        public long getMediaTime() {
            check();
            return TIME_UNKNOWN;
        }

        public long getDuration() {
            check();
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            check();
            return contentType;
        }

        /**
         * The count is ignored, so nothing loops; JSR-135 rejects 0 with IllegalArgumentException
         * and a started player with IllegalStateException.
         */
        public void setLoopCount(int count) {
            check();
        }

        private void check() {
            if (state == CLOSED) {
                throw new IllegalStateException("player is closed");
            }
        }

        private void fire(final String event, final Object data) {
            final Object[] targets = listeners.toArray();
            events.execute(() -> {
                for (Object target : targets) {
                    try {
                        ((PlayerListener) target).playerUpdate(this, event, data);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }

        // --- VideoControl: the picture is not drawn on the canvas, it only comes out of getSnapshot

        public Object initDisplayMode(int mode, Object arg) {
            // arg, which JSR-135 expects to be a Canvas for direct video, is ignored here.
            if (mode != USE_DIRECT_VIDEO) {
                throw new IllegalArgumentException("only USE_DIRECT_VIDEO");
            }
            return null;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplaySize(int width, int height) {
        }

        public void setDisplayFullScreen(boolean fullScreen) {
        }

        public void setVisible(boolean visible) {
        }

        public int getSourceWidth() {
            return WIDTH;
        }

        public int getSourceHeight() {
            return HEIGHT;
        }

        /** A generated camera picture (a landscape whose sun moves on each shot), PNG or, if asked, JPEG. */
        public byte[] getSnapshot(String imageType) throws MediaException {
            String format = imageType == null || imageType.indexOf("png") >= 0 ? "png"
                    : imageType.indexOf("jpeg") >= 0 || imageType.indexOf("jpg") >= 0 ? "jpeg" : null;
            if (format == null) {
                throw new MediaException("unsupported snapshot type " + imageType);
            }
            int shot;
            synchronized (StandInPlayer.class) {
                shot = snapshots++;
            }
            BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setPaint(new GradientPaint(0, 0, new Color(0x3A7BD5), 0, HEIGHT * 2 / 3, new Color(0xBFE3FF)));
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.setColor(new Color(0xFFD23F));
            g.fillOval(20 + (shot * 47) % (WIDTH - 80), 20, 50, 50);
            g.setColor(new Color(0x4E8F3A));
            g.fillPolygon(new int[] {0, 90, 170, 250, WIDTH, WIDTH, 0}, new int[] {170, 110, 150, 95, 140, HEIGHT, HEIGHT}, 7);
            g.setColor(new Color(0x2F5D24));
            g.fillRect(0, HEIGHT - 40, WIDTH, 40);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, format, out);
            } catch (IOException e) {
                throw new MediaException(e.getMessage());
            }
            return out.toByteArray();
        }

        // --- VolumeControl: the level is kept, nothing sounds

        public synchronized int setLevel(int newLevel) {
            newLevel = Math.max(0, Math.min(100, newLevel));
            if (newLevel != level) {
                level = newLevel;
                fire(PlayerListener.VOLUME_CHANGED, this);
            }
            return level;
        }

        public synchronized int getLevel() {
            return level;
        }

        public synchronized void setMute(boolean mute) {
            if (mute != muted) {
                muted = mute;
                fire(PlayerListener.VOLUME_CHANGED, this);
            }
        }

        public synchronized boolean isMuted() {
            return muted;
        }
    }
}
