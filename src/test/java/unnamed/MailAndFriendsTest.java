package unnamed;

import static org.junit.Assert.*;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Mail and friends: the MIDlet is alice; bob1, carl and dave are other members' phones over the wire.
 * dave is alice's friend from before her login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailAndFriendsTest extends MidletHarness {

	static String alice, bob, carl, dave, erin; // session tokens

	static String later; // bob's message that came with a keepAlive

	@BeforeClass
	public static void members() throws Exception {
		alice = signUpOther("alice", "secret1", PHONE);
		bob = signUpOther("bob1", "secret2", "0B1000000002");
		carl = signUpOther("carl", "secret3", "0B1000000003");
		dave = signUpOther("dave", "secret4", "0B1000000004");
		// An empty c gives a friendship request with no text, and alice accepts it before she logs
		// in.
		as(dave, "op=sM&u=alice&f=1&c=&");
		as(alice, "op=confirmFriend&u=dave&");
		// carl becomes dave's friend, so dave's friend list in d_ shows carl.
		as(carl, "op=sM&u=dave&f=1&c=&");
		as(dave, "op=confirmFriend&u=carl&");
		erin = signUpOther("erin", "secret5", "0B1000000005");
	}

	/** A request from the phone whose session this token is. */
	static ParamMap as(String token, String query) throws Exception {
		return wire("?t=" + token + "&" + query);
	}

	/** The MIDlet's own session, for what only the member himself can ask the server. */
	static String me() throws Exception {
		return (String) field(app.networkManager, "sessionToken");
	}

	/** A login from another phone (password hash variant 0, no challenge). */
	static ParamMap login(String user, String pw, String bta) throws Exception {
		String pwh = TextUtil.md5Hex(user + ":" + pw);
		// pwh0 with no cid logs in without a challenge, and the hash is md5 of user:password
		// alone.
		return wire("?op=login&u=" + user + "&pwh=" + pwh + "&pwh0=x&pwhv=1&bta=" + bta + "&lang=en&");
	}

	/** Picks a screen's item with the radial menu's entry at this index, as the fire key on it does. */
	static void pick(ScreenContainer s, String item, int menuEntry) throws Exception {
		// With no radial menu, the item is picked as it stands.
		if (app.navigator.canvas.menu != null) {
			app.navigator.canvas.menu.scrollTo(menuEntry);
		}
		((FieldListener) s).onFieldSelected((UiItem) field(s, item));
	}

	/** Moves a list's selection to the row of this key (a message id or a name). */
	static ObjectList select(ScreenContainer s, String list, String key) throws Exception {
		// The row must be listed first. The selection then goes up 50 times to the top and down
		// until the key is selected, so rows past 50 are never reached.
		await("row " + key, () -> java.util.Arrays.asList(keys(s, list)).contains(key));
		ObjectList l = (ObjectList) field(s, list);
		for (int i = 0; i < 50; i++) {
			l.moveSelection(false);
		}
		for (int i = 0; i < 50 && !key.equals(String.valueOf(((Object[]) field(l, "items"))[l.getSelected()])); i++) {
			l.moveSelection(true);
		}
		return l;
	}

	static String[] keys(ScreenContainer s, String list) throws Exception {
		Object[] items = (Object[]) field(field(s, list), "items");
		String[] k = new String[items.length];
		for (int i = 0; i < k.length; i++) {
			k[i] = String.valueOf(items[i]);
		}
		return k;
	}

	/** Types into the composer (an lcdui TextBox) and fires its command, as the soft key does. */
	static MessageComposer compose(String text, String command) throws Exception {
		await("the composer", () -> app.navigator.getCurrent() instanceof MessageComposer);
		MessageComposer c = (MessageComposer) app.navigator.getCurrent();
		c.setString(text);
		// The command is fired directly, as the soft key would.
		c.commandAction((Command) field(c, command), c);
		return c;
	}

	/** Waits until the next keepAlive of this phone brings a message from this member. */
	static ParamMap awaitMessage(String token, String from) throws Exception {
		ParamMap[] got = new ParamMap[1];
		await("a message from " + from, () -> {
			// If several messages from this member arrive in one answer, the last one wins.
			ParamMap m = as(token, "op=keepAlive&").getMap("m");
			for (Enumeration e = m.keys(); e.hasMoreElements();) {
				ParamMap x = m.getMap(e.nextElement());
				if (from.equals(x.getString("f"))) {
					got[0] = x;
				}
			}
			return got[0] != null;
		});
		return got[0];
	}

	/** The MIDlet's next keepAlive (and the repaint after it), until the condition holds. */
	static void keepAliveUntil(String what, Condition c) throws Exception {
		await(what, () -> {
			// Each try drives one keepAlive on the test thread, so await's 50 ms pause becomes the
			// update interval.
			app.updateWorker.update(false);
			app.refresh();
			return c.holds();
		});
	}

	/** The left soft key ("back"), then the screen it leads to. */
	static ScreenContainer back(Class to) throws Exception {
		// The key is pressed only while nothing loads and nothing covers the screen, so it reaches
		// the screen itself.
		await("no dialog", () -> idle() && dialog() == null && !infoShown());
		press(-6);
		return awaitScreen(to);
	}

	/** Waits for the server's answer to the request the MIDlet sent last. */
	static void answered() throws Exception {
		// The runner is taken before waiting, so a later request cannot stand in for this one's
		// answer.
		RequestRunner r = app.currentTask;
		await("the answer", () -> r.done);
	}

	static boolean idle() throws Exception {
		return !app.navigator.canvas.busy;
	}

	@Test
	public void a_readMail() throws Exception {
		// old is marked read on the server before the login, so the login brings only hello as
		// new.
		String old = as(bob, "op=sM&u=alice&c=old%20one&").getString("i");
		as(alice, "op=markAsRead&m=" + old + "&");
		String hello = as(bob, "op=sM&u=alice&c=hello%20alice&").getString("i");
		logIn("alice", "secret1");
		HubScreen hub = (HubScreen) app.navigator.currentScreen;
		hub.onEnter();
		assertEquals("1 new", ((ListRow) field(hub, "mailItem")).subtitle);
		pick(hub, "mailItem", 0);
		MailMenuScreen mail = (MailMenuScreen) awaitScreen(MailMenuScreen.class);
		assertArrayEquals(new String[] { hello }, keys(mail, "list"));
		press(-2); // down to the inbox, "read message"
		press(-5);
		MessageReadScreen read = (MessageReadScreen) awaitScreen(MessageReadScreen.class);
		assertEquals("hello alice", read.message.body);
		// Opening the message counts it as read at once.
		assertEquals(0, app.state.unreadCount);
		// a message that comes with a keepAlive: "new message from bob1. read now?" yes
		later = as(bob, "op=sM&u=alice&c=are%20you%20there&").getString("i");
		keepAliveUntil("the new message", () -> app.state.inbox.messagesById.containsKey(later));
		awaitDialog(5);
		assertEquals(1, app.state.unreadCount);
		press(-7);
		read = (MessageReadScreen) awaitScreen(MessageReadScreen.class);
		assertEquals("are you there", read.message.body);
		assertEquals(0, app.state.unreadCount);
		answered(); // markAsRead
		app.navigator.showTab(1);
		hub.onEnter();
		assertEquals("0 new", ((ListRow) field(hub, "mailItem")).subtitle);
		// read folder: those, with dave's accepted friendship request, read on the server too
		pick(hub, "mailItem", 0);
		pick(mail, "readItem", 0);
		ReadMessagesScreen readFolder = (ReadMessagesScreen) awaitScreen(ReadMessagesScreen.class);
		// The list is newest first. 1000 is dave's friendship request from members().
		assertArrayEquals(new String[] { later, hello, old, "1000" }, keys(readFolder, "messageList"));
		// The server's read folder holds the same 4 messages.
		assertEquals(4, as(me(), "op=getReadMessages&").getMap("m").size());
	}

	@Test
	public void b_writeAndReply() throws Exception {
		ReadMessagesScreen readFolder = (ReadMessagesScreen) awaitScreen(ReadMessagesScreen.class);
		select(readFolder, "messageList", later);
		press(-4); // "reply to message"
		press(-5);
		compose("yes, here", "sendCommand");
		String c = awaitMessage(bob, "alice").getString("c");
		// A reply quotes the original: the text, a blank line, a header naming the sender, and
		// then the quoted body.
		assertTrue(c, c.startsWith("yes, here\r\n\r\n---- bob1 wrote ") && c.endsWith(" ----\r\nare you there\r\n"));
		awaitScreen(ReadMessagesScreen.class);
		// a new message to a friend; an empty one is refused by the composer itself
		MailMenuScreen mail = (MailMenuScreen) back(MailMenuScreen.class);
		pick(mail, "writeItem", 0);
		RecipientPickerScreen picker = (RecipientPickerScreen) awaitScreen(RecipientPickerScreen.class);
		// dave goes offline while alice picks: fire on the emptied online list does nothing
		as(dave, "op=keepAlive&eof=1&");
		keepAliveUntil("dave offline", () -> keys(picker, "onlineList").length == 0);
		pick(picker, "onlineList", 0);
		// The picker stays current and no composer opens.
		assertTrue(app.navigator.currentScreen == picker && app.navigator.getCurrent() == app.navigator.canvas);
		dave = login("dave", "secret4", "0B1000000004").getString("t");
		keepAliveUntil("dave online", () -> keys(picker, "onlineList").length == 1);
		select(picker, "onlineList", "dave");
		pick(picker, "onlineList", 0);
		// Text made only of spaces counts as empty, so the composer stays and nothing is sent.
		MessageComposer composer = compose("  ", "sendCommand");
		assertTrue(app.navigator.getCurrent() == composer && idle());
		compose("hi dave", "sendCommand");
		assertEquals("hi dave", awaitMessage(dave, "alice").getString("c"));
		awaitScreen(MailMenuScreen.class);
		pick(mail, "sentItem", 0);
		MessagesScreen sent = (MessagesScreen) awaitScreen(MessagesScreen.class);
		String[] ids = keys(sent, "messageList");
		// Sent holds the message to dave and the reply to bob1, newest first.
		assertEquals(2, ids.length);
		ParamMap byId = ((ObjectList) field(sent, "messageList")).getExtras();
		assertEquals("dave", ((Message) byId.get(ids[0])).senderName);
		assertEquals("bob1", ((Message) byId.get(ids[1])).senderName);
	}

	@Test
	public void c_ignoreSender() throws Exception {
		String spam = as(carl, "op=sM&u=alice&c=buy%20my%20stickers&").getString("i");
		keepAliveUntil("carl's message", () -> app.state.inbox.messagesById.containsKey(spam));
		awaitDialog(5);
		press(-6);
		MailMenuScreen mail = (MailMenuScreen) back(MailMenuScreen.class);
		select(mail, "list", spam);
		// Entry 3 of the selected message's menu asks whether to ignore its sender.
		pick(mail, "list", 3);
		String q = awaitDialog(7).message;
		assertTrue(q, q.startsWith("should carl be ignored? carl won't"));
		press(-7);
		answered();
		// After ignoring, a message from carl to alice is answered with this code instead of an
		// id.
		assertEquals(667, as(carl, "op=sM&u=alice&c=hello%3f&").getInt("y"));
		// the other way round: a reply to someone who ignores alice is refused, and she is told so
		as(carl, "op=ignore&u=alice&");
		// Entry 1 replies to the selected message, which is carl's.
		pick(mail, "list", 1);
		compose("sorry", "sendCommand");
		await("the refusal", () -> infoShown());
		assertEquals("oh no! that didn't work (Operation not permitted)", ((WelcomeScreen) field(app.navigator.canvas, "infoPanel")).body);
		press(-7);
	}

	@Test
	public void d_friends() throws Exception {
		HubScreen hub = (HubScreen) back(HubScreen.class);
		pick(hub, "friendsItem", 0);
		MyFriendsScreen friends = (MyFriendsScreen) awaitScreen(MyFriendsScreen.class);
		assertArrayEquals(new String[] { "dave" }, keys(friends, "onlineList"));
		assertEquals(0, keys(friends, "offlineList").length);
		as(dave, "op=keepAlive&eof=1&");
		keepAliveUntil("dave offline", () -> keys(friends, "offlineList")[0].equals("dave"));
		dave = login("dave", "secret4", "0B1000000004").getString("t");
		keepAliveUntil("dave online", () -> keys(friends, "onlineList").length == 1);
		// his profile, and his friends from there (getFriends)
		select(friends, "onlineList", "dave");
		pick(friends, "onlineList", 1);
		ProfileForm profile = (ProfileForm) awaitScreen(ProfileForm.class);
		assertTrue(profile.title.startsWith("dave"));
		pick(profile, "profileItem", 1);
		FriendsScreen his = (FriendsScreen) awaitScreen(FriendsScreen.class);
		// carl is dave's friend from members().
		assertTrue(((ParamMap) field(his.friendList, "items")).containsKey("carl"));
		back(ProfileForm.class);
		back(MyFriendsScreen.class);
		pick(friends, "onlineList", 0);
		compose("see you", "sendCommand");
		assertEquals("see you", awaitMessage(dave, "alice").getString("c"));
	}

	@Test
	public void e_friendRequest() throws Exception {
		new ProfileLoader("bob1").start(app);
		ProfileForm profile = (ProfileForm) awaitScreen(ProfileForm.class);
		// Entry 4 sends a friendship request, and for it an empty text is sent, unlike plain mail.
		pick(profile, "profileItem", 4);
		compose("", "sendCommand");
		assertEquals(2, awaitMessage(bob, "alice").getInt("t"));
		as(bob, "op=confirmFriend&u=alice&");
		keepAliveUntil("bob1 a friend", () -> app.state.contacts.onlineList.contains("bob1"));
		assertTrue(as(bob, "op=getFriends&u=bob1&").getMap("e").containsKey("alice"));
		// and erin's request, accepted from the message
		String req = as(erin, "op=sM&u=alice&f=1&c=hi&").getString("i");
		keepAliveUntil("erin's request", () -> app.state.inbox.messagesById.containsKey(req));
		awaitDialog(5);
		press(-7);
		MessageReadScreen read = (MessageReadScreen) awaitScreen(MessageReadScreen.class);
		assertEquals("friendship request", read.title);
		pick(read, "view", 1);
		await("erin a friend", () -> app.state.contacts.onlineList.contains("erin") && infoShown());
		assertTrue(as(erin, "op=getFriends&u=erin&").getMap("e").containsKey("alice"));
		press(-7); // "ok"
	}

	@Test
	public void f_removeFriend() throws Exception {
		app.navigator.showTab(5);
		MyFriendsScreen friends = (MyFriendsScreen) awaitScreen(MyFriendsScreen.class);
		select(friends, "onlineList", "bob1");
		pick(friends, "onlineList", 3);
		awaitDialog(3);
		press(-7);
		await("bob1 gone", () -> !app.state.contacts.onlineList.contains("bob1") && infoShown());
		assertFalse(as(bob, "op=getFriends&u=bob1&").getMap("e").containsKey("alice"));
		press(-7);
	}

	@Test
	public void g_friendsOfAMemberWithNoOtherFriends() throws Exception {
		new ProfileLoader("erin").start(app);
		pick(awaitScreen(ProfileForm.class), "profileItem", 1);
		FriendsScreen hers = (FriendsScreen) awaitScreen(FriendsScreen.class);
		// The empty list is painted once before fire is tried on it.
		hers.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		hers.onAction(5); // fire with nothing to select does nothing
		assertSame(hers, awaitScreen(FriendsScreen.class));
	}

	/**
	 * The timeout fails the test if RIGHT on the empty carousel never returns.
	 */
	@Test(timeout = 30000)
	public void h_rightWithNoFriends() throws Exception {
		for (String friend : new String[] { "dave", "erin" }) {
			// The remover is run directly, so no confirmation dialog comes before the info.
			new FriendRemover(friend).execute(app);
			await(friend + " gone", () -> infoShown());
			press(-7);
		}
		app.navigator.showTab(5);
		awaitScreen(MyFriendsScreen.class);
		press(-4); // RIGHT on the empty carousel returns
		back(HubScreen.class);
	}

	/**
	 * z_ runs last under NAME_ASCENDING, after the other tests have used the inbox.
	 */
	@Test
	public void z_deleteMessage() throws Exception {
		String gone = as(bob, "op=sM&u=alice&c=delete%20me&").getString("i");
		keepAliveUntil("the message", () -> app.state.inbox.messagesById.containsKey(gone));
		awaitDialog(5);
		press(-6);
		app.navigator.showTab(2);
		MailMenuScreen mail = (MailMenuScreen) awaitScreen(MailMenuScreen.class);
		int unread = app.state.unreadCount;
		select(mail, "list", gone);
		pick(mail, "list", 2);
		awaitDialog(4);
		press(-7);
		answered();
		await("the message gone", () -> !java.util.Arrays.asList(keys(mail, "list")).contains(gone));
		// Deleting an unread message lowers the count by exactly one.
		assertEquals(unread - 1, app.state.unreadCount);
		// the next login (here over the wire, from the same phone) brings it no more
		assertFalse(login("alice", "secret1", PHONE).getMap("m").containsKey(gone));
	}
}
