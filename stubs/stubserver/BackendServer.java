/*
 * Stand-in replacement for the meetpoint backend, which no longer exists.
 * Built only from what the client sends and reads (PROTOCOL.md parts A, B, C and
 * unnamed/NetworkClient.java): the client's URLs stay as they are, and stubs/hosts maps
 * mapi.meetapp.example and adserver-live.yoc.mobi to 127.0.0.1
 * (run the client with -Djdk.net.hosts.file=stubs/hosts).
 *
 *   java -cp <classes> stubserver.BackendServer [httpPort=80] [socketPort=4442]
 *
 * HTTP port: POST <id>/<len>/1.0/?k=v&...&[/<image>] to any path  ->  200 "<id>|<len>|<json>"
 *            GET /adbanner.php?format=&who=&width=  ->  the link snippet AdManager parses
 *            GET /banner_<width>.gif|.jpg|.png      ->  a blank banner; GET /click -> a plain page
 * Socket port: the same request frames and replies, many per persistent connection.
 * All state is in memory (Backend) and is lost on stop.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private final Backend backend = new Backend();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private ServerSocket socket;
    private int adRequests;

    public static void main(String[] args) throws IOException {
        int hp = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int sp = args.length > 1 ? Integer.parseInt(args[1]) : 4442;
        start(hp, sp);
        Backend.log("meetpoint stand-in backend: http on 127.0.0.1:" + hp + ", socket on 127.0.0.1:" + sp);
    }

    public static BackendServer start(int httpPort, int socketPort) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BackendServer s = new BackendServer();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        s.http.createContext("/", s::http);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.socket = new ServerSocket();
        s.socket.setReuseAddress(true);
        s.socket.bind(new InetSocketAddress(lo, socketPort));
        Thread acceptor = new Thread(s::accept, "stubserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        try { socket.close(); } catch (IOException ignored) { }
        for (Socket c : clients) try { c.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    // ---- transports ------------------------------------------------------------------
    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                clients.add(c);
                pool.execute(() -> serve(c));
            } catch (IOException e) {
                if (!socket.isClosed()) Backend.log("accept: " + e);
            }
        }
    }

    private void serve(Socket c) {
        try {
            c.setSoTimeout(15 * 60 * 1000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            byte[][] frame;
            while ((frame = readFrame(in)) != null) {
                out.write(answer(frame, "socket"));
                out.flush();
            }
        } catch (IOException e) {
            // client went away or sent garbage: drop the connection, it reconnects itself
        } finally {
            clients.remove(c);
            try { c.close(); } catch (IOException ignored) { }
        }
    }

    private void http(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if ("POST".equals(x.getRequestMethod())) {
                byte[][] frame = readFrame(new ByteArrayInputStream(readAll(x.getRequestBody())));
                if (frame == null) throw new IOException("empty request");
                send(x, 200, "application/octet-stream", answer(frame, "http"));
            } else if (path.equals("/adbanner.php")) {
                send(x, 200, "text/html", adSnippet(x).getBytes("ISO-8859-1"));
            } else if (path.matches("/banner_\\d+\\.(gif|jpg|jpeg|png)")) {
                String ext = path.substring(path.lastIndexOf('.') + 1);
                int w = Math.max(48, Math.min(300, Integer.parseInt(path.substring(8, path.lastIndexOf('.')))));
                send(x, 200, "image/" + (ext.startsWith("jp") ? "jpeg" : ext), banner(w, ext.startsWith("jp") ? "jpg" : ext));
            } else if (path.equals("/click")) {
                send(x, 200, "text/html", "<html><body><p>meetpoint</p></body></html>".getBytes("ISO-8859-1"));
            } else {
                send(x, 404, "text/plain", "not found".getBytes("ISO-8859-1"));
            }
        } catch (IOException | RuntimeException e) {
            send(x, 400, "text/plain", ("bad request: " + e.getMessage()).getBytes("ISO-8859-1"));
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    // ---- framing ---------------------------------------------------------------------
    /** Reads "<id>/<len>/" and then len bytes; returns {id, body} or null at a clean end of stream. */
    static byte[][] readFrame(InputStream in) throws IOException {
        String id = field(in, true);
        if (id == null) return null;
        int len;
        try { len = Integer.parseInt(field(in, false)); } catch (NumberFormatException e) { throw new IOException("bad length"); }
        if (len < 0 || len > 8 << 20) throw new IOException("bad length");
        byte[] body = new byte[len];
        for (int off = 0; off < len; ) {
            int n = in.read(body, off, len - off);
            if (n < 0) throw new EOFException();
            off += n;
        }
        return new byte[][]{id.getBytes("ISO-8859-1"), body};
    }

    private static String field(InputStream in, boolean eofOk) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '/'; ) {
            if (c < 0) {
                if (eofOk && b.length() == 0) return null;
                throw new EOFException();
            }
            if (b.length() == 0 && (c == '\r' || c == '\n')) continue;
            if (b.length() >= 12) throw new IOException("header field too long");
            b.append((char) c);
        }
        return b.toString();
    }

    /** Body is "1.0/<query>[/<payload>]"; values are %xx-encoded Latin-1 and never contain '/'. */
    private byte[] answer(byte[][] frame, String via) throws IOException {
        String id = new String(frame[0], "ISO-8859-1");
        byte[] body = frame[1];
        int a = indexOf(body, 0), b = a < 0 ? -1 : indexOf(body, a + 1);
        String query = new String(body, a + 1, (b < 0 ? body.length : b) - a - 1, "ISO-8859-1");
        byte[] payload = b < 0 ? null : Arrays.copyOfRange(body, b + 1, body.length);
        Map<String, String> p = new HashMap<>();
        for (String kv : query.replaceFirst("^\\?", "").split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(kv.substring(0, eq), decode(kv.substring(eq + 1)));
        }
        Object r = backend.handle(p, payload);
        byte[] data;
        if (r instanceof byte[]) data = (byte[]) r;
        else {
            Map<?, ?> m = (Map<?, ?>) r;
            if (!"1".equals(m.get("z"))) Backend.log(via + " " + p.get("op") + " -> error " + m.get("y") + (m.containsKey("e") ? " " + m.get("e") : ""));
            data = json(r).getBytes("US-ASCII");
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream(data.length + 24);
        o.write((id + "|" + data.length + "|").getBytes("ISO-8859-1"));
        o.write(data);
        return o.toByteArray();
    }

    private static int indexOf(byte[] a, int from) {
        for (int i = from; i < a.length; i++) if (a[i] == '/') return i;
        return -1;
    }

    static String decode(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else b.append(c);
        }
        return b.toString();
    }

    private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    /** Compact JSON the client's parser reads: no spaces, ASCII only, 32-bit integers, strings elsewhere. */
    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        json(b, v);
        return b.toString();
    }

    private static void json(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                json(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : (List<?>) v) { b.append(sep); json(b, o); sep = ","; }
            b.append(']');
        } else if (v instanceof Integer || v instanceof Long) {
            b.append(Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, ((Number) v).longValue())));
        } else quote(b, v == null ? "" : String.valueOf(v));
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
    }

    // ---- pictures --------------------------------------------------------------------
    /** getImage: PNG bytes fitting w x w; a drawn placeholder when there is no picture (never empty). */
    static byte[] imageReply(Map<String, String> p, Backend be) {
        int w = (int) Math.max(8, Math.min(240, Backend.parseLong(p.get("w"), 40)));
        String u = p.get("u"), s = p.getOrDefault("s", "");
        BufferedImage src;
        String key;
        int kind;
        if (u != null) {
            Backend.User x = be.user(u);
            src = x == null ? null : x.pic;
            key = "u:" + u.trim().toLowerCase(Locale.ROOT) + ":" + w;
            kind = 0;
        } else if (s.startsWith("customProtocol_")) {
            src = null; key = null; kind = 2;
        } else {
            Backend.Sticker st = be.sticker(s);
            src = st == null ? null : st.image;
            key = "s:" + s.trim().toLowerCase(Locale.ROOT) + ":" + w;
            kind = 1;
        }
        if (src == null) return png(placeholder(kind, w));
        return be.imageCache.computeIfAbsent(key, k -> png(fit(src, w)));
    }

    /** An uploaded picture: a JPEG/PNG file, or headless 24-bit RGB rows (width = param w, height = param h). */
    static BufferedImage decodeUpload(byte[] data, int width, int height) {
        if (data == null || data.length == 0) return null;
        BufferedImage img = null;
        try { img = ImageIO.read(new ByteArrayInputStream(data)); } catch (IOException | RuntimeException ignored) { }
        if (img == null && width > 0 && height > 0 && (long) width * height * 3 == data.length) {
            img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int i = 0, y = 0; y < height; y++)
                for (int x = 0; x < width; x++, i += 3)
                    img.setRGB(x, y, (data[i] & 255) << 16 | (data[i + 1] & 255) << 8 | (data[i + 2] & 255));
        }
        if (img == null || img.getWidth() < 1 || img.getHeight() < 1) return null;
        return img.getWidth() > 400 || img.getHeight() > 400 ? fit(img, 400) : img;
    }

    static BufferedImage fit(BufferedImage src, int box) {
        double f = Math.min((double) box / src.getWidth(), (double) box / src.getHeight());
        int w = Math.max(1, (int) Math.round(src.getWidth() * f)), h = Math.max(1, (int) Math.round(src.getHeight() * f));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** 0 = avatar silhouette, 1 = empty sticker, 2 = protocol icon. */
    private static BufferedImage placeholder(int kind, int w) {
        BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (kind == 0) {
            g.setColor(new Color(0xDDDDDD));
            g.fillRect(0, 0, w, w);
            g.setColor(new Color(0x999999));
            g.fillOval(w * 3 / 10, w / 6, w * 2 / 5, w * 2 / 5);
            g.fillOval(w / 6, w * 3 / 5, w * 2 / 3, w * 2 / 3);
        } else if (kind == 1) {
            g.setColor(Color.WHITE);
            g.fillRoundRect(1, 1, w - 3, w - 3, w / 4, w / 4);
            g.setColor(new Color(0xFF9900));
            g.setStroke(new BasicStroke(Math.max(1, w / 20f)));
            g.drawRoundRect(1, 1, w - 3, w - 3, w / 4, w / 4);
        } else {
            g.setColor(new Color(0x3399CC));
            g.fillOval(0, 0, w - 1, w - 1);
        }
        g.dispose();
        return img;
    }

    static byte[] png(BufferedImage img) { return encode(img, "png"); }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            if (!ImageIO.write(img, format, o)) throw new IOException("no " + format + " writer");
            return o.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- ad service stand-in -----------------------------------------------------------
    /** AdManager takes the text between href=" and "><img as the link, and between src=" and " alt as the banner. */
    private String adSnippet(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(kv.substring(0, eq), decode(kv.substring(eq + 1)));
        }
        int w = (int) Math.max(48, Math.min(300, Backend.parseLong(q.get("width"), 240)));
        String host = x.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "adserver-live.yoc.mobi" : host);
        synchronized (this) { adRequests++; }
        Backend.log("ad banner #" + adRequests + " format=" + q.get("format") + " who=" + q.get("who") + " width=" + w);
        // ImageFetcher only loads URLs ending in .gif or .jpg/.jpeg, so the banner is named .gif
        return "<a href=\"" + base + "/click\"><img src=\"" + base + "/banner_" + w + ".gif\" alt=\"\"/></a>";
    }

    private static byte[] banner(int w, String format) {
        BufferedImage img = new BufferedImage(w, Math.max(8, w / 6), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0xCCCCCC));
        g.drawRect(0, 0, img.getWidth() - 1, img.getHeight() - 1);
        g.dispose();
        return encode(img, format);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }
}
