package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Background image loader. Fetches GIF and JPEG images over HTTP and hands
 * them to the listener.
 **/
public final class ImageFetcher implements Runnable {

    /** The task this fetcher is retrieving data for. */
    private ImageTask request;
    /** The observer watching this image fetcher. */
    private AdManager listener;
    /** Shared <tt>GifDecoder</tt> instance, used to decode all GIF images 
     * loaded from remote locations. */
    private static GifDecoder gifDecoder = new GifDecoder();

    /**
    * Creates a new image fetcher.
    *
    * @param task     task to decode for
    * @param listener async callback
    **/
    public ImageFetcher(ImageTask task, AdManager listener) {
        this.request = task;
        this.listener = listener;
    }

    /** Fetches a resource in the background. */
    public final void run() {
        HttpConnection hc = null;
        InputStream is = null;
        try {
            // request.key is both the URL and, through its suffix, the only clue to the image
            // type.
            hc = (HttpConnection) Connector.open(request.key);
            hc.setRequestMethod(HttpConnection.GET);
            hc.setRequestProperty("User-Agent", "Mozilla/4.8 [en] (Windows NT 6.0; U)");
            int response = hc.getResponseCode();
            // Responses other than 200 are dropped without notifying the listener.
            if (response == HttpConnection.HTTP_OK) {
                is = hc.openInputStream();

                // The type is decided by a case-sensitive suffix match. Any other ending, such as
                // a trailing query string, reads nothing and never notifies.
                if (request.key.endsWith(".gif") || request.key.endsWith(".GIF")) {
                    // One static decoder serves every fetcher. The lock serialises decoding, and
                    // the listener callback also runs while the lock is held.
                    synchronized (gifDecoder) {
                        if (gifDecoder != null) {
                            // Only a return of 0 from read counts as decoded. Any other value
                            // drops the image silently.
                            if (gifDecoder.read(is) == 0) {
                                request.source = gifDecoder;
                                listener.onBannerLoaded(request, this);
                            }
                        }
                    }
                }
                else if (request.key.endsWith(".jpg") || request.key.endsWith(
                        ".jpeg") || request.key.endsWith(".JPG") || request.key.
                        endsWith(".JPEG")) {
                    // get the raw bytes
                    int length = (int) hc.getLength();
                    byte[] rawData;
                    // With a known Content-Length, exactly that many bytes are read. An unknown
                    // length (-1) or 0 falls back to reading byte by byte until the end of the
                    // stream.
                    if (length > 0) {
                        rawData = new byte[length];
                        int bytesRead = 0;
                        int bytesLastRead = 0;
                        // At the end of the stream, bytesLastRead is -1, which lowers bytesRead by
                        // one. The length check below therefore still reports a short read.
                        while (bytesRead != length && bytesLastRead != -1) {
                            bytesLastRead = is.read(rawData, bytesRead, length -
                                    bytesRead);
                            bytesRead += bytesLastRead;
                        }
                        if (bytesRead != length) {
                            // the stream ended early
                            throw new EOFException();
                        }
                    } else {
                        ByteArrayOutputStream bas = new ByteArrayOutputStream();
                        int ch;
                        while ((ch = is.read()) != -1) {
                            bas.write(ch);
                        }
                        rawData = bas.toByteArray();
                        bas.close();
                    }

                    // create image from data
                    Image loadedImage = Image.createImage(rawData, 0, rawData.
                            length);

                    // notify listener
                    request.setImage(loadedImage);
                    // Set after the image, so the listener sees both.
                    request.loaded = true;
                    listener.onBannerLoaded(request, this);
                }

            }
        } catch (Exception ignored) {
        } finally {
            // The stream is closed before the connection. Close errors, like every error above,
            // are ignored, and the listener is then never called.
            try {
                if (is != null) {
                    is.close();
                }
                if (hc != null) {
                    hc.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
