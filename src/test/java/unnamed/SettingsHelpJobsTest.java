/*
 * Drives one emulated MIDlet through its settings, linked accounts, failing keepAlives, help
 * screens, friend pictures and ad banners, and ends by leaving through the plug-in offer. JUnit
 * runs the tests in name order, and each one starts from the screens, prefs and server state the
 * one before it left, so none of them can run alone. The class rule sets the locale and the
 * private folder before any class-level setup, and it records every emulator message in requested,
 * where later tests look for the URLs the MIDlet hands to the device. The helpers reach private
 * fields by reflection and poll with await. reloaded builds a fresh CredentialStore, which shows
 * what was actually written to storage rather than what is held in memory.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.game.CredentialStore;
import com.game.TimeFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.BackendServer;

/** Settings, twitter, A1, helper plug-in, help, pictures and the ad banner; one MIDlet, in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsHelpJobsTest extends MidletHarness {

	/** URLs the MIDlet handed to the device (MicroEmulator's answer to platformRequest). */
	static final Vector<String> requested = new Vector<String>();

	/** A German phone (the ad banner) whose private folder is a Symbian MIDlet's (the helper plug-in). */
	@ClassRule
	public static final ExternalResource phone = new ExternalResource() {
		// Runs once for the whole class, so both system properties and the listener are already in
		// place before the first test touches the MIDlet.
		protected void before() {
			System.setProperty("microedition.locale", "de-DE");
			System.setProperty("fileconn.dir.private", "file:///C:/private/102033e6/midlets/[meetpoint]/");
			// Every message the emulator shows is added, not only URL requests; tests search for
			// the exact "MIDlet requests that the device handle..." text, so other entries do no
			// harm. requested is a Vector, so adds from emulator threads and reads from the test
			// thread are synchronized call by call.
			Message.addListener(new MessageListener() {
				public void showMessage(int level, String title, String text, Throwable t) {
					requested.add(text);
				}
			});
		}
	};

	/**
	 * Token returned by signUpOther for olaf; later tests use it over the wire to look at sandra
	 * as another member sees her.
	 */
	static String olaf;

	/**
	 * The screen must implement FieldListener, or the cast throws; the item is looked up by its
	 * private field name.
	 */
	private static void select(ScreenContainer s, String item) throws Exception {
		((FieldListener) s).onFieldSelected((UiItem) field(s, item));
	}

	/** Waits until this screen is shown and no request keeps the MIDlet busy. */
	private static ScreenContainer idle(Class screen) throws Exception {
		// The busy check comes first, so a screen that is already current while a request still
		// runs is not handed back too early.
		await("no busy screen", new Condition() {
			public boolean holds() {
				return !app.navigator.canvas.busy;
			}
		});
		return awaitScreen(screen);
	}

	/**
	 * showTab(1) brings the hub back from wherever the previous step left the MIDlet, so hubItem
	 * can be selected from any starting screen.
	 */
	private static ScreenContainer open(String hubItem, Class screen) throws Exception {
		app.navigator.showTab(1);
		select(awaitScreen(HubScreen.class), hubItem);
		return awaitScreen(screen);
	}

	/** Waits for the info message and returns its text. */
	private static String info() throws Exception {
		// The busy screen must be gone as well, so a request still running behind the message has
		// finished before the caller presses on.
		await("an info message", new Condition() {
			public boolean holds() throws Exception {
				return infoShown() && !app.navigator.canvas.busy;
			}
		});
		return ((WelcomeScreen) field(app.navigator.canvas, "infoPanel")).body;
	}

	/**
	 * If no row matches the label, nothing is selected and SELECT_COMMAND acts on the row already
	 * selected. If several rows match, the last one wins, because the loop does not stop at the
	 * first match.
	 */
	private static void pick(final Class type, String label) throws Exception {
		await(type.getName(), new Condition() {
			public boolean holds() {
				return type.isInstance(app.navigator.getCurrent());
			}
		});
		List l = (List) app.navigator.getCurrent();
		for (int i = 0; i < l.size(); i++) {
			if (l.getString(i).equals(label)) {
				l.setSelectedIndex(i, true);
			}
		}
		((CommandListener) l).commandAction(List.SELECT_COMMAND, l);
	}

	private static String label(ScreenContainer s, String item) throws Exception {
		return (String) field(field(s, item), "label");
	}

	/**
	 * True only if that very item object is among the screen's children, so an item that exists
	 * but was never added counts as hidden.
	 */
	private static boolean shown(ScreenContainer s, String item) throws Exception {
		return Arrays.asList(s.children).contains(field(s, item));
	}

	/** The prefs as a restarted MIDlet reads them back from its record store, once no save of them runs. */
	private static CredentialStore reloaded() throws Exception {
		// The no-arg constructor is private, so it is opened by reflection. Each call builds a new
		// store that reads back whatever has been saved so far.
		Constructor<CredentialStore> c = CredentialStore.class.getDeclaredConstructor();
		c.setAccessible(true);
		// Holding the app.prefs monitor makes the constructor wait for any other code that holds
		// that same monitor.
		synchronized (app.prefs) {
			return c.newInstance();
		}
	}

	private static String profileLinks() throws Exception {
		// String.valueOf turns a missing "sn" entry into "null", so the later contains checks fail
		// instead of throwing.
		return String.valueOf(wire("?op=getProfile&t=" + olaf + "&u=sandra&").get("sn"));
	}

	@Test
	public void a_loginOffersThePluginAndTakesTheConnectionType() throws Exception {
		signUpOther("sandra", "secret1", PHONE);
		olaf = signUpOther("olaf", "secret2", "0B1000000099");
		awaitDialog(8);
		press(-7);
		// The plug-in offer (dialog 118) is refused with the left soft key, which stores hai as
		// "0"; j_ accepts the same offer later and expects "1".
		assertTrue(awaitDialog(118).message.startsWith("to help you discover more people"));
		press(-6);
		assertEquals("0", app.prefs.get("hai"));
		awaitDialog(7878);
		press(-7);
		select(awaitScreen(LoginScreen.class), "settingsCommand");
		((TextList) field(awaitScreen(SettingsScreen.class), "modeList")).setSelected(1);
		press(-7);
		LoginScreen login = (LoginScreen) awaitScreen(LoginScreen.class);
		// Credentials are typed only after the network manager reports connection type 1, so the
		// login goes over the socket.
		await("the socket", new Condition() {
			public boolean holds() {
				return app.networkManager.getConnectionType() == 1;
			}
		});
		((TextInputItem) field(login, "usernameField")).setValue("sandra");
		((TextInputItem) field(login, "passwordField")).setValue("secret1");
		press(-7);
		idle(HubScreen.class);
		// A freshly read store shows that the connection type was persisted, not only set in
		// memory.
		assertEquals("1", reloaded().get("conType"));
		assertEquals(1, NetworkClient.getSocketOpenCount());
		// the connection is reset (the server's side drops it at once): the next request gets through all the same
		for (Object c : ((java.util.Set) field(server, "clients")).toArray()) {
			((java.net.Socket) c).setSoLinger(true, 0);
			((java.net.Socket) c).close();
		}
		// The server-side sockets were closed with linger 0, which resets them; this request must
		// still get an answer from the hub.
		open("weekItem", WeekWinnerScreen.class);
		assertEquals(1, NetworkClient.getSocketOpenCount());
	}

	@Test
	public void b_settingsAreSentKeptAndHeededOnTheNextMessage() throws Exception {
		// Baseline: before the settings change, olaf's search for sandra has results.
		assertTrue(wire("?op=getPeople&t=" + olaf + "&s=sandra&").containsKey("r"));
		SettingsWindow settings = (SettingsWindow) open("settingsItem", SettingsWindow.class);
		((TextList) field(settings, "discoverChoice")).setSelected(2);
		((UiItem) field(settings, "newMessagesItem")).notifyChanged();
		((UiItem) field(settings, "wipeEffectItem")).notifyChanged();
		((TextList) field(settings, "volumeChoice")).setSelected(1);
		((TextList) field(settings, "connectionChoice")).setSelected(2);
		// The country is chosen in two lcdui lists, region first and then country; the time zone
		// saved below follows from the country.
		select(settings, "countryItem");
		pick(RegionPicker.class, "asia");
		pick(CountryListScreen.class, "japan");
		awaitScreen(SettingsWindow.class);
		assertTrue(((ListRow) field(settings, "countryItem")).title.startsWith("japan / "));
		// Leaving the window with -6 triggers the save. The condition below waits for two values
		// in storage, because reading them back too soon could show the old ones.
		press(-6);
		idle(HubScreen.class);
		await("the saved settings", new Condition() {
			public boolean holds() throws Exception {
				CredentialStore p = reloaded();
				return p.get("vol").equals("1") && p.get("notifyNewMessages").equals("0");
			}
		});
		CredentialStore p = reloaded();
		assertEquals(2, app.networkManager.getConnectionType());
		assertEquals("0", p.get("vs"));
		assertEquals("Asia/Tokyo", p.get("tz"));
		assertEquals("0", p.get("notifyStickerClose"));
		// The offset is a private static, read by reflection. Asia/Tokyo has no daylight saving,
		// so the expected value is 9 × 3600 × 1000 = 32,400,000 ms.
		java.lang.reflect.Field offset = TimeFormat.class.getDeclaredField("offset");
		offset.setAccessible(true);
		assertEquals(9 * 3600 * 1000L, offset.getLong(null));
		// With discoverChoice at index 2 (saved as vs "0"), olaf's search no longer returns
		// sandra.
		assertFalse(wire("?op=getPeople&t=" + olaf + "&s=sandra&").containsKey("r"));
		wire("?op=sM&t=" + olaf + "&u=sandra&c=hello&");
		// Interrupting the update worker makes it poll now, so olaf's message shows up as dialog 5
		// without waiting for the next cycle.
		app.updateWorker.interrupt();
		awaitDialog(5);
		// With volumeChoice at index 1, no notification thread of that name may be running when
		// the message arrives.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertFalse(t.getName().equals("AppCtrl.playAudioNotification()") && t.isAlive());
		}
		press(-6);
	}

	@Test
	public void c_twitterIsLinkedAndStatusChangesCarryIt() throws Exception {
		ScreenContainer tw = open("settingsItem", SettingsWindow.class);
		select(tw, "twitterItem");
		tw = awaitScreen(TwitterSettingsScreen.class);
		((TextInputItem) field(tw, "usernameField")).setValue("tweety");
		((TextInputItem) field(tw, "passwordField")).setValue("birdie1");
		press(-7);
		// info() waits until the busy screen is gone, so the twitter check has finished by the
		// time the text is compared.
		assertEquals("that worked! your status changes will now be twittered too.", info());
		press(-7);
		awaitScreen(SettingsWindow.class);
		assertEquals("1", app.prefs.get("tv"));
		assertTrue(profileLinks().contains("n=tweety"));
		app.navigator.showTab(1);
		select(awaitScreen(HubScreen.class), "whatDoingItem");
		await("the status form", new Condition() {
			public boolean holds() {
				return app.navigator.getCurrent() instanceof StatusEditForm;
			}
		});
		StatusEditForm status = (StatusEditForm) app.navigator.getCurrent();
		((javax.microedition.lcdui.TextField) field(status, "input")).setString("flying");
		((javax.microedition.lcdui.ChoiceGroup) field(status, "twitter")).setSelectedIndex(0, true);
		status.commandAction((javax.microedition.lcdui.Command) field(status, "acceptCommand"), status);
		idle(HubScreen.class);
		// The status request sends the twitter credentials in the tw.auth body field as base64 of
		// "name:password", the same form HTTP basic credentials use.
		assertEquals(TextUtil.base64Encode("tweety:birdie1".getBytes()), app.currentTask.requestBody.getString("tw.auth"));
		assertEquals("flying", wire("?op=getProfile&t=" + olaf + "&u=sandra&").getString("h"));
		// An empty user name makes the link fail. The failure text must appear and tv must drop
		// back to "0".
		select(open("settingsItem", SettingsWindow.class), "twitterItem");
		((TextInputItem) field(awaitScreen(TwitterSettingsScreen.class), "usernameField")).setValue("");
		press(-7);
		assertEquals("oh no! that didn't work (invalid twitter user name or password.)", info());
		press(-7);
		assertEquals("0", app.prefs.get("tv"));
	}

	@Test
	public void d_a1AccountAndBuddyReachTheFriendList() throws Exception {
		ScreenContainer s = open("settingsItem", SettingsWindow.class);
		assertTrue(shown(s, "a1Item"));
		select(s, "a1Item");
		s = awaitScreen(A1SettingsForm.class);
		((TextInputItem) field(s, "usernameField")).setValue("alex");
		((TextInputItem) field(s, "passwordField")).setValue("a1pass");
		press(-7);
		// Only the first words of the reply are checked; under the de-DE locale this success text
		// comes back in German.
		assertTrue(info().startsWith("das hat geklappt!"));
		press(-7);
		assertEquals("1", app.prefs.get("av"));
		assertTrue(profileLinks().contains("n=alex"));
		s = open("searchItem", MainMenu.class);
		assertTrue(shown(s, "addBuddyItem"));
		select(s, "addBuddyItem");
		s = awaitScreen(AddBuddyForm.class);
		((TextInputItem) field(s, "nameField")).setValue("anna");
		press(-7);
		assertEquals("der kontakt wurde hinzugef\u00fcgt.", info());
		press(-7);
		// The buddy typed as "anna" is stored with the @a1.net suffix in the offline friend list.
		assertTrue(app.state.contacts.offlineList.contains("anna@a1.net"));
	}

	/** keepAlives the server turns away (503), answers with a page of its own, cuts short or sends with no message table. */
	@Test
	public void e_keepAlivesThatFailOrCarryNoMessages() throws Exception {
		// The replies are used in order, one per keepAlive: null gives a 503 with no body, then an
		// HTML page, then a body shorter than its announced length, then a well-formed reply with
		// no "m" table but with an "h" value.
		final String[] replies = { null, "<html>down for maintenance</html>", "1|40|{\"z\":\"1\",\"m\":{}", "1|28|{\"z\":\"1\",\"h\":\"on the beach\"}" };
		final HttpServer http = (HttpServer) field(server, "http");
		final int[] served = { 0 };
		// The backend's own handler is swapped out, so every request, not only keepAlives, goes
		// through this scripted one until it is put back below.
		http.removeContext("/");
		http.createContext("/", x -> {
			byte[] request = new byte[2048];
			// Reads at most 2048 bytes. The loop ends at end of stream or once the buffer is full,
			// because a read with zero room returns 0.
			for (int n = 0, r; (r = x.getRequestBody().read(request, n, request.length - n)) > 0; n += r) {
			}
			// Only keepAlives get a scripted reply, and only while replies remain; any other
			// request, and any keepAlive after the fourth, gets a 503.
			boolean keepAlive = new String(request, "ISO-8859-1").contains("op=keepAlive") && served[0] < replies.length;
			String reply = keepAlive ? replies[served[0]++] : null;
			// A length of -1 tells HttpServer that the response has no body.
			x.sendResponseHeaders(reply == null ? 503 : 200, reply == null ? -1 : reply.length());
			if (reply != null) {
				x.getResponseBody().write(reply.getBytes("ISO-8859-1"));
			}
			x.close();
		});
		for (int i = 1; i <= replies.length; i++) {
			final int n = i;
			// Each round forces one keepAlive, then waits until that reply has been served and the
			// worker is idle again. The next reply is therefore never consumed before the worker
			// has dealt with the one before it.
			app.updateWorker.interrupt();
			await("keepAlive " + n, () -> served[0] >= n && ((Boolean) field(app.updateWorker, "idle")).booleanValue());
		}
		// Puts the backend's private http(HttpExchange) method back as the handler. Reflective
		// exceptions are wrapped in IOException because that is the only checked exception a
		// handler may throw.
		final Method serve = BackendServer.class.getDeclaredMethod("http", HttpExchange.class);
		serve.setAccessible(true);
		http.removeContext("/");
		http.createContext("/", x -> {
			try {
				serve.invoke(server, x);
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
		});
		// The tagline comes from the fourth reply's "h" value, so the failed replies before it did
		// not stop later keepAlives from being read.
		assertEquals("on the beach", app.state.tagline);
		// Every failing reply must still have closed its connection; the count is polled because
		// closing may finish after the worker goes idle.
		await("no http connection left open", () -> NetworkClient.getHttpOpenCount() == 0);
	}

	@Test
	public void f_helpAboutAndSystemInformation() throws Exception {
		ScreenContainer help = open("helpItem", HelpScreen.class);
		select(help, "helpItem");
		InputStream in = getClass().getResourceAsStream("/help_en");
		byte[] text = new byte[in.available()];
		in.read(text);
		// The help text on screen must be exactly the UTF-8 contents of the bundled help_en
		// resource.
		assertEquals(new String(text, "UTF-8"), label(awaitScreen(HelpTextScreen.class), "helpText"));
		press(-6);
		select(awaitScreen(HelpScreen.class), "aboutItem");
		String about = label(awaitScreen(AboutScreen.class), "infoText");
		assertTrue(about, about.startsWith("nearmeet 1.0 (generic) english beta\n"));
		assertTrue(about.contains("http://www.nearmeet.example\nsupport@nearmeet.example\n"));
		// Usage is shown in kilobytes, rounded down and then raised by one; for example, 5,000
		// bytes gives 5000 / 1024 + 1 = 5 kb.
		assertTrue(about.contains("data usage (this session): " + (app.networkManager.getBytesTransferred() / 1024 + 1) + " kb"));
		press(-6);
		select(awaitScreen(HelpScreen.class), "systemInfoItem");
		String sys = label(awaitScreen(SystemInfoScreen.class), "info");
		assertTrue(sys, sys.startsWith("connection type: http\n")); // as chosen in the settings (b_)
		// The open counts reflect earlier tests: no HTTP connection left open (e_) and the one
		// socket opened at login (a_).
		assertTrue(sys.contains("http-URL (open: 0x): http://mapi.meetapp.example:80"));
		assertTrue(sys.contains("socket-URL (open: 1x): socket://mapi.meetapp.example:4442"));
		assertTrue(sys.contains("microedition.platform: SonyEricssonC905/R1FA"));
		press(-6);
		awaitScreen(HelpScreen.class);
	}

	@Test
	public void g_avatarsComeFromTheServerUnlessDataIsSaved() throws Exception {
		// Tab 5 is the friend list; anna's picture must arrive from the server and replace the
		// placeholder icon.
		app.navigator.showTab(5);
		awaitScreen(MyFriendsScreen.class);
		await("anna's picture", new Condition() {
			public boolean holds() {
				Object pic = ((UserData) app.state.contacts.contactsByName.get("anna@a1.net")).picture;
				return pic != null && pic != ObjectList.icon;
			}
		});
		SettingsWindow settings = (SettingsWindow) open("settingsItem", SettingsWindow.class);
		((TextList) field(settings, "bandwidthChoice")).setSelected(1);
		press(-6);
		idle(HubScreen.class);
		await("data saving", new Condition() {
			public boolean holds() throws Exception {
				return reloaded().get("data").equals("1");
			}
		});
		select(open("searchItem", MainMenu.class), "addBuddyItem");
		((TextInputItem) field(awaitScreen(AddBuddyForm.class), "nameField")).setValue("ben");
		press(-7);
		info();
		press(-7);
		app.navigator.showTab(5);
		// Waiting for pictureRequested proves ben's row asked for a picture; the sleep then gives
		// any download time to land before the placeholder is checked.
		await("ben's row", new Condition() {
			public boolean holds() {
				return ((UserData) app.state.contacts.contactsByName.get("ben@a1.net")).pictureRequested;
			}
		});
		Thread.sleep(1500);
		assertSame(ObjectList.icon, ((UserData) app.state.contacts.contactsByName.get("ben@a1.net")).picture);
	}

	@Test
	public void h_adBannerShowsAndItsLinkGoesToTheDevice() throws Exception {
		app.navigator.showTab(1);
		awaitScreen(HubScreen.class);
		final MainCanvas canvas = app.navigator.canvas;
		await("the banner", new Condition() {
			public boolean holds() throws Exception {
				ImageTask ad = (ImageTask) field(canvas, "adBanner");
				return ad != null && ad.image != null;
			}
		});
		ImageTask ad = (ImageTask) field(canvas, "adBanner");
		// The banner image is scaled to the canvas's band height.
		assertEquals(canvas.getBandHeight(), ad.image.getHeight());
		assertEquals("http://adserver-live.yoc.mobi/click", ad.getLink());
		// Key -1 moves the focus up onto the banner, and -5 later fires it.
		press(-1);
		assertTrue(canvas.isAdBannerFocused());
		String link = "MIDlet requests that the device handle the following URL: http://adserver-live.yoc.mobi/click";
		// the banner is fetched anew now and then; a user whose press met no banner presses again
		for (int i = 0; i < 20 && !requested.contains(link); i++) {
			await("the banner", new Condition() {
				public boolean holds() {
					return canvas.hasAdBanner();
				}
			});
			// A banner fetched anew may come back unfocused, so -1 is pressed again before firing.
			if (!canvas.isAdBannerFocused()) {
				press(-1);
			}
			press(-5);
			// Gives the platformRequest message time to reach requested before the loop checks it
			// again; after 20 rounds the assertion decides.
			Thread.sleep(250);
		}
		assertTrue(requested.contains(link));
	}

	/**
	 * A GIF of 4 x 1 pixels, colours 0 red, 1 blue, 2 green, 3 black; each frame {disposal, 1 if colour 3 is
	 * transparent, its 4 pixels}, shown 300 ms.
	 */
	private static byte[] gif(int[]... frames) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Every file has the GIF89a signature, then one block per frame, then the trailer byte
		// written at the end.
		o.write("GIF89a".getBytes());
		o.write(new byte[] { 4, 0, 1, 0, (byte) 0x81, 0, 0, -1, 0, 0, 0, 0, -1, 0, -1, 0, 0, 0, 0 });
		for (int[] f : frames) {
			// The packed byte holds the disposal method in bits 2–4 and the transparency flag in
			// bit 0, as in a GIF graphic control block; for example, {2, 1} gives 2 << 2 | 1 = 9.
			o.write(new byte[] { 0x21, -7, 4, (byte) (f[0] << 2 | f[1]), 30, 0, 3, 0, 0x2C, 0, 0, 0, 0, 4, 0, 1, 0, 0, 2 });
			long codes = 5L << 24; // each pixel after a clear code (4), so that every code keeps 3 bits; then the end (5)
			for (int i = 0; i < 4; i++) {
				// Each pixel takes a clear code (4) in the low 3 bits and its colour in the next
				// 3, six bits per pixel. For example, colour 2 at i = 1 gives (4 | 16) << 6 =
				// 1280. The four pixels fill bits 0–23, and the end code sits at bits 24–26.
				codes |= (long) (4 | f[2 + i] << 3) << 6 * i;
			}
			// The highest bit used is 26, so the four low bytes, written low byte first, carry
			// every code.
			o.write(new byte[] { 4, (byte) codes, (byte) (codes >> 8), (byte) (codes >> 16), (byte) (codes >> 24), 0 });
		}
		o.write(0x3B);
		return o.toByteArray();
	}

	@Test
	public void i_anAnimatedBannerAfterAnotherShowsItsOwnFrames() throws Exception {
		final HttpServer ads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Any path other than /one.gif gets the second, two-frame file, so two.gif maps to
		// files[1].
		final byte[][] files = { gif(new int[] { 1, 0, 0, 0, 0, 0 }), // red
				gif(new int[] { 2, 1, 1, 3, 1, 3 }, new int[] { 1, 1, 2, 3, 3, 3 }) }; // blue holes, restored; then green
		ads.createContext("/", x -> {
			byte[] body = files[x.getRequestURI().getPath().equals("/one.gif") ? 0 : 1];
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		ads.start();
		try {
			app.navigator.showTab(1);
			awaitScreen(HubScreen.class);
			final MainCanvas canvas = app.navigator.canvas;
			String at = "http://127.0.0.1:" + ads.getAddress().getPort();
			for (final String name : new String[] { "one.gif", "two.gif" }) { // the ad server's answers, one after the other
				((AdManager) field(canvas, "adSnippet")).onResponse("<a href=\"" + at + "/click\"><img src=\"" + at + "/" + name + "\" alt=\"\"/></a>", null);
				await(name + " fetched", () -> ((ImageTask) field(canvas, "adBanner")).key.endsWith(name));
			}
			final ImageTask ad = (ImageTask) field(canvas, "adBanner");
			// Transparent pixels (colour 3 with the flag set) show as white. Frame one has
			// disposal 2, which restores its area before frame two. That is why frame two reads
			// green, white, white, white instead of keeping frame one's blue at index 2, and why
			// none of one.gif's red shows through.
			final int white = 0xFFFFFFFF, blue = 0xFF0000FF, green = 0xFF00FF00;
			for (final int[] frame : new int[][] { { blue, white, blue, white }, { green, white, white, white } }) {
				await("the frame " + Integer.toHexString(frame[0]), new Condition() {
					public boolean holds() {
						int[] shown = new int[4];
						ad.image.getRGB(shown, 0, 4, 0, 0, 4, 1);
						return Arrays.equals(frame, shown);
					}
				});
			}
		} finally {
			// Stopping in finally frees the port even when a frame never appears.
			ads.stop(0);
		}
	}

	@Test
	public void j_pluginFromSettingsOpensItsPageAndQuits() throws Exception {
		ScreenContainer s = open("settingsItem", SettingsWindow.class);
		assertTrue(shown(s, "pluginItem"));
		select(s, "pluginItem");
		// This time the plug-in offer (dialog 118) is accepted with -7. The MIDlet then asks the
		// device to open the plug-in page, saves hai as "1" and destroys itself, so no test can
		// follow this one.
		assertTrue(awaitDialog(118).message.startsWith("with the free meetpoint plug-in"));
		press(-7);
		await("the plug-in page", new Condition() {
			public boolean holds() {
				return requested.contains("MIDlet requests that the device handle the following URL: http://m.nearby.example/helper.en.html");
			}
		});
		assertEquals("1", reloaded().get("hai"));
		assertEquals(Boolean.TRUE, field(app.midlet, "destroyed"));
	}
}
