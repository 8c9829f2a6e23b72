/*
 * Drives the MIDlet as mira through her own profile (header counters, editing, a new photo from
 * camera and from a file, comments and visitors) and through otto's profile and its menu. Each
 * result is checked on screen and on the server, through wire calls or the raw HTTP request in
 * picture. Setup gives mira and otto taglines and a link for otto, has otto visit mira once, makes
 * paul otto's friend and then logs mira in. Tests run in name order on a shared server, so counts
 * such as three comments in d_ assume the earlier steps, and f_ calls e_ to reach the visitors
 * screen. Menu entries are fired by index through choose, and text goes in through edit or
 * compose.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The own profile and other members' profiles, as "mira" on the MIDlet's phone, with "otto" on another. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileJobsTest extends MidletHarness {

	/**
	 * Otto's session token serves all server-side checks, including the image request in picture.
	 */
	static String otto;

	@BeforeClass
	public static void logInMira() throws Exception {
		String mira = signUpOther("mira", "secret1", PHONE);
		wire("?op=setTagline&t=" + mira + "&c=hello%20world&");
		otto = signUpOther("otto", "secret2", "0B1000000002");
		wire("?op=setTagline&t=" + otto + "&c=ottos%20tagline&");
		wire("?op=tw.ping&t=" + otto + "&tw.auth=" + "b3R0b3R3OnB3" + "&"); // "ottotw:pw": a link on his profile
		wire("?op=getProfile&t=" + otto + "&u=mira&"); // a visit
		String paul = signUpOther("paul", "secret3", "0B1000000003");
		// Paul's friend request, confirmed by otto, makes paul the friend that f_ expects in
		// otto's friend list.
		wire("?op=sM&t=" + paul + "&u=otto&f=1&c=hi&");
		wire("?op=confirmFriend&t=" + otto + "&u=paul&");
		logIn("mira", "secret1");
	}

	@Test
	public void a_myProfileShowsPictureTaglineCounters() throws Exception {
		ProfileScreen p = openMyProfile();
		assertEquals("my profile (mira)", p.title);
		final AdBannerItem header = (AdBannerItem) field(p, "profileHeader");
		assertEquals("hello world", field(header, "description"));
		// The visit count of 1 comes from otto's getProfile call in setup, and mira has met nobody
		// yet.
		assertEquals("1", field(header, "visitCount"));
		assertEquals("0", field(header, "encounterCount"));
		// The photo loads asynchronously, so it is awaited rather than asserted at once.
		await("my picture", new Condition() {
			public boolean holds() throws Exception {
				return field(header, "photo") != null;
			}
		});
	}

	@Test
	public void b_editMyProfile() throws Exception {
		ProfileScreen p = openMyProfile();
		p.onFieldSelected((UiItem) field(p, "editItem"));
		ProfileEditForm f = (ProfileEditForm) awaitScreen(ProfileEditForm.class);
		edit(f, "firstNameField", "Mira");
		edit(f, "lastNameField", "Meyer");
		edit(f, "emailField", "mira@example.org");
		edit(f, "districtField", "Mitte");
		// For the birth date, edit finds a date field and parses the text as year-month-day.
		edit(f, "birthDateField", "1990-12-24");
		((TextList) field(f, "sexField")).setSelected(2);
		((TextList) field(f, "orientationField")).setSelected(3);
		edit(f, "cityField", "Berlin");
		// Editing the city opens a city picker, and action 6 takes an entry and must return to the
		// same edit form.
		CitySelectScreen cities = (CitySelectScreen) awaitScreen(CitySelectScreen.class);
		cities.onAction(6);
		assertSame(f, awaitScreen(ProfileEditForm.class));
		press(-6);
		awaitScreen(HubScreen.class);

		// The values are checked after leaving and reopening the form, which proves they were
		// stored and not just kept on screen.
		p = openMyProfile();
		p.onFieldSelected((UiItem) field(p, "editItem"));
		f = (ProfileEditForm) awaitScreen(ProfileEditForm.class);
		assertEquals("Mira", ((TextInputItem) field(f, "firstNameField")).getText());
		assertEquals("Meyer", ((TextInputItem) field(f, "lastNameField")).getText());
		assertEquals("mira@example.org", ((TextInputItem) field(f, "emailField")).getText());
		assertEquals("Mitte", ((TextInputItem) field(f, "districtField")).getText());
		assertEquals("1990-12-24", ((TextInputItem) field(f, "birthDateField")).getText());
		// Only the prefix is fixed, since the picker adds a bracketed part after the city name.
		assertTrue(((TextInputItem) field(f, "cityField")).getText().startsWith("Berlin ("));
		assertEquals(2, ((TextList) field(f, "sexField")).getSelected());
		assertEquals(3, ((TextList) field(f, "orientationField")).getSelected());
		ParamMap pub = wire("?op=getProfile&t=" + otto + "&u=mira&");
		// The server reports sex index 2 as "2". An "a" above 30 fits the 1990 birth date, and "l"
		// carries the chosen city.
		assertEquals("2", pub.getString("g"));
		assertEquals("Berlin", pub.getString("l"));
		assertTrue(pub.getInt("a") > 30);
	}

	@Test
	public void c_changePhotoFromCameraThenFromFile() throws Exception {
		ProfileScreen p = openMyProfile();
		p.onFieldSelected((UiItem) field(p, "photoItem"));
		PhotoSourceScreen source = (PhotoSourceScreen) awaitScreen(PhotoSourceScreen.class);
		source.onFieldSelected((UiItem) field(source, "cameraItem"));
		awaitDialog(119);
		press(-7);
		final CameraViewfinder camera = (CameraViewfinder) awaitScreen(CameraViewfinder.class);
		// The capture key is pressed only once the video control exists; the next press confirms
		// the preview.
		await("the camera", new Condition() {
			public boolean holds() throws Exception {
				return field(camera, "videoControl") != null;
			}
		});
		press(-7);
		awaitScreen(PhotoPreviewScreen.class);
		press(-7);
		assertEquals("great! after it's been approved everyone can admire your new picture.", message());
		BufferedImage pic = picture("mira");
		// The int arguments widen to double, so the third one acts as a tolerance of 16 on the red
		// channel of the top-middle pixel.
		assertEquals(0x3A, pic.getRGB(pic.getWidth() / 2, 0) >> 16 & 255, 16); // sky above
		assertEquals(0x2F, pic.getRGB(pic.getWidth() / 2, pic.getHeight() - 1) >> 16 & 255, 16); // grass below
		final AdBannerItem header = (AdBannerItem) field(p, "profileHeader");
		await("the new picture in my profile", new Condition() {
			public boolean holds() throws Exception {
				int[] top = new int[1];
				((javax.microedition.lcdui.Image) field(header, "photo")).getRGB(top, 0, 1, 45, 0, 1, 1);
				return Math.abs((top[0] >> 16 & 255) - 0x3A) < 16;
			}
		});

		// The emulator serves this folder as part of its file system, which the picture library
		// then lists.
		File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/profilejobs");
		dir.mkdirs();
		BufferedImage red = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 60, 40);
		ImageIO.write(red, "png", new File(dir, "red.png"));
		// These text bytes cannot be decoded as a picture, and the MIDlet answers them with the
		// memory message checked below.
		Files.write(new File(dir, "broken.jpg").toPath(), "no picture".getBytes());
		pick(p, "broken.jpg");
		assertEquals("not enough memory to load the picture. please choose another one", message());
		pick(p, "red.png");
		awaitScreen(PhotoPreviewScreen.class);
		press(-7);
		assertEquals("great! after it's been approved everyone can admire your new picture.", message());
		// The uploaded red image must come back from the server pure red.
		assertEquals(0xFF0000, picture("mira").getRGB(45, 30) & 0xFFFFFF);
	}

	@Test
	public void d_myCommentsNewestFirstAndWriteOne() throws Exception {
		// Two comments from otto come first, so the newest one is "newer".
		wire("?op=aPC&t=" + otto + "&u=mira&c=older&");
		wire("?op=aPC&t=" + otto + "&u=mira&c=newer&");
		ProfileScreen p = openMyProfile();
		p.onFieldSelected((UiItem) field(p, "commentsItem"));
		CommentsScreen c = (CommentsScreen) awaitScreen(CommentsScreen.class);
		assertEquals("more about mira", c.title);
		assertEquals("newer", newestComment(c).get("c"));
		Thread.sleep(2000); // a second after otto's: comments are keyed by their second
		choose(0); // write comment
		compose("my own words");
		assertSame(c, awaitScreen(CommentsScreen.class));
		assertEquals("my own words", newestComment(c).get("c"));
		ParamMap seen = wire("?op=gM&t=" + otto + "&u=mira&").getMap("c");
		// The three comments are otto's two plus mira's own, and mira's entry carries u=mira.
		assertEquals(3, seen.size());
		assertTrue(seen.toString().contains("u=mira"));
	}

	@Test
	public void e_myVisitors() throws Exception {
		ProfileScreen p = openMyProfile();
		p.onFieldSelected((UiItem) field(p, "visitorsItem"));
		RecentVisitorsScreen v = (RecentVisitorsScreen) awaitScreen(RecentVisitorsScreen.class);
		assertEquals(1, v.friendStates.size());
		long when = Long.parseLong((String) v.friendStates.getMap("otto").get("lastVisit"));
		// lastVisit is in seconds, and it has to lie within 300 of now, around otto's visit in
		// setup.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - when) < 300);
	}

	@Test
	public void f_othersProfileAndItsMenu() throws Exception {
		// Running e_ again leaves the visitors screen open, with otto as its only entry.
		e_myVisitors();
		choose(1); // profile of otto
		ProfileForm f = (ProfileForm) awaitScreen(ProfileForm.class);
		UserData otto_ = (UserData) field(f, "profile");
		assertEquals("otto", f.title);
		assertEquals("'ottos tagline'", otto_.statusText);
		// Links are keyed by Integer index, and entry 0 holds the account linked in setup.
		assertEquals("ottotw", ((ParamMap) otto_.links.get(new Integer(0))).getString("n"));
		assertNotNull(field(f, "stickersItem"));
		// "you and otto" (stick-o-meter, stickers in common, meetings) is measured by its own lines, though it
		// lies below the part of the screen that is painted
		final int[] heights = (int[]) field(f, "childHeights");
		await("the profile painted", () -> heights[1] > 0);
		TextRenderer r = TextRenderer.getInstance();
		// The part below the title must hold three lines of font 5 plus two line gaps each; with a
		// font height of 12 and a gap of 1, that is at least 3 × 14 = 42.
		assertTrue(heights[1] + " high", heights[1] - f.getChildren()[1].getTitleHeight() >= 3 * (r.getFontHeight(5) + 2 * r.getLineGap()));

		choose(1); // show friends of otto
		FriendsScreen friends = (FriendsScreen) awaitScreen(FriendsScreen.class);
		assertEquals("friends of otto", friends.title);
		assertEquals("paul", friends.friendList.getValue());
		app.navigator.navigate(f);
		awaitScreen(ProfileForm.class);
		choose(3); // more about otto
		awaitScreen(CommentsScreen.class);
		choose(1); // write comment
		compose("nice to meet you");
		assertTrue(wire("?op=gM&t=" + otto + "&u=otto&").getMap("c").toString().contains("nice to meet you"));
		app.navigator.navigate(f);
		awaitScreen(ProfileForm.class);
		choose(2); // send message
		compose("hi otto");
		awaitScreen(ProfileForm.class);
		choose(4); // befriend
		compose("be my friend");
		awaitScreen(ProfileForm.class);
		// Otto's keepAlive returns his inbox under "m", in which each entry has sender "f", type
		// "t" and text "c".
		ParamMap inbox = wire("?op=keepAlive&t=" + otto + "&").getMap("m");
		String got = "";
		for (java.util.Enumeration e = inbox.elements(); e.hasMoreElements();) {
			ParamMap m = (ParamMap) e.nextElement();
			got += m.get("f") + ":" + m.get("t") + ":" + m.get("c") + "|";
		}
		// The message arrives as type 0 and the friend request as type 2, both from mira.
		assertTrue(got, got.contains("mira:0:hi otto|") && got.contains("mira:2:be my friend|"));
		choose(5); // write memo about otto
		assertEquals("memo about otto", ((MessageComposer) awaitDisplayable(MessageComposer.class)).getTitle());
		compose("met at the lake");
		awaitScreen(ProfileForm.class);
		// otto's phone comes within reach: the scanner finds it and asks the server who it is
		((BluetoothScanner) app.bluetooth).deviceDiscovered(new javax.bluetooth.RemoteDevice("0B1000000002") {
		}, new javax.bluetooth.DeviceClass(0x5A020C));
		// The encounter dialog's data carries its text under "txt", including the memo just
		// written.
		assertTrue(((String) ((ParamMap) awaitDialog(145).data).get("txt")).contains("memo about otto: \"met at the lake\""));
	}

	// ---- helpers ----

	private static Hashtable newestComment(CommentsScreen c) throws Exception {
		// Comments are keyed by their timestamp as a string, and the first entry of timestamps is
		// taken as the newest.
		VisitHistoryItem list = c.commentList;
		return ((ParamMap) field(list, "comments")).getMap(String.valueOf(((long[]) field(list, "timestamps"))[0]));
	}

	/** Picks an entry of the screen's menu (the carousel) and fires it. */
	private static void choose(int item) throws Exception {
		// This scrolls the canvas menu to the index and fires it with a key press, so indexes
		// follow the order of the current menu.
		app.navigator.canvas.menu.scrollTo(item);
		press(-5);
	}

	/** Types a text into the message composer and sends it. */
	private static void compose(String text) throws Exception {
		// Sending does not wait by itself, so the helper polls until the canvas is no longer busy.
		MessageComposer m = (MessageComposer) awaitDisplayable(MessageComposer.class);
		m.setString(text);
		m.commandAction((Command) field(m, "sendCommand"), m);
		await("the answer", new Condition() {
			public boolean holds() {
				return !app.navigator.canvas.busy;
			}
		});
	}

	/** From my profile: change profile photo, from library, the file of this name. */
	private static void pick(ProfileScreen p, String name) throws Exception {
		// Navigating back to the profile comes first, since a previous pick may have left another
		// screen open.
		app.navigator.navigate(p);
		awaitScreen(ProfileScreen.class);
		p.onFieldSelected((UiItem) field(p, "photoItem"));
		PhotoSourceScreen source = (PhotoSourceScreen) awaitScreen(PhotoSourceScreen.class);
		source.onFieldSelected((UiItem) field(source, "libraryItem"));
		awaitDialog(119);
		press(-7);
		PicturePickerScreen picker = (PicturePickerScreen) awaitScreen(PicturePickerScreen.class);
		final ThumbnailList list = (ThumbnailList) field(picker, "pictureList");
		final Object[] items = (Object[]) field(list, "items");
		int i = 0;
		// The loop has no bound, so a name that no entry carries runs past the array end and
		// throws.
		while (!((ContactInfo) items[i]).fileName.equals(name)) {
			i++;
		}
		// One key press per entry before the wanted one, then a wait until the list's value is
		// that very entry object.
		for (int k = 0; k < i; k++) {
			press(-2);
		}
		final int at = i;
		await("the picture " + name, new Condition() {
			public boolean holds() throws Exception {
				return items[at] == list.getValue();
			}
		});
		press(-5);
	}


	/**
	 * Tab 1 is shown every time, so the helper works from any screen.
	 */
	private static ProfileScreen openMyProfile() throws Exception {
		app.navigator.showTab(1);
		HubScreen hub = (HubScreen) awaitScreen(HubScreen.class);
		hub.onFieldSelected((UiItem) field(hub, "profileItem"));
		return (ProfileScreen) awaitScreen(ProfileScreen.class);
	}

	/** Selects a text field of a screen and types into the edit form it opens, as the user does. */
	private static void edit(ScreenContainer s, String name, String text) throws Exception {
		final Object item = field(s, name);
		((FieldListener) s).onFieldSelected((UiItem) item);
		await("the edit form of " + name, new Condition() {
			public boolean holds() throws Exception {
				// The edit form is recognised by its callback field pointing at the chosen item.
				return field(app.navigator.getCurrent(), "callback") == item;
			}
		});
		Displayable d = app.navigator.getCurrent();
		// Date items open a form with a DateField, which java.sql.Date.valueOf feeds, so text must
		// read yyyy-mm-dd there.
		if (field(d, "date") != null) {
			((DateField) field(d, "date")).setDate(java.sql.Date.valueOf(text));
		} else {
			((TextField) field(d, "input")).setString(text);
		}
		((CommandListener) d).commandAction((Command) field(d, "acceptCommand"), d);
	}

	/**
	 * For displayables that are not screens, such as the message composer, awaitScreen does not
	 * apply.
	 */
	private static Displayable awaitDisplayable(final Class type) throws Exception {
		await(type.getName(), new Condition() {
			public boolean holds() {
				return type.isInstance(app.navigator.getCurrent());
			}
		});
		return app.navigator.getCurrent();
	}

	/** Waits for an info message, returns its text and dismisses it. */
	private static String message() throws Exception {
		await("a message", new Condition() {
			public boolean holds() throws Exception {
				return infoShown();
			}
		});
		String text = (String) field(field(app.navigator.canvas, "infoPanel"), "body");
		press(-7);
		return text;
	}

	/** A member's picture as the server hands it out (getImage, raw bytes). */
	private static BufferedImage picture(String user) throws Exception {
		String q = "?op=getImage&t=" + otto + "&u=" + user + "&w=90&";
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:80/").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The 4 counts the "1.0/" in front of the query, so a 40-character query gives the body
		// "1/44/1.0/" followed by the query.
		out.write(("1/" + (4 + q.length()) + "/1.0/" + q).getBytes("ISO-8859-1"));
		out.close();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		InputStream in = c.getInputStream();
		for (int x; (x = in.read()) != -1;) {
			b.write(x);
		}
		byte[] r = b.toByteArray();
		int start = 0;
		// This skips up to and including the second '|' byte, because the loop increments start
		// after the byte that sets bars to 2. For "a|b|PNG…" start ends at 4, where the image
		// bytes begin.
		for (int bars = 0; bars < 2; start++) {
			if (r[start] == '|') {
				bars++;
			}
		}
		return ImageIO.read(new ByteArrayInputStream(r, start, r.length - start));
	}
}
