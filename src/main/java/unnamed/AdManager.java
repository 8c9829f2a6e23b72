package unnamed;

/**
 * Fetches banner markup over HTTP on its own thread, then fetches the banner image on a second
 * thread and hands it to the canvas.
 */
public final class AdManager {

    // system locale language flag
    public static final boolean isGerman;

    // ad banner parameter
    private String format;

    // fetchers
    private HttpFetcher request;
    private ImageFetcher bannerLoader;

    // listener
    private MainCanvas listener;

    // constructor: assign format + listener
    public AdManager(final String format, final int width, final String file, final MainCanvas canvas) {
        this.format = format;
        // assign listener
        listener = canvas;

        // initialize the connection handler
        request = null;
        // no fetcher available yet
        bannerLoader = null;
    }

    // method: request an ad banner
    public final synchronized void load(final String uid, int adWidth) {
        // create request (and start thread)
        final String url = "http://adserver-live.yoc.mobi/adbanner.php?format=" + format + "&who=" + uid + "&width=" + adWidth;
        // Each load replaces the previous fetcher. onResponse does not check which fetcher
        // answered.
        request = new HttpFetcher(url, this);
        new Thread(request).start();
    }

    // method: got http response
    public final void onResponse(final String html, final HttpFetcher sender) {
        // try to extract ad url + banner image url
        try {
            // parse link url + img and load actual image
            final String linkUri = html.substring(html.indexOf("href=\"") + 6, html.indexOf("\"><img"));
            // Both substrings rely on the markup containing href, "><img, src and " alt. A missing
            // end marker makes indexOf return -1, substring throws, and the catch drops the
            // response without loading a banner.
            final String bannerUri = html.substring(html.indexOf("src=\"") + 5, html.indexOf("\" alt"));

            final ImageTask reqItem = new ImageTask(linkUri, bannerUri, null);
            // get image fetcher
            bannerLoader = new ImageFetcher(reqItem, this);

            // bannerLoader is set before the thread starts, so onBannerLoaded accepts only the
            // most recent fetcher.
            new Thread(bannerLoader).start();
        } catch (final Throwable ex) {
        }
    }

    // method: got link-image data
    public final void onBannerLoaded(final ImageTask task, final ImageFetcher sender) {
        // check for fetcher validity
        if (bannerLoader == sender) {
            // pass the banner to the listener
            listener.setAdBanner(task);
        }
    }

    // method: check for de-language
    private static boolean detectGerman() {
        boolean isDe = false;
        // check for system locale setting
        try {
            final String locale = System.getProperty("microedition.locale");
            // A null locale throws, and the catch turns that into false. The match is a
            // case-sensitive substring search, so "de" and "de-AT" both count.
            if (locale.indexOf("de", 0) != -1) {
                isDe = true;
            }
        } catch (final Throwable ignored) {
            ;
        }

        return isDe;
    }

    // method: clamp width (max. 300, 216..239 become 216)
    public static int clampWidth(int initial) {
        // clamp to 300
        initial = (initial >= 300) ? 300 : initial;
        // keep widths from 240 to 299
        initial = ((initial < 300) && (initial >= 240)) ? initial : initial;
        // clamp 216..239 to 216
        initial = ((initial < 240) && (initial >= 216)) ? 216 : initial;

        // Examples: 400 becomes 300, 250 stays 250, 230 becomes 216, and 200 stays 200.
        return initial;
    }

    static {
        // check for de-language
        isGerman = detectGerman();
    }

    // method: clamped width divided by 6
    public static int bannerHeight(final int width) {
        // Examples: a width of 320 clamps to 300, giving 50. A width of 230 clamps to 216, giving
        // 36.
        return (clampWidth(width) / 6);
    }
}
