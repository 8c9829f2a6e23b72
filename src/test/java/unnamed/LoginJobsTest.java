/*
 * The tests run in name order and share the running MIDlet and bob's token, so each one starts
 * where the previous one left off. The setup makes anna and bobby friends, leaves one mail for
 * anna and sets bobby's tagline. Later steps drive the server through wire requests from bobby's
 * side and run anna's keepAlive rounds by hand, then read the results from app state and hub rows.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SessionJobsTest.expectInfo;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Logging in, autologin after a restart, and background updates, of a member with a friend and mail. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobsTest extends MidletHarness {

	/**
	 * bobby's session token. b_backgroundUpdates replaces it after his second login, so
	 * c_restartLogsInByItself queries with the fresh one.
	 */
	private static String bob;

	private static ParamMap as(String token, String query) throws Exception {
		return wire("?t=" + token + "&" + query);
	}

	/** Another member's phone logs in, as LoginTask does: getChallenge, then the hash of hash and challenge. */
	private static String logInOther(String user, String pw, String bta) throws Exception {
		ParamMap c = wire("?op=getChallenge&");
		// The inner md5 of user and password is hashed again together with the server's challenge;
		// the cid from the same getChallenge reply goes into the login.
		String pwh = TextUtil.md5Hex(user + ":" + TextUtil.md5Hex(user + ":" + pw) + ":" + c.getString("chg"));
		return wire("?op=login&u=" + user + "&pwh=" + pwh + "&pwhv=1&cid=" + c.getString("cid") + "&bta=" + bta + "&lang=en&")
				.getString("t");
	}

	/** One round of UpdateWorker's keepAlive loop, as its thread runs it (once no round is in flight). */
	private static void keepAliveRound() throws Exception {
		// Waits on the worker's idle field so that this round never overlaps one that its own
		// thread has started.
		await("no keepAlive in flight", () -> ((Boolean) field(app.updateWorker, "idle")).booleanValue());
		app.updateWorker.update(false);
	}

	private static String row(String name) throws Exception {
		HubScreen hub = (HubScreen) awaitScreen(HubScreen.class);
		// onEnter refreshes the hub rows before the subtitle is read.
		hub.onEnter();
		return ((ListRow) field(hub, name)).subtitle;
	}

	private static boolean soundPlaying() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Detects the sound only by the name of the thread that plays it.
			if (t.getName().equals("AppCtrl.playAudioNotification()") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Whether a player is still open: the stand-in Manager's players keep their event thread until closed. */
	private static boolean playerOpen() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("player events") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@BeforeClass
	public static void aFriendAndMail() throws Exception {
		// anna is signed up from PHONE because the MIDlet logs in as her.
		String ann = signUpOther("anna", "secret1", PHONE);
		bob = signUpOther("bobby", "secret1", "0B1000000007");
		as(bob, "op=sM&u=anna&f=1&");
		as(ann, "op=confirmFriend&u=bobby&");
		as(bob, "op=sM&u=anna&c=hello&");
		as(bob, "op=setTagline&c=dancing&");
	}

	@Test
	public void a_wrongPasswordThenLogIn() throws Exception {
		awaitDialog(8);
		press(-7);
		awaitDialog(7878);
		press(-7);
		LoginScreen login = (LoginScreen) awaitScreen(LoginScreen.class);
		((TextInputItem) field(login, "usernameField")).setValue("anna");
		((TextInputItem) field(login, "passwordField")).setValue("wrong1");
		press(-7);
		// A failed login keeps the same LoginScreen, so its fields are reused for the second try.
		expectInfo("error while logging in: wrong password or username.");
		((TextInputItem) field(login, "passwordField")).setValue("secret1");
		press(-7);
		assertEquals("1 new", row("mailItem"));
		assertEquals("1 online", row("friendsItem"));
		assertTrue(app.state.contacts.onlineList.contains("bobby"));
		assertEquals(1, app.state.activityFeed.size());
		await("the update and scan threads", () -> app.updateWorker.isAlive() && app.bluetooth.isAlive()); // started just after the hub shows
	}

	@Test
	public void b_backgroundUpdates() throws Exception {
		as(bob, "op=sM&u=anna&c=again&");
		keepAliveRound();
		// A single new message gives dialog kind 5 and starts a sound.
		assertEquals("new message from bobby. read now?", awaitDialog(5).message);
		assertTrue(soundPlaying());
		press(-6);
		as(bob, "op=sM&u=anna&c=one&");
		as(bob, "op=sM&u=anna&c=two&");
		as(bob, "op=setTagline&c=sleeping&");
		// eof=1 makes bobby show as offline in anna's next round.
		as(bob, "op=keepAlive&eof=1&");
		keepAliveRound();
		// Counts every unread message, not just those from this round: hello, again, one and two
		// make 4, shown in dialog kind 6.
		assertEquals("4 new messages. read now?", awaitDialog(6).message);
		press(-6);
		assertTrue(app.state.contacts.offlineList.contains("bobby") && !app.state.contacts.onlineList.contains("bobby"));
		assertEquals("4 new", row("mailItem"));
		assertEquals("0 online", row("friendsItem"));
		// Comes from bobby's tagline change.
		assertEquals("1 new event", row("akiWorldItem"));
		// bobby's new login puts him online again for the following round.
		bob = logInOther("bobby", "secret1", "0B1000000007");
		keepAliveRound();
		assertTrue(app.state.contacts.onlineList.contains("bobby"));
		assertEquals("1 online", row("friendsItem"));
		await("the sounds over", () -> !soundPlaying());
		// Polls for up to 40 × 50 ms, that is 2 s, for the player thread to end.
		for (int i = 0; i < 40 && playerOpen(); i++) {
			Thread.sleep(50);
		}
		assertFalse("a played sound's player is left open", playerOpen()); // until the garbage collector finds it
	}

	@Test
	public void c_restartLogsInByItself() throws Exception {
		SessionJobsTest.quit();
		SessionJobsTest.restart("");
		// No key is pressed here, so the hub must come up after the restart without the login
		// screen.
		awaitScreen(HubScreen.class);
		assertEquals("m", as(bob, "op=getProfile&u=anna&").getString("i"));
	}
}
