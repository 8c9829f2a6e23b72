package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.game.AppController;

/**
 * A member who signs up through the MIDlet ("no" in the first-run dialog 7878), minimizes and quits, then the
 * logins after restarts, by the JAD's token and then by the saved one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionJobsTest extends MidletHarness {

	/**
	 * other's session token, used to look at newbie from the server's side.
	 */
	private static String other;

	/** Waits for an info message, checks its text and dismisses it with "ok". */
	static void expectInfo(String text) throws Exception {
		await("info " + text, () -> infoShown());
		assertEquals(text, field(field(app.navigator.canvas, "infoPanel"), "body"));
		press(-7);
	}

	/** Picks the row shown as this text in the current TimeZoneScreen, as the user moves there, and presses "next". */
	private static void pick(String label) throws Exception {
		final ScreenContainer s = awaitScreen(TimeZoneScreen.class);
		ObjectList list = (ObjectList) field(s, "list");
		// The selection only moves forward, so the label must come after the current row. If the
		// end is reached first, the test fails.
		while (!list.getValue().toString().equals(label)) {
			assertTrue(label + " not offered", list.canMove(true));
			list.moveSelection(true);
		}
		press(-7);
		// "next" is handled after press returns, so the test waits for the next screen before the
		// next pick.
		await("the screen after " + label, () -> app.navigator.currentScreen != s);
	}

	private static Object profileOf(String user, String key) throws Exception {
		return wire("?t=" + other + "&op=getProfile&u=" + user + "&").get(key);
	}

	/** Waits until an lcdui screen of this class is shown. */
	static Displayable shown(final Class type) throws Exception {
		await(type.getName(), () -> type.isInstance(app.navigator.getCurrent()));
		return app.navigator.getCurrent();
	}

	private static void command(Displayable d, String name) throws Exception {
		((javax.microedition.lcdui.CommandListener) d).commandAction((Command) field(d, name), d);
	}

	/** Quits through the hub's "quit" and dialog 1 (once no keepAlive is in flight), waiting until the MIDlet has ended. */
	static void quit() throws Exception {
		await("no keepAlive in flight", () -> ((Boolean) field(app.updateWorker, "idle")).booleanValue());
		press(-6);
		awaitDialog(1);
		press(-7);
		await("the MIDlet to end", () -> ((Boolean) field(app.midlet, "destroyed")).booleanValue());
	}

	/** Starts the MIDlet anew in this emulator, as its launcher does, with these JAD properties. */
	static void restart(String jad) throws Exception {
		// The emulator keeps its state in a private singleton, reached here by reflection.
		Field f = org.microemu.app.Common.class.getDeclaredField("instance");
		f.setAccessible(true);
		org.microemu.app.Common common = (org.microemu.app.Common) f.get(null);
		File file = File.createTempFile("meetpoint", ".jad");
		FileWriter w = new FileWriter(file);
		w.write(jad);
		w.close();
		// Pointing propertiesJad at the temporary file makes initMIDlet read these JAD properties.
		f = org.microemu.app.Common.class.getDeclaredField("propertiesJad");
		f.setAccessible(true);
		f.set(common, file.toURI().toString());
		// The old controller is kept so that the new instance can be told apart from it.
		final AppController old = app;
		// A new MIDlet can be started only once the emulator is back at its launcher, that is,
		// once the old one has ended.
		await("the launcher", () -> org.microemu.MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher);
		common.initMIDlet(true);
		// A new instance is not enough: its state must be set too before the test uses it.
		await("a new MIDlet", () -> AppController.getInstance() != old && AppController.getInstance().state != null);
		app = AppController.getInstance();
	}

	@Test
	public void a_signUp() throws Exception {
		// "taken" is registered first, so the signup below meets a name already in use.
		signUpOther("taken", "secret1", "0B1000000009");
		other = signUpOther("other", "secret1", "0B1000000008");
		awaitDialog(8);
		press(-7);
		awaitDialog(7878);
		press(-6);
		SignUpForm form = (SignUpForm) awaitScreen(SignUpForm.class);
		form.onFieldSelected((UiItem) field(form, "termsLink"));
		Displayable terms = shown(TextInfoForm.class);
		assertEquals("terms of service", terms.getTitle());
		command(terms, "backCommand");
		awaitScreen(SignUpForm.class);
		press(-7);
		// With every field empty, the form is refused before terms or names are checked.
		expectInfo("error: please fill in all fields");
		((TextInputItem) field(form, "usernameField")).setValue("taken");
		((TextInputItem) field(form, "passwordField")).setValue("secret1");
		((TextInputItem) field(form, "phoneField")).setValue("0664123456");
		form.onFieldSelected((UiItem) field(form, "countryField"));
		// Region, country and time zone are picked on three screens in turn.
		pick("europe");
		pick("spain");
		pick("Atlantic/Canary");
		awaitScreen(SignUpForm.class);
		assertEquals("ES", app.prefs.get("cc"));
		assertEquals("Atlantic/Canary", app.prefs.get("tz"));
		press(-7);
		expectInfo("error: you must accept the terms and conditions");
		((CheckBoxItem) field(form, "termsCheck")).setChecked(true);
		press(-7);
		expectInfo("error while logging in: the chosen name is already being used.");
		((TextInputItem) field(form, "usernameField")).setValue("newbie");
		((CheckBoxItem) field(form, "saveCheck")).setChecked(false);
		press(-7);

		ProfileEditForm profile = (ProfileEditForm) awaitScreen(ProfileEditForm.class);
		assertEquals("next", profile.rightLabel);
		assertTrue(app.updateWorker.isAlive() && app.bluetooth.isAlive());
		profile.onFieldSelected((UiItem) field(profile, "cityField"));
		Displayable city = shown(EditForm.class);
		((javax.microedition.lcdui.TextField) field(city, "input")).setString("ab");
		command(city, "acceptCommand");
		// A city of two characters is refused.
		expectInfo("input is too short");
		((TextInputItem) field(profile, "firstNameField")).setValue("Nina");
		press(-7);
		awaitDialog(116);
		// The dialog appears while the busy screen is still up, and a press before it clears would
		// be lost.
		await("the busy screen to give way to dialog 116", () -> !app.navigator.canvas.busy);
		press(-7);
		awaitScreen(PopularStickersScreen.class);
		press(-7);
		expectInfo("that's all there was? no, that's just the beginning! take mingle to the streets and have fun on the go.\n\n"
				+ "oh, and by the way: using your username and password you can log in at mingle.example on your computer and use even more features at home.");
		awaitScreen(HubScreen.class);
		// The new member is found by first name through another session, and is online ("m").
		assertTrue(wire("?t=" + other + "&op=getPeople&s=nina&").getMap("r").containsKey("newbie"));
		assertEquals("m", profileOf("newbie", "i"));
		// The signup reply's time zone matches the one picked, so the value stays the same.
		assertEquals("Atlantic/Canary", app.prefs.get("tz")); // as the signup reply's tzs
	}

	@Test
	public void b_minimizeThenQuitLogsOut() throws Exception {
		// MicroEmulator cannot put a MIDlet in the background: the hub stays shown (showNotify undoes the stray
		// hideNotify the emulator sends when a shown canvas is set again), so after 3 s the MIDlet says so
		app.navigator.canvas.showNotify();
		press(-7);
		expectInfo("this function won't be available on your mobile until the next version of nearby. please have some patience with the moose.");
		awaitScreen(HubScreen.class);
		press(-6);
		awaitDialog(1);
		press(-6);
		// Pressing the other soft key closes the quit dialog without quitting.
		assertNull(dialog());
		quit();
		// After quitting, newbie shows as no longer online.
		assertEquals("0", profileOf("newbie", "i"));
		// The data count is kept in the prefs across the session.
		assertTrue(Integer.parseInt(app.prefs.get("totalBytes")) > 0);
	}

	@Test
	public void c_restartLogsInByTheJadTokenThenByTheSavedOne() throws Exception {
		// The JAD's Auth is the MD5 hex of "user:password".
		restart("User: newbie\nAuth: " + TextUtil.md5Hex("newbie:secret1") + "\n");
		awaitScreen(HubScreen.class);
		assertEquals("1", app.prefs.get("sso"));
		assertEquals("m", profileOf("newbie", "i"));
		quit();
		restart(""); // the saved token logs in again, in a new session
		awaitScreen(HubScreen.class);
		assertEquals("m", profileOf("newbie", "i"));
	}
}
