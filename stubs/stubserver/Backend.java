/*
 * Stand-in replacement for the meetpoint backend, which no longer exists.
 * Built only from what the client sends and reads (see PROTOCOL.md parts A, B, C).
 * This class holds all state in memory and does the work of every op; the wire
 * (frames, HTTP, socket, ad stand-in) lives in BackendServer.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Backend {

    // ---- error carried up to the dispatcher ------------------------------------------
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String text;
        Fail(int code) { this(code, null); }
        Fail(int code, String text) { super(null, null, false, false); this.code = code; this.text = text; }
    }

    // ---- state -----------------------------------------------------------------------
    static final class User {
        String name, pwhash, phone = "", bta = "", cc = "", tz = "Europe/Berlin", tagline = "";
        String a1User = "", twUser = "";
        int vis = 2;
        long created;
        BufferedImage pic;
        final Map<String, String> info = new LinkedHashMap<>();
        final Set<User> friends = new LinkedHashSet<>();
        final Set<String> ignores = new HashSet<>();      // lower-case names
        final Map<User, String> memos = new HashMap<>();
        final Set<String> a1Buddies = new LinkedHashSet<>();
        final List<Note> comments = new ArrayList<>();
    }
    static final class Session {
        String token; User user; String bta; long last; boolean ended;
        final Set<Integer> delivered = new HashSet<>();
        final Map<User, Boolean> presence = new HashMap<>();
        final Map<User, Integer> prox = new HashMap<>();
        int feedMax;
        String[] cell;                                      // mcc, mnc, lac, id
    }
    static final class Msg {
        int id; User from, to; int type; String body = "", as = "", sentLabel; long time;
        boolean read, delTo, delFrom, inSent = true;
    }
    static final class Sticker {
        String name, tagline = "", desc = ""; User publisher; int category = 12, p = 3; boolean mass; long created;
        BufferedImage image;
        final Map<User, Integer> wearers = new LinkedHashMap<>();
        final List<Note> bulletins = new ArrayList<>();
    }
    static final class Note { long time; User author; String text; }
    static final class Device { String bta, name = ""; User firstBy; long first; final List<Offer> stuck = new ArrayList<>(); }
    static final class Encounter { User reporter; String bta; long first, last; String tagline; }
    static final class Update { int id; User user; String text; long time; }
    static final class Visit { User viewer, target; long time; }
    static final class Offer { User from, to; Sticker sticker; int msgId; }
    static final class Invite { String bta, email, phone, event; User by; long time; }

    static final long ONLINE_TTL = 240, TOKEN_TTL = 6 * 3600, CHALLENGE_TTL = 300, MEET_GAP = 600;

    final Map<String, User> users = new LinkedHashMap<>();          // lower-case name
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String[]> challenges = new HashMap<>();       // cid -> {chg, expiry}
    final Map<Integer, Msg> messages = new LinkedHashMap<>();
    final Map<String, Sticker> stickers = new LinkedHashMap<>();    // lower-case name
    final Map<String, Device> devices = new HashMap<>();
    final Map<String, Invite> invites = new LinkedHashMap<>();      // bta
    final List<Encounter> encounters = new ArrayList<>();
    final List<Update> updates = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<Offer> requests = new ArrayList<>();                 // requester -> publisher
    final List<Offer> offers = new ArrayList<>();                   // giver -> receiver
    final Map<String, Object[]> replay = new HashMap<>();           // retried setters -> {time, reply}
    final Map<String, byte[]> imageCache = new HashMap<>();         // scaled PNGs of real pictures
    int nextMsgId = 1000, nextUpdateId = 1;
    final SecureRandom rnd = new SecureRandom();

    static final Set<String> NO_SESSION = new HashSet<>(Arrays.asList("getChallenge", "login", "signup"));
    static final Set<String> SETTERS = new HashSet<>(Arrays.asList("signup", "signupInvite", "sM", "aST", "aPC",
            "aUN", "setTagline", "confirmFriend", "createSticker", "stickerReqOp", "reqSendSticker", "setProfilePic"));

    // ---- dispatcher ------------------------------------------------------------------
    /** Answers one request: a Map (JSON reply) or a byte[] (getImage). */
    synchronized Object handle(Map<String, String> p, byte[] payload) {
        String op = p.getOrDefault("op", "");
        try {
            Session s = null;
            if (!NO_SESSION.contains(op)) {
                s = sessions.get(p.getOrDefault("t", ""));
                if (s == null || s.ended || now() - s.last > TOKEN_TTL) throw new Fail(110);
                s.last = now();
            }
            String key = null;
            if (SETTERS.contains(op)) {                      // RequestRunner re-sends on I/O errors
                TreeMap<String, String> k = new TreeMap<>(p);
                k.remove("rnd");
                key = k.toString() + (payload == null ? 0 : Arrays.hashCode(payload));
                Object[] hit = replay.get(key);
                if (hit != null && now() - (Long) hit[0] < 30) return hit[1];
            }
            Object r = run(op, p, payload, s);
            if (key != null) {
                replay.values().removeIf(v -> now() - (Long) v[0] > 30);
                replay.put(key, new Object[]{now(), r});
            }
            return r;
        } catch (Fail f) {
            Map<String, Object> m = obj("z", "0", "y", f.code);
            if (f.text != null) m.put("e", f.text);
            return m;
        }
    }

    private Object run(String op, Map<String, String> p, byte[] payload, Session s) {
        User me = s == null ? null : s.user;
        switch (op) {
            case "getChallenge": return getChallenge();
            case "login": return login(p);
            case "signup": return signup(p);
            case "signupInvite": return signupInvite(p, me);
            case "keepAlive": return keepAlive(p, s);
            case "resolveDevice": return resolveDevice(p, me);
            case "getIP": return getIP(me);
            case "getAOW": return getAOW(me);
            case "getPeople": return getPeople(p, me);
            case "getProfile": return p.containsKey("u") ? getProfile(p, me) : getDeviceProfile(p, me);
            case "getProfileVisitors": return getProfileVisitors(p, me);
            case "getUInfo": return getUInfo(me);
            case "setUInfo": return setUInfo(p, me);
            case "setProfilePic": return setProfilePic(p, payload, me);
            case "setTagline": return setTagline(p, me);
            case "gM": return getComments(p);
            case "ignore": return ignore(p, me);
            case "sSe": return saveSettings(p, me);
            case "a1.login": return a1Login(p, me);
            case "a1.addBuddy": return a1AddBuddy(p, me);
            case "tw.ping": return twPing(p, me);
            case "getCities": return getCities(p, me);
            case "getFriends": return getFriends(p, me);
            case "confirmFriend": return confirmFriend(p, me);
            case "removeFriend": return removeFriend(p, me);
            case "sM": case "aST": case "aPC": case "aUN": return compose(op, p, me);
            case "getReadMessages": return folder(me, false);
            case "getSentMessages": return folder(me, true);
            case "markAsRead": return markAsRead(p, me);
            case "markAsDeleted": return markAsDeleted(p, me);
            case "getStatusUpdates": return getStatusUpdates(p, me);
            case "getImage": return BackendServer.imageReply(p, this);
            case "getStickers": return getStickers(p, me);
            case "getSticker": return getSticker(p, me);
            case "stickerExists": return obj("z", "1", "exists", sticker(need(p, "name")) != null ? "1" : "0");
            case "createSticker": return createSticker(p, payload, me);
            case "stickerReqOp": return stickerReqOp(p, me);
            case "reqSendSticker": return reqSendSticker(p, me);
            default: throw new Fail(400, "unknown operation '" + op + "'");
        }
    }

    // ---- session ops -----------------------------------------------------------------
    private Map<String, Object> getChallenge() {
        challenges.values().removeIf(c -> Long.parseLong(c[1]) < now());
        String cid = token(10), chg = token(16);
        challenges.put(cid, new String[]{chg, String.valueOf(now() + CHALLENGE_TTL)});
        return obj("z", "1", "chg", chg, "cid", cid);
    }

    private Map<String, Object> login(Map<String, String> p) {
        String name = need(p, "u");
        User u = user(name);
        if (u == null) throw new Fail(141);
        String lc = name.toLowerCase(Locale.ROOT);
        if (p.containsKey("auth")) {                       // single sign-on: the JAD carries the password hash
            if (!p.get("auth").equalsIgnoreCase(u.pwhash)) throw new Fail(140);
        } else if (p.containsKey("pwh0")) {                // hash variant 0
            if (!need(p, "pwh").equalsIgnoreCase(u.pwhash)) throw new Fail(140);
        } else {                                           // hash variant 1 with the challenge
            String[] c = challenges.get(need(p, "cid"));
            if (c == null || Long.parseLong(c[1]) < now()) throw new Fail(400, "login took too long, please try again.");
            String pwh = need(p, "pwh");
            if (!pwh.equalsIgnoreCase(md5(lc + ":" + u.pwhash.toLowerCase(Locale.ROOT) + ":" + c[0]))
                    && !pwh.equalsIgnoreCase(md5(lc + ":" + u.pwhash.toUpperCase(Locale.ROOT) + ":" + c[0])))
                throw new Fail(140);
        }
        String bta = bta(p.get("bta"));
        if (bta != null) {
            User owner = userByBta(bta);
            if (owner != null && owner != u) throw new Fail(150);
            for (Session o : sessions.values())
                if (o.user == u && live(o) && o.bta != null && !o.bta.equals(bta)) throw new Fail(130);
            u.bta = bta;
        }
        if (p.containsKey("a1.auth")) a1Link(u, p.get("a1.auth"));
        return startSession(u, bta);
    }

    private Map<String, Object> signup(Map<String, String> p) {
        String name = need(p, "u");
        if (!name.matches("[A-Za-z0-9_.-]{4,20}")) throw new Fail(311);
        String pwh = need(p, "pwh");
        if (!pwh.matches("[0-9a-fA-F]{32}")) throw new Fail(320);
        if (user(name) != null || sticker(name) != null) throw new Fail(310);
        String bta = bta(p.get("bta"));
        if (bta != null && userByBta(bta) != null) throw new Fail(150);
        User u = new User();
        u.name = name; u.pwhash = pwh; u.created = now();
        u.phone = p.getOrDefault("n", "");
        if (bta != null) u.bta = bta;
        if (p.getOrDefault("cc", "").length() == 2) u.cc = p.get("cc").toUpperCase(Locale.ROOT);
        if (p.getOrDefault("tz", "").contains("/")) u.tz = p.get("tz");
        for (String k : new String[]{"sn", "ln", "db", "email", "ld", "c", "r"}) u.info.put(k, "");
        u.info.put("g", "n"); u.info.put("s", "n");
        Invite inv = bta == null ? null : invites.remove(bta);
        if (inv != null) {
            u.info.put("email", inv.email);
            if (u.phone.isEmpty()) u.phone = inv.phone;
        }
        users.put(name.toLowerCase(Locale.ROOT), u);
        log("new member " + name);
        return startSession(u, bta);
    }

    private Map<String, Object> startSession(User u, String bta) {
        Session s = new Session();
        s.token = token(20); s.user = u; s.bta = bta; s.last = now();
        sessions.values().removeIf(o -> o.ended || now() - o.last > TOKEN_TTL);
        for (Session o : sessions.values()) if (o.user == u) o.ended = true;   // one mobile at a time
        sessions.put(s.token, s);
        if (bta != null) handOverDevice(u, bta);
        Map<String, Object> off = new LinkedHashMap<>(), on = new LinkedHashMap<>();
        for (User f : u.friends) {
            boolean o = onlineFor(f);
            s.presence.put(f, o);
            (o ? on : off).put(f.name, obj("userType", "0", "h", f.tagline, "s", str(common(u, f))));
        }
        for (String b : u.a1Buddies) off.put(b, obj("userType", "1", "h", "", "s", "0"));
        Map<String, Object> m = new LinkedHashMap<>();
        for (Msg x : messages.values())
            if (x.to == u && !x.read && !x.delTo) { m.put(str(x.id), msgEntry(x, false)); s.delivered.add(x.id); }
        Map<String, Object> af = new LinkedHashMap<>();
        List<Update> feed = new ArrayList<>();
        for (Update x : updates) if (u.friends.contains(x.user)) feed.add(x);
        for (Update x : feed.subList(Math.max(0, feed.size() - 50), feed.size())) af.put(str(x.id), updateEntry(x, u));
        s.feedMax = nextUpdateId - 1;
        Map<String, Object> r = obj("z", "1", "t", s.token, "f", off, "n", on, "m", m, "af", af, "h", u.tagline);
        int visitCount = 0, meetCount = 0;
        for (Visit v : visits) if (v.target == u) visitCount++;
        for (Encounter e : encounters) if (e.reporter == u || e.bta.equals(u.bta)) meetCount++;
        r.put("nv", visitCount);
        r.put("ne", meetCount);
        r.put("s", worn(u).size());
        r.put("pi", "1");                                  // may invite: NearbyPeopleScreen offers "invite" only then
        r.put("p", obj("p", rankOf(u, weekCounts())));
        putTime(r, u);
        r.put("utc", (int) now());
        log("login " + u.name);
        return r;
    }

    private void putTime(Map<String, Object> r, User u) {
        TimeZone z = TimeZone.getTimeZone(u.tz);
        r.put("tzo", z.getOffset(System.currentTimeMillis()) / 1000);
        r.put("tzs", u.tz);
        r.put("dst", z.inDaylightTime(new Date()) ? "1" : "0");
    }

    private Map<String, Object> signupInvite(Map<String, String> p, User me) {
        String bta = bta(need(p, "bta"));
        String mail = need(p, "e").trim();
        if (bta == null) throw new Fail(110);
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "please enter a valid e-mail address.");
        if (userByBta(bta) != null) throw new Fail(150);
        for (User u : users.values()) if (mail.equalsIgnoreCase(u.info.get("email"))) throw new Fail(310);
        for (Invite i : invites.values())
            if (mail.equalsIgnoreCase(i.email) && !i.bta.equals(bta)) throw new Fail(310);
        Invite i = new Invite();
        i.bta = bta; i.email = mail; i.phone = p.getOrDefault("f", ""); i.event = p.getOrDefault("i", "");
        i.by = me; i.time = now();
        invites.put(bta, i);
        log("invitation mail to " + mail + " from " + me.name + " (device " + bta + ", event '" + i.event + "')");
        return ok();
    }

    private Map<String, Object> keepAlive(Map<String, String> p, Session s) {
        User me = s.user;
        if ("1".equals(p.get("eof"))) { s.ended = true; return ok(); }
        long now = now();
        if (p.containsKey("cell.id") || p.containsKey("cell.lac") || p.containsKey("cell.mcc"))
            s.cell = new String[]{p.get("cell.mcc"), p.get("cell.mnc"), p.get("cell.lac"), p.get("cell.id")};
        else s.cell = null;
        Map<String, Object> r = ok();
        Map<String, Object> e = new LinkedHashMap<>();
        for (int i = 1; p.containsKey("eb" + i); i++) {
            String b = bta(p.get("eb" + i));
            if (b == null) { e.put(str(i), obj("u", "0", "ns", 0, "ne", 0)); continue; }
            long et = Math.min(0, parseLong(p.get("et" + i), 0));
            meet(me, b, now + et, p.get("ef" + i));
            e.put(str(i), nearbyEntry(b, me));
        }
        if (!e.isEmpty()) r.put("e", e);
        for (String a : p.getOrDefault("cd", "").split(",")) {
            String b = bta(a);
            if (b != null) meet(me, b, now, null);
        }
        long lmid = parseLong(p.get("lmid"), 0);
        Map<String, Object> m = new LinkedHashMap<>();
        for (Msg x : messages.values())
            if (x.to == me && !x.read && !x.delTo && x.id > lmid && s.delivered.add(x.id)) m.put(str(x.id), msgEntry(x, false));
        r.put("m", m);
        Map<String, Object> on = new LinkedHashMap<>(), off = new LinkedHashMap<>();
        for (User f : me.friends) {
            boolean o = onlineFor(f);
            Boolean was = s.presence.put(f, o);
            if (was == null || was != o) (o ? on : off).put(f.name, status(f, me));
        }
        if (!on.isEmpty() || !off.isEmpty()) r.put("d", obj("on", on, "off", off));
        proximity(s, r);
        Map<String, Object> af = new LinkedHashMap<>();
        for (Update x : updates)
            if (x.id > s.feedMax && me.friends.contains(x.user)) af.put(str(x.id), updateEntry(x, me));
        s.feedMax = nextUpdateId - 1;
        if (!af.isEmpty()) r.put("af", af);
        r.put("p", obj("p", rankOf(me, weekCounts())));
        r.put("h", me.tagline);
        r.put("utc", (int) now);
        return r;
    }

    /** Enter/leave diffs of who is in the same cell (walking distance), area (city) or network (region). */
    private void proximity(Session s, Map<String, Object> r) {
        String[][] keys = {null, null, null, null, {"cr", "crl"}, {"mr", "mrl"}, {"lr", "lrl"}};
        Map<User, Integer> now = new HashMap<>();
        if (s.user.vis != 0)
            for (Session o : sessions.values()) {
                if (o.user == s.user || !live(o) || !visibleTo(o.user, s.user)) continue;
                String[] a = place(s), b = place(o);
                int level = 0;
                if (same(a, b, 0) && same(a, b, 1)) {
                    level = 6;
                    if (same(a, b, 2)) level = same(a, b, 3) ? 4 : 5;
                }
                if (level > 0 && (!now.containsKey(o.user) || now.get(o.user) > level)) now.put(o.user, level);
            }
        Set<User> all = new HashSet<>(s.prox.keySet());
        all.addAll(now.keySet());
        for (User u : all) {
            Integer was = s.prox.get(u), is = now.get(u);
            if (Objects.equals(was, is)) continue;
            if (was != null) section(r, keys[was][1]).put(u.name, status(u, s.user));
            if (is != null) section(r, keys[is][0]).put(u.name, status(u, s.user));
        }
        s.prox.clear();
        s.prox.putAll(now);
    }

    private static boolean same(String[] a, String[] b, int i) { return a[i] != null && a[i].equals(b[i]); }

    /** The phone's cell; the client sends none (RuntimeInfo has no cell source), so else the profile's region and city. */
    private static String[] place(Session s) {
        if (s.cell != null) return s.cell;
        String r = s.user.info.getOrDefault("r", ""), c = s.user.info.getOrDefault("c", "");
        return new String[]{"profile", r.isEmpty() ? null : r, r.isEmpty() || c.isEmpty() ? null : c, null};
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Map<String, Object> r, String key) {
        return (Map<String, Object>) r.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>());
    }

    private Map<String, Object> resolveDevice(Map<String, String> p, User me) {
        String b = bta(need(p, "bta"));
        if (b == null) throw new Fail(144);
        meet(me, b, now(), null);
        Map<String, Object> r = ok();
        r.putAll(nearbyEntry(b, me));
        return r;
    }

    private Map<String, Object> nearbyEntry(String b, User viewer) {
        User o = userByBta(b);
        if (o != null && o != viewer && visibleTo(o, viewer))
            return obj("u", o.name, "h", o.tagline, "s", str(common(o, viewer)), "n", viewer.memos.getOrDefault(o, ""));
        Device d = devices.get(b);
        return obj("u", "0", "ns", d == null ? 0 : d.stuck.size(), "ne", countEncounters(b));
    }

    /** One meeting per reporter and device; sightings within MEET_GAP of the last one extend it. */
    private void meet(User reporter, String b, long time, String name) {
        if (b.equals(reporter.bta)) return;
        Device d = devices.get(b);
        if (d == null) {
            d = new Device(); d.bta = b; d.firstBy = reporter; d.first = time;
            devices.put(b, d);
        }
        if (name != null && !name.isEmpty() && !name.equals("unknown") && !name.equals("UNDEFINED")) d.name = name;
        for (int i = encounters.size() - 1; i >= 0; i--) {
            Encounter e = encounters.get(i);
            if (e.reporter == reporter && e.bta.equals(b)) {
                if (time - e.last < MEET_GAP) { e.last = Math.max(e.last, time); return; }
                break;
            }
        }
        Encounter e = new Encounter();
        e.reporter = reporter; e.bta = b; e.first = e.last = time; e.tagline = reporter.tagline;
        encounters.add(e);
    }

    private int countEncounters(String b) {
        int n = 0;
        for (Encounter e : encounters) if (e.bta.equals(b)) n++;
        return n;
    }

    /** {count, last} of the meetings of a and b, seen from either side. */
    private long[] meetings(User a, User b) {
        long ab = 0, ba = 0, last = 0;
        for (Encounter e : encounters) {
            if (e.reporter == a && e.bta.equals(b.bta)) { ab++; last = Math.max(last, e.last); }
            if (e.reporter == b && e.bta.equals(a.bta)) { ba++; last = Math.max(last, e.last); }
        }
        return new long[]{Math.max(ab, ba), last};
    }

    private void handOverDevice(User u, String b) {
        Device d = devices.get(b);
        if (d == null) return;
        for (Offer o : d.stuck) offer(o.from, u, o.sticker);
        d.stuck.clear();
    }

    // ---- people ----------------------------------------------------------------------
    private Map<String, Object> getIP(User me) {
        List<User> list = new ArrayList<>();
        for (User u : users.values())
            if (u != me && !me.friends.contains(u) && u.vis == 2 && common(u, me) > 0) list.add(u);
        list.sort((a, b) -> common(b, me) - common(a, me));
        Map<String, Object> r = ok();
        for (User u : list.subList(0, Math.min(20, list.size()))) r.put(u.name, row(u, me));
        return r;
    }

    /** Aki of the week: members ranked by their encounters in the last 7 days (WeekWinnerScreen reads "r"). */
    private Map<String, Object> getAOW(User me) {
        Map<User, Integer> count = weekCounts();
        List<User> rank = new ArrayList<>();
        for (User u : users.values()) if (count.containsKey(u) && u.vis != 0) rank.add(u);
        rank.sort((a, b) -> count.get(b) - count.get(a));
        Map<String, Object> r = new LinkedHashMap<>();
        for (User u : rank.subList(0, Math.min(10, rank.size())))
            r.put(str(r.size() + 1), obj("u", u.name, "c", str(count.get(u)), "p", rankOf(u, count)));
        if (!rank.subList(0, Math.min(10, rank.size())).contains(me))
            r.put(str(r.size() + 1), obj("u", me.name, "c", str(count.getOrDefault(me, 0)), "p", rankOf(me, count)));
        return obj("z", "1", "r", r);
    }

    private Map<User, Integer> weekCounts() {
        Map<User, Integer> c = new HashMap<>();
        Map<String, User> byBta = new HashMap<>();
        for (User u : users.values()) if (!u.bta.isEmpty()) byBta.put(u.bta, u);
        for (Encounter e : encounters) {
            if (e.last < now() - 7 * 86400) continue;
            c.merge(e.reporter, 1, Integer::sum);
            User o = byBta.get(e.bta);
            if (o != null) c.merge(o, 1, Integer::sum);
        }
        return c;
    }

    /** "1", "2", ... (ties share a place), "?" without encounters this week. */
    private String rankOf(User u, Map<User, Integer> count) {
        Integer mine = count.get(u);
        if (mine == null) return "?";
        int better = 0;
        for (Map.Entry<User, Integer> e : count.entrySet()) if (e.getValue() > mine && e.getKey().vis != 0) better++;
        return str(better + 1);
    }

    private Map<String, Object> getPeople(Map<String, String> p, User me) {
        String q = need(p, "s").trim().toLowerCase(Locale.ROOT);
        Map<String, Object> rows = new LinkedHashMap<>();
        for (User u : users.values()) {
            if (u == me || (u.vis == 0 && !u.friends.contains(me))) continue;
            String hay = (u.name + " " + u.info.getOrDefault("sn", "") + " " + u.info.getOrDefault("ln", "")).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && hay.contains(q) && rows.size() < 50) rows.put(u.name, row(u, me));
        }
        Map<String, Object> r = ok();
        if (!rows.isEmpty()) r.put("r", rows);
        return r;
    }

    private Map<String, Object> getProfile(Map<String, String> p, User me) {
        User t = needUser(p.get("u"), 141);
        long now = now();
        if (t != me) {
            Visit last = null;
            for (Visit v : visits) if (v.viewer == me && v.target == t) last = v;
            if (last != null && now - last.time < 60) last.time = now;
            else { Visit v = new Visit(); v.viewer = me; v.target = t; v.time = now; visits.add(v); }
        }
        String g = t.info.getOrDefault("g", "n");
        long[] met = meetings(me, t);
        Map<String, Object> r = ok();
        r.put("h", t.tagline);
        r.put("g", g.equals("m") ? "1" : g.equals("f") ? "2" : "3");
        r.put("a", age(t.info.getOrDefault("db", "")));
        r.put("l", t.info.getOrDefault("c", ""));
        r.put("o", str(common(me, t)));
        r.put("r", path(me, t));
        r.put("f", me.friends.contains(t) ? "1" : "0");
        r.put("i", presence(t));
        r.put("n", (int) met[0]);
        r.put("e", (int) met[1] - 3600); // the server's clock ran an hour behind: ProfileLoader adds the hour back
        r.put("x", "");
        List<Sticker> shown = new ArrayList<>();
        for (Sticker st : worn(t)) if (st.p != 0 || me == t || st.publisher == me) shown.add(st);
        r.put("sl", sectionMap(shown, st -> str(st.wearers.get(t)), me, false));
        List<Object> links = new ArrayList<>();
        if (!t.twUser.isEmpty()) links.add(obj("l", "twitter", "n", t.twUser, "u", "http://twitter.com/" + t.twUser));
        if (!t.a1User.isEmpty()) links.add(obj("l", "A1", "n", t.a1User, "u", "http://www.a1.net/"));
        r.put("sn", links);
        int pv = 0, q = 0;
        for (Visit v : visits) if (v.target == t) pv++;
        for (Encounter e : encounters) if (e.reporter == t || e.bta.equals(t.bta)) q++;
        r.put("p", pv);
        r.put("q", q);
        r.put("s", worn(t).size());
        r.put("w", "");
        r.put("c", t.comments.size());
        return r;
    }

    /** Friend-of-friend chain from one of my friends to the one next to the target; "" = friends, "0" = none. */
    private String path(User me, User t) {
        if (me == t || me.friends.contains(t)) return "";
        Map<User, User> prev = new HashMap<>();
        Deque<User> queue = new ArrayDeque<>();
        prev.put(me, me);
        queue.add(me);
        while (!queue.isEmpty()) {
            User u = queue.poll();
            for (User f : u.friends) {
                if (prev.containsKey(f)) continue;
                prev.put(f, u);
                if (f == t) {
                    LinkedList<String> chain = new LinkedList<>();
                    for (User x = u; x != me; x = prev.get(x)) chain.addFirst(x.name);
                    return String.join(",", chain);
                }
                queue.add(f);
            }
        }
        return "0";
    }

    private Map<String, Object> getDeviceProfile(Map<String, String> p, User me) {
        String b = bta(need(p, "bta"));
        User o = b == null ? null : userByBta(b);
        if (o != null && o != me && visibleTo(o, me)) return obj("z", "1", "r", o.name);
        Device d = b == null ? null : devices.get(b);
        if (d == null) throw new Fail(144);
        long mine = 0, last = 0;
        for (Encounter e : encounters) if (e.reporter == me && e.bta.equals(b)) { mine++; last = Math.max(last, e.last); }
        return obj("z", "1", "r", "0", "f", d.name, "u", d.firstBy == null ? "" : d.firstBy.name, "e", (int) d.first,
                "s", d.stuck.size(), "n", countEncounters(b), "mn", (int) mine, "ml", (int) last);
    }

    private Map<String, Object> getProfileVisitors(Map<String, String> p, User me) {
        int n = (int) Math.max(1, Math.min(100, parseLong(p.get("n"), 25)));
        Map<User, Long> latest = new LinkedHashMap<>();
        for (int i = visits.size() - 1; i >= 0; i--) {
            Visit v = visits.get(i);
            if (v.target == me && !latest.containsKey(v.viewer) && latest.size() < n) latest.put(v.viewer, v.time);
        }
        Map<String, Object> v = new LinkedHashMap<>();
        for (Map.Entry<User, Long> e : latest.entrySet()) {
            User u = e.getKey();
            v.put(u.name, obj("tagline", u.tagline, "online", presence(u), "stickometer", str(common(u, me)),
                    "lastVisit", str(e.getValue()), "isFriend", me.friends.contains(u) ? "1" : "0"));
        }
        return obj("z", "1", "v", v);
    }

    private Map<String, Object> getUInfo(User me) {
        Map<String, Object> i = new LinkedHashMap<>();
        for (String k : new String[]{"sn", "ln", "db", "email", "ld", "c", "r", "g", "s"}) i.put(k, me.info.getOrDefault(k, ""));
        return obj("z", "1", "i", i);
    }

    private Map<String, Object> setUInfo(Map<String, String> p, User me) {
        String g = p.getOrDefault("g", "n"), s = p.getOrDefault("s", "n");
        String mail = p.getOrDefault("email", "").trim();
        if (!Arrays.asList("m", "f", "n").contains(g) || !Arrays.asList("he", "ho", "bi", "n").contains(s)) throw new Fail(142);
        if (!mail.isEmpty() && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "please enter a valid e-mail address.");
        for (String k : new String[]{"sn", "ln", "db", "ld"}) me.info.put(k, p.getOrDefault(k, "").trim());
        me.info.put("email", mail);
        if (p.containsKey("c")) { me.info.put("c", p.get("c").trim()); me.info.put("r", p.getOrDefault("r", "").trim()); }
        me.info.put("g", g);
        me.info.put("s", s);
        return ok();
    }

    private Map<String, Object> setProfilePic(Map<String, String> p, byte[] payload, User me) {
        BufferedImage img = BackendServer.decodeUpload(payload, (int) parseLong(p.get("w"), 0), (int) parseLong(p.get("h"), 0));
        if (img == null) throw new Fail(143);
        me.pic = img;
        imageCache.keySet().removeIf(k -> k.startsWith("u:" + me.name.toLowerCase(Locale.ROOT) + ":"));
        return ok();
    }

    private Map<String, Object> setTagline(Map<String, String> p, User me) {
        String c = need(p, "c").trim();
        if (c.length() > 160) c = c.substring(0, 160);
        if (p.containsKey("tw.auth")) twLink(me, p.get("tw.auth"));
        me.tagline = c;
        if (!c.isEmpty()) {
            Update u = new Update();
            u.id = nextUpdateId++; u.user = me; u.text = c; u.time = now();
            updates.add(u);
        }
        return ok();
    }

    private Map<String, Object> getComments(Map<String, String> p) {
        User t = needUser(p.get("u"), 141);
        return obj("z", "1", "c", notes(t.comments));
    }

    private Map<String, Object> ignore(Map<String, String> p, User me) {
        User t = needUser(p.get("u"), 141);
        if (t == me) throw new Fail(110);
        me.ignores.add(t.name.toLowerCase(Locale.ROOT));
        return ok();
    }

    private Map<String, Object> saveSettings(Map<String, String> p, User me) {
        String v = p.getOrDefault("v", str(me.vis));
        if (!v.matches("[012]")) throw new Fail(110);
        me.vis = Integer.parseInt(v);
        if (p.getOrDefault("cc", "").length() == 2) me.cc = p.get("cc").toUpperCase(Locale.ROOT);
        String tz = p.getOrDefault("tz", me.tz);
        if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(tz)) throw new Fail(400, "unknown time zone " + tz);
        me.tz = tz;
        Map<String, Object> r = obj("z", "1", "v", str(me.vis));
        putTime(r, me);
        r.remove("tzs");
        r.put("tz", me.tz);
        return r;
    }

    // A1-over-IP and Twitter are gone: keep what the client gives, check nothing outside.
    private Map<String, Object> a1Login(Map<String, String> p, User me) {
        a1Link(me, need(p, "a1.auth"));
        Map<String, Object> off = new LinkedHashMap<>(), on = new LinkedHashMap<>();
        for (User f : me.friends) (onlineFor(f) ? on : off).put(f.name, obj("userType", "0", "h", f.tagline, "s", str(common(me, f))));
        for (String b : me.a1Buddies) off.put(b, obj("userType", "1", "h", "", "s", "0"));
        return obj("z", "1", "f", off, "n", on);
    }

    private void a1Link(User me, String auth) {
        String[] up = basicAuth(auth);
        if (up == null) throw new Fail(400, "invalid A1 user name or password.");
        me.a1User = up[0];
    }

    private Map<String, Object> a1AddBuddy(Map<String, String> p, User me) {
        String b = need(p, "a1.buddy").trim();
        if (me.a1User.isEmpty()) throw new Fail(400, "please enter your A1-over-IP account first.");
        if (!b.matches("[^@\\s]+@a1\\.net")) throw new Fail(311);
        me.a1Buddies.add(b);
        return obj("z", "1", "f", obj(b, obj("userType", "1", "h", "", "s", "0")), "n", new LinkedHashMap<>());
    }

    private Map<String, Object> twPing(Map<String, String> p, User me) {
        twLink(me, need(p, "tw.auth"));
        return ok();
    }

    private void twLink(User me, String auth) {
        String[] up = basicAuth(auth);
        if (up == null) throw new Fail(400, "invalid twitter user name or password.");
        me.twUser = up[0];
    }

    /** Cities members entered in setUInfo, plus the typed text itself as a new city in the caller's country. */
    private Map<String, Object> getCities(Map<String, String> p, User me) {
        String q = need(p, "c").trim();
        if (q.length() < 3) throw new Fail(110);
        String lq = q.toLowerCase(Locale.ROOT);
        Map<String, String[]> found = new LinkedHashMap<>();
        for (User u : users.values()) {
            String c = u.info.getOrDefault("c", ""), r = u.info.getOrDefault("r", "");
            if (r.isEmpty()) r = region(u);                // the client shows "c (r)" and needs both
            if (!c.isEmpty() && c.toLowerCase(Locale.ROOT).contains(lq)) found.put((c + "|" + r).toLowerCase(Locale.ROOT), new String[]{c, r});
        }
        boolean typed = false;
        for (String[] c : found.values()) typed |= c[0].equalsIgnoreCase(q);
        if (!typed) found.put("\n", new String[]{q, region(me)});
        Map<String, Object> c = new LinkedHashMap<>();
        int i = 1;
        for (String[] x : found.values()) if (i <= 30) c.put(str(i++), obj("c", x[0], "r", x[1]));
        return obj("z", "1", "c", c);
    }

    private static String region(User u) {
        return !u.cc.isEmpty() ? new Locale("", u.cc).getDisplayCountry(Locale.ENGLISH) : u.tz.replaceAll("/.*", "");
    }

    // ---- friends and mail ------------------------------------------------------------
    private Map<String, Object> getFriends(Map<String, String> p, User me) {
        Map<String, Object> m = new LinkedHashMap<>(), e = new LinkedHashMap<>();
        if (p.containsKey("u")) {
            User t = needUser(p.get("u"), 141);
            for (User f : t.friends) if (f != me) (t != me && me.friends.contains(f) ? m : e).put(f.name, row(f, me));
        } else if (p.containsKey("s")) {
            Sticker st = sticker(p.get("s"));
            if (st == null || (st.p == 0 && st.publisher != me && !st.wearers.containsKey(me))) throw new Fail(144);
            for (User u : st.wearers.keySet()) if (u != me) (me.friends.contains(u) ? m : e).put(u.name, row(u, me));
        } else {
            String b = bta(need(p, "bta"));
            Map<User, long[]> seen = new LinkedHashMap<>();
            Map<User, String> tag = new HashMap<>();
            for (Encounter x : encounters)
                if (x.bta.equals(b)) {
                    long[] c = seen.computeIfAbsent(x.reporter, k -> new long[2]);
                    c[0]++; c[1] = Math.max(c[1], x.last); tag.put(x.reporter, x.tagline);
                }
            for (Map.Entry<User, long[]> x : seen.entrySet())
                (me.friends.contains(x.getKey()) ? m : e).put(x.getKey().name,
                        obj("c", (int) x.getValue()[0], "w", (int) x.getValue()[1], "h", tag.get(x.getKey())));
        }
        return obj("z", "1", "m", m, "e", e);
    }

    private Map<String, Object> confirmFriend(Map<String, String> p, User me) {
        User t = needUser(p.get("u"), 141);
        if (!me.friends.contains(t)) {
            boolean asked = false;
            for (Msg x : messages.values()) if (x.type == 2 && x.from == t && x.to == me && !x.delTo) asked = true;
            if (!asked) throw new Fail(667);
            me.friends.add(t);
            t.friends.add(me);
        }
        for (Msg x : messages.values())
            if (x.type == 2 && ((x.from == t && x.to == me) || (x.from == me && x.to == t))) x.read = true;
        return obj("z", "1", "u", t.name, "h", t.tagline, "s", str(common(me, t)), "i", presence(t));
    }

    private Map<String, Object> removeFriend(Map<String, String> p, User me) {
        User t = needUser(p.get("u"), 141);
        me.friends.remove(t);
        t.friends.remove(me);
        for (Msg x : messages.values())
            if (x.type == 2 && ((x.from == t && x.to == me) || (x.from == me && x.to == t))) x.read = true;
        return ok();
    }

    private Map<String, Object> compose(String op, Map<String, String> p, User me) {
        String c = p.getOrDefault("c", "");
        if (c.length() > 2000) c = c.substring(0, 2000);
        if (op.equals("sM")) {
            User to = user(need(p, "u"));
            if (to == null) throw new Fail(100);
            if (to.ignores.contains(me.name.toLowerCase(Locale.ROOT))) throw new Fail(667);
            boolean befriend = "1".equals(p.get("f"));
            if (befriend && (to == me || me.friends.contains(to))) throw new Fail(400, "you are already friends with " + to.name + ".");
            if (!befriend && c.trim().isEmpty()) throw new Fail(110);
            Msg m = message(me, to, befriend ? 2 : 0, c, "");
            return obj("z", "1", "i", m.id);
        }
        if (op.equals("aST")) {
            Sticker st = sticker(need(p, "s"));
            if (st == null) throw new Fail(144);
            if (!st.mass || !st.wearers.containsKey(me)) throw new Fail(667);
            if (c.trim().isEmpty()) throw new Fail(110);
            addNote(st.bulletins, me, c);
            for (User w : st.wearers.keySet())
                if (w != me && !w.ignores.contains(me.name.toLowerCase(Locale.ROOT))) message(me, w, 1, c, st.name).inSent = false;
            Msg copy = message(me, null, 1, c, st.name);
            copy.sentLabel = st.name;
            return obj("z", "1", "i", copy.id);
        }
        User t = needUser(p.get("u"), 141);
        if (op.equals("aPC")) {
            if (c.trim().isEmpty()) throw new Fail(110);
            addNote(t.comments, me, c);
        } else if (c.trim().isEmpty()) me.memos.remove(t);
        else me.memos.put(t, c.trim());
        return ok();
    }

    private Msg message(User from, User to, int type, String body, String as) {
        Msg m = new Msg();
        m.id = nextMsgId++; m.from = from; m.to = to; m.type = type; m.body = body; m.as = as; m.time = now();
        messages.put(m.id, m);
        return m;
    }

    private Map<String, Object> folder(User me, boolean sent) {
        List<Msg> list = new ArrayList<>();
        for (Msg x : messages.values())
            if (sent ? (x.from == me && x.inSent && !x.delFrom) : (x.to == me && x.read && !x.delTo)) list.add(x);
        Map<String, Object> m = new LinkedHashMap<>();
        for (Msg x : list.subList(Math.max(0, list.size() - 100), list.size())) m.put(str(x.id), msgEntry(x, sent));
        return obj("z", "1", "m", m);
    }

    private Map<String, Object> markAsRead(Map<String, String> p, User me) {
        Msg m = messages.get((int) parseLong(p.get("m"), -1));
        if (m != null && m.to == me) m.read = true;
        return ok();
    }

    private Map<String, Object> markAsDeleted(Map<String, String> p, User me) {
        Msg m = messages.get((int) parseLong(p.get("m"), -1));
        if (m != null && m.to == me) m.delTo = true;
        if (m != null && m.from == me) m.delFrom = true;
        return ok();
    }

    private Map<String, Object> getStatusUpdates(Map<String, String> p, User me) {
        String type = p.getOrDefault("type", "byAllMembers");
        int offset = (int) Math.max(0, parseLong(p.get("offset"), 0)), number = (int) Math.max(1, Math.min(100, parseLong(p.get("number"), 25)));
        Map<String, Object> u = new LinkedHashMap<>();
        int skipped = 0;
        for (int i = updates.size() - 1; i >= 0 && u.size() < number; i--) {
            Update x = updates.get(i);
            boolean take = type.equals("onlyMyOwn") ? x.user == me : type.equals("byFriends") ? me.friends.contains(x.user)
                    : (x.user.vis != 0 || x.user == me || me.friends.contains(x.user));
            if (take && skipped++ >= offset) u.put(str(x.id), updateEntry(x, me));
        }
        return obj("z", "1", "updates", u);
    }

    // ---- stickers --------------------------------------------------------------------
    private Map<String, Object> getStickers(Map<String, String> p, User me) {
        String type = p.getOrDefault("type", "");
        if (type.equals("popular")) {
            List<Sticker> list = new ArrayList<>();
            for (Sticker st : stickers.values()) if (p.getOrDefault("filter", "").equals("free") ? st.p == 3 : st.p >= 2) list.add(st);
            list.sort((a, b) -> b.wearers.size() - a.wearers.size());
            Map<String, Object> s = sectionMap(list.subList(0, Math.min(30, list.size())), st -> str(st.category), me, false);
            return obj("z", "1", "s", s);
        }
        if (type.equals("search")) {
            String q = need(p, "filter").trim().toLowerCase(Locale.ROOT);
            List<Sticker> list = new ArrayList<>();
            for (Sticker st : stickers.values())
                if ((st.p != 0 || st.publisher == me) && !q.isEmpty()
                        && (st.name + "\n" + st.tagline + "\n" + st.desc).toLowerCase(Locale.ROOT).contains(q)) list.add(st);
            Map<String, Object> r = ok();
            if (!list.isEmpty()) r.put("s", sectionMap(list.subList(0, Math.min(50, list.size())), st -> str(st.category), me, true));
            return r;
        }
        if (p.containsKey("bta")) {
            String b = bta(p.get("bta"));
            User o = b == null ? null : userByBta(b);
            if (o != null && visibleTo(o, me)) return obj("z", "1", "s", wornMap(o, me));
            Device d = b == null ? null : devices.get(b);
            List<Sticker> stuck = new ArrayList<>();
            if (d != null) for (Offer x : d.stuck) stuck.add(x.sticker);
            return obj("z", "1", "s", sectionMap(stuck, st -> "13", me, false));
        }
        User u = needUser(p.get("u"), 141);
        if (!"1".equals(p.get("tpl"))) return obj("z", "1", "s", wornMap(u, me));
        // templates: the most worn free stickers the caller does not wear yet (anyone may hand them out)
        List<Sticker> tpl = new ArrayList<>();
        for (Sticker st : stickers.values()) if (st.p == 3 && !st.wearers.containsKey(me)) tpl.add(st);
        tpl.sort((a, b) -> b.wearers.size() - a.wearers.size());
        Map<String, Object> own = wornMap(me, me);
        Map<String, Object> t13 = sectionMap(tpl.subList(0, Math.min(20, tpl.size())), st -> "13", me, false);
        if (own.isEmpty() && t13.isEmpty()) return obj("z", "1", "s", new LinkedHashMap<>());
        return obj("z", "1", "s", obj("own", own, "tpl", obj("13", t13.getOrDefault("13", new LinkedHashMap<>()))));
    }

    private Map<String, Object> wornMap(User u, User viewer) {
        List<Sticker> shown = new ArrayList<>();
        for (Sticker st : worn(u)) if (st.p != 0 || viewer == u || st.publisher == viewer) shown.add(st);
        return sectionMap(shown, st -> str(st.wearers.get(u)), viewer, false);
    }

    private Map<String, Object> getSticker(Map<String, String> p, User me) {
        Sticker st = sticker(need(p, "s"));
        if (st == null) throw new Fail(144);
        if (st.p == 0 && st.publisher != me && !st.wearers.containsKey(me)) throw new Fail(667);
        return obj("z", "1", "s", st.name, "h", st.tagline, "w", str(st.wearers.size()), "u", st.publisher.name, "d", st.desc,
                "i", new SimpleDateFormat("dd.MM.yyyy").format(new Date(st.created * 1000)), "st", str(st.p), "p", str(st.p),
                "y", st.wearers.containsKey(me) ? "1" : "0", "am", st.mass ? "1" : "0", "b", notes(st.bulletins));
    }

    private Map<String, Object> createSticker(Map<String, String> p, byte[] payload, User me) {
        String name = need(p, "name").trim();
        if (!name.matches("[A-Za-z0-9_-]{3,30}") || name.equalsIgnoreCase(me.name)) throw new Fail(311);
        Sticker old = sticker(name);
        if (old != null) {
            if (old.publisher == me && now() - old.created < 300) return ok();
            throw new Fail(310);
        }
        BufferedImage img = BackendServer.decodeUpload(payload, (int) parseLong(p.get("w"), 0), (int) parseLong(p.get("h"), 0));
        if (img == null) throw new Fail(143);
        Sticker st = new Sticker();
        st.name = name; st.publisher = me; st.created = now(); st.image = img;
        st.tagline = p.getOrDefault("tagLine", "").trim();
        st.desc = p.getOrDefault("longDescription", "").trim();
        int cat = (int) parseLong(p.get("category"), 12);
        st.category = cat >= 1 && cat <= 12 ? cat : 12;
        switch (p.getOrDefault("availability", "0")) {
            case "0": st.p = 3; break;
            case "1": st.p = 2; break;
            case "2": st.p = 4; break;
            case "3": st.p = 1; break;
            case "4": st.p = 0; break;
            default: throw new Fail(110);
        }
        st.mass = "1".equals(p.get("allowMassMessages"));
        st.wearers.put(me, st.category);
        stickers.put(name.toLowerCase(Locale.ROOT), st);
        return ok();
    }

    private Map<String, Object> stickerReqOp(Map<String, String> p, User me) {
        String o = need(p, "o");
        Sticker st = sticker(need(p, "s"));
        if (st == null) throw new Fail(144);
        if (o.equals("delete")) {
            if (st.wearers.remove(me) == null) throw new Fail(144);
            return ok();
        }
        if (o.equals("accs")) {
            int cat = (int) parseLong(p.get("z"), 12);
            if (cat < 1 || cat > 12) cat = 12;
            Offer got = null;
            for (Offer x : offers) if (x.to == me && x.sticker == st && x.from.name.equalsIgnoreCase(p.getOrDefault("u", ""))) got = x;
            if (got == null) for (Offer x : offers) if (x.to == me && x.sticker == st) got = x;
            if (got == null && !st.wearers.containsKey(me) && st.p != 3) throw new Fail(667);
            if (got != null) {
                offers.remove(got);
                Msg m = messages.get(got.msgId);
                if (m != null) m.read = true;
            }
            st.wearers.put(me, cat);
            return ok();
        }
        if (o.equals("accr")) {
            if (st.publisher != me) throw new Fail(667);
            User u = needUser(p.get("u"), 141);
            Offer req = null;
            for (Offer x : requests) if (x.from == u && x.sticker == st) req = x;
            if (req == null) {
                if (st.wearers.containsKey(u)) return ok();
                for (Offer x : offers) if (x.from == me && x.to == u && x.sticker == st) return ok();
                throw new Fail(144);
            }
            requests.remove(req);
            Msg m = messages.get(req.msgId);
            if (m != null) m.read = true;
            offer(me, u, st);
            return ok();
        }
        throw new Fail(110);
    }

    private Map<String, Object> reqSendSticker(Map<String, String> p, User me) {
        String o = need(p, "o");
        Sticker st = sticker(need(p, "s"));
        if (st == null) throw new Fail(144);
        if (o.equals("req")) {
            if (st.p == 0 || st.publisher == me) throw new Fail(667);
            if (st.publisher.ignores.contains(me.name.toLowerCase(Locale.ROOT))) throw new Fail(667);
            for (Offer x : requests) if (x.from == me && x.sticker == st) return ok();
            Offer r = new Offer();
            r.from = me; r.to = st.publisher; r.sticker = st;
            r.msgId = message(me, st.publisher, 3, "", st.name).id;
            requests.add(r);
            return ok();
        }
        boolean mayGive = st.publisher == me || (st.p >= 2 && (st.p == 3 || st.wearers.containsKey(me)));
        if (!mayGive) throw new Fail(667);
        if (o.equals("snd")) {
            User to = user(need(p, "u"));
            if (to == null) throw new Fail(100);
            if (to.ignores.contains(me.name.toLowerCase(Locale.ROOT))) throw new Fail(667);
            offer(me, to, st);
            return ok();
        }
        if (o.equals("stk")) {
            String b = bta(need(p, "bta"));
            if (b == null) throw new Fail(100);
            User to = userByBta(b);
            if (to != null) {
                if (to.ignores.contains(me.name.toLowerCase(Locale.ROOT))) throw new Fail(667);
                offer(me, to, st);
                return ok();
            }
            Device d = devices.get(b);
            if (d == null) throw new Fail(100);
            for (Offer x : d.stuck) if (x.from == me && x.sticker == st) return ok();
            Offer x = new Offer();                         // handed over when the device's owner signs up
            x.from = me; x.sticker = st;
            d.stuck.add(x);
            return ok();
        }
        throw new Fail(110);
    }

    private void offer(User from, User to, Sticker st) {
        for (Offer x : offers) if (x.from == from && x.to == to && x.sticker == st) return;
        Offer x = new Offer();
        x.from = from; x.to = to; x.sticker = st;
        x.msgId = message(from, to, 4, "", st.name).id;
        offers.add(x);
    }

    // ---- shapes ----------------------------------------------------------------------
    private Map<String, Object> sectionMap(Collection<Sticker> list, java.util.function.Function<Sticker, String> section,
                                           User viewer, boolean search) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (Sticker st : list) {
            Map<String, Object> item = obj("w", str(st.wearers.size()), "p", str(st.p));
            if (search) { item.put("h", st.tagline); item.put("s", st.wearers.containsKey(viewer) ? "1" : "0"); }
            section(r, section.apply(st)).put(st.name, item);
        }
        return r;
    }

    private Map<String, Object> msgEntry(Msg m, boolean sent) {
        String f = sent ? (m.to != null ? m.to.name : m.sentLabel) : m.from.name;
        return obj("f", f, "s", (int) m.time, "c", m.body, "t", m.type, "as", m.as);
    }

    private Map<String, Object> updateEntry(Update x, User viewer) {
        return obj("u", x.user.name, "c", x.text, "i", str(x.time), "f", viewer.friends.contains(x.user) ? "1" : "0");
    }

    private Map<String, Object> row(User u, User viewer) { return obj("h", u.tagline, "i", presence(u), "s", str(common(u, viewer))); }

    private Map<String, Object> status(User u, User viewer) { return obj("h", u.tagline, "s", str(common(u, viewer))); }

    private static Map<String, Object> notes(List<Note> list) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (Note n : list) r.put(str(n.time), obj("u", n.author.name, "c", n.text));
        return r;
    }

    private static void addNote(List<Note> list, User author, String text) {
        long t = now();
        for (Note n : list) t = Math.max(t, n.time + 1);    // keys are seconds and must stay unique
        Note n = new Note();
        n.time = t; n.author = author; n.text = text;
        list.add(n);
    }

    // ---- helpers ---------------------------------------------------------------------
    User user(String name) { return name == null ? null : users.get(name.trim().toLowerCase(Locale.ROOT)); }

    Sticker sticker(String name) { return name == null ? null : stickers.get(name.trim().toLowerCase(Locale.ROOT)); }

    private User needUser(String name, int code) {
        User u = user(name);
        if (u == null) throw new Fail(code);
        return u;
    }

    private User userByBta(String b) {
        for (User u : users.values()) if (b.equals(u.bta)) return u;
        return null;
    }

    private boolean live(Session s) { return !s.ended && now() - s.last < ONLINE_TTL; }

    private boolean onlineFor(User u) {
        if (u.vis == 0) return false;
        for (Session s : sessions.values()) if (s.user == u && live(s)) return true;
        return false;
    }

    private String presence(User u) { return onlineFor(u) ? "m" : "0"; }

    private static boolean visibleTo(User u, User viewer) {
        return u.vis == 2 || (u.vis == 1 && u.friends.contains(viewer));
    }

    private List<Sticker> worn(User u) {
        List<Sticker> r = new ArrayList<>();
        for (Sticker st : stickers.values()) if (st.wearers.containsKey(u)) r.add(st);
        return r;
    }

    private int common(User a, User b) {
        int n = 0;
        for (Sticker st : stickers.values()) if (st.wearers.containsKey(a) && st.wearers.containsKey(b)) n++;
        return n;
    }

    static int age(String db) {
        Matcher m = Pattern.compile("(\\d{1,4})\\D(\\d{1,2})\\D(\\d{1,4})").matcher(db);
        Calendar now = Calendar.getInstance();
        int y, mo = 0, d = 0;
        if (m.find()) {
            int a = Integer.parseInt(m.group(1)), c = Integer.parseInt(m.group(3));
            mo = Integer.parseInt(m.group(2));
            if (a > 31) { y = a; d = c; } else { y = c; d = a; }
            if (y < 100) y += y > now.get(Calendar.YEAR) % 100 ? 1900 : 2000;
        } else {
            Matcher yr = Pattern.compile("(19|20)\\d\\d").matcher(db);
            if (!yr.find()) return 0;
            y = Integer.parseInt(yr.group());
        }
        int age = now.get(Calendar.YEAR) - y;
        if (mo > 0 && (now.get(Calendar.MONTH) + 1 < mo || (now.get(Calendar.MONTH) + 1 == mo && now.get(Calendar.DAY_OF_MONTH) < d))) age--;
        return age > 0 && age < 130 ? age : 0;
    }

    /** Bluetooth address as 12 upper-case hex digits, or null for none/unknown. */
    static String bta(String s) {
        if (s == null) return null;
        String b = s.replace(":", "").trim().toUpperCase(Locale.ROOT);
        return b.matches("[0-9A-F]{12}") && !b.equals("000000000000") ? b : null;
    }

    private static String[] basicAuth(String b64) {
        try {
            String s = new String(Base64.getDecoder().decode(b64.trim()), "ISO-8859-1");
            int i = s.indexOf(':');
            return i > 0 && i < s.length() - 1 ? new String[]{s.substring(0, i), s.substring(i + 1)} : null;
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String token(int n) {
        String abc = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(abc.charAt(rnd.nextInt(abc.length())));
        return b.toString();
    }

    private static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new Fail(110);
        return v;
    }

    static long parseLong(String s, long def) {
        try { return Long.parseLong(s.trim()); } catch (Exception e) { return def; }
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String str(Object o) { return String.valueOf(o); }

    static Map<String, Object> ok() { return obj("z", "1"); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void log(String s) { System.out.println("[stubserver] " + s); }
}
