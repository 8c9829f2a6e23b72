/*
 * Drives the running MIDlet through the people features (nearby list, a device's encounters,
 * inviting a non-member, search, the status text, the world screens and the weekly ranking) and
 * checks each result on screen, in the client's state or on the server through wire calls. The
 * class setup builds the server side first: four accounts, a friendship with a memo, cities and
 * regions, and a sticker that bobby sends to the device of no member. It then reports two phones
 * nearby and logs alice in last. Tests run in name order and share that session, so later tests
 * rely on earlier ones, as f_ does when it expects the text written in e_. Screens are opened
 * through hub, and waits poll a Condition through await.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


/**
 * People around you, encounters of a device, invite, search, aki world, what i'm doing, aki of
 * the week. alice (the MIDlet, phone 1) meets bobby (a friend, phone 2) and a phone of no member (3) over
 * the radio; carol lives in alice's city, dave in her region.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeopleJobsTest extends MidletHarness {

	/**
	 * Both have twelve hex digits, the form of a Bluetooth address that the scanner also uses;
	 * alice signs up with the harness's PHONE.
	 */
	static final String BOB_PHONE = "0B1000000002", NO_MEMBER = "0B1000000003";

	/**
	 * Session tokens from signUpOther, sent as the t= parameter so that a wire call acts as that
	 * member.
	 */
	static String bob, carol, dave;

	@BeforeClass
	public static void meet() throws Exception {
		// Alice's token is used only for the setup calls below, because the MIDlet gets its own
		// session from logIn at the end.
		String alice = signUpOther("alice", "secret1", PHONE);
		bob = signUpOther("bobby", "secret2", BOB_PHONE);
		carol = signUpOther("carol", "secret3", "0B1000000005");
		dave = signUpOther("davey", "secret4", "0B1000000006");
		wire("?op=setTagline&t=" + bob + "&c=surfing&");
		// This memo about bobby is what the encounter dialog in a_ quotes.
		wire("?op=aUN&t=" + alice + "&u=bobby&c=lake&");
		// A friend request from alice, which bobby confirms on the next line.
		wire("?op=sM&t=" + alice + "&u=bobby&c=hi&f=1&");
		wire("?op=confirmFriend&t=" + bob + "&u=alice&");
		// Alice and carol share a city, so carol lands in the city list; dave shares only the
		// region, so he lands in the region list.
		wire("?op=setUInfo&t=" + alice + "&c=Vienna&r=Austria&");
		wire("?op=setUInfo&t=" + carol + "&c=Vienna&r=Austria&");
		wire("?op=setUInfo&t=" + dave + "&c=Graz&r=Austria&");
		// a free sticker (a 1x1 raw picture) that bobby and carol wear; bobby sticks it on the phone of no member
		wire("?op=createSticker&t=" + bob + "&name=kitesurf&tagLine=wind&category=6&availability=0&w=1&h=1&type=raw&/xyz");
		// Carol accepts the sticker and wears it, which f_ relies on when alice takes the same
		// sticker and carol becomes interesting.
		wire("?op=stickerReqOp&t=" + carol + "&o=accs&u=kitesurf&s=kitesurf&z=6&");
		// Bobby resolves the device before sending it the sticker; that one sticker shows up as
		// the device's stickerCount of 1 in a_.
		wire("?op=resolveDevice&t=" + bob + "&bta=" + NO_MEMBER + "&");
		wire("?op=reqSendSticker&t=" + bob + "&o=stk&bta=" + NO_MEMBER + "&s=kitesurf&");
		// The arguments match the last digit of BOB_PHONE and NO_MEMBER.
		phoneNearby("2");
		phoneNearby("3");
		// The login comes after all server changes, so the MIDlet's first sync already sees them.
		logIn("alice", "secret1");
	}

	/**
	 * Waits for the info panel and reads its body by reflection before the key press closes it,
	 * then returns the text for the caller to compare.
	 */
	private static String info() throws Exception {
		await("an info message", new Condition() {
			public boolean holds() throws Exception {
				return infoShown();
			}
		});
		String text = (String) field(field(app.navigator.canvas, "infoPanel"), "body");
		press(-7);
		return text;
	}

	/** Moves the focus down (the screen's own key action) until this list shows this entry selected. */
	private static void select(ObjectList list, Object key) throws Exception {
		// The loop stops after 12 steps, so an entry the list never shows fails the assertion
		// below instead of looping forever.
		for (int i = 0; i < 12 && !(key.equals(((Object[]) field(list, "items"))[list.getSelected()]) && list.isFocused()); i++) {
			app.navigator.currentScreen.onAction(1);
		}
		assertEquals(key, ((Object[]) field(list, "items"))[list.getSelected()]);
	}

	/**
	 * Switches to tab 1 only when the hub is not already showing. It returns the hub, not the
	 * screen the item opens, so callers await their target screen themselves.
	 */
	private static ScreenContainer hub(String item) throws Exception {
		if (!(app.navigator.currentScreen instanceof HubScreen)) {
			app.navigator.showTab(1);
		}
		HubScreen hub = (HubScreen) awaitScreen(HubScreen.class);
		hub.onFieldSelected((UiItem) field(hub, item));
		return hub;
	}

	private static NearbyPeopleScreen nearby() throws Exception {
		hub("peopleItem");
		return (NearbyPeopleScreen) awaitScreen(NearbyPeopleScreen.class);
	}

	/**
	 * Runs one round of the update worker from the test thread, which lets a test pull the
	 * server's changes at a known point.
	 */
	private static void keepAlive() throws Exception {
		app.updateWorker.update(false);
	}

	@Test
	public void a_peopleAroundYou() throws Exception {
		// This is the client's contact store, which the screens read and the waits below poll.
		final ContactList people = app.state.contacts;
		await("carol in the city list, davey in the region list", new Condition() {
			public boolean holds() {
				return people.cityList.contains("carol") && people.regionList.contains("davey");
			}
		});
		// This encounter notice for bobby quotes the memo that alice set in setup.
		Prompt met = awaitDialog(145);
		assertTrue(met.message, met.message.startsWith("you just encountered bobby.\n"));
		assertTrue(met.message, met.message.contains("memo about bobby: \"lake\""));
		press(-6);
		// Kind 2 is the value the test waits for once the server has resolved the device.
		await("the phone of no member resolved", new Condition() {
			public boolean holds() {
				return ((UserData) people.contactsByName.get(NO_MEMBER)).kind == 2;
			}
		});
		final ObjectList nearby = (ObjectList) field(nearby(), "nearbyList");
		await("bobby and the phone of no member nearby", new Condition() {
			public boolean holds() throws Exception {
				java.util.List shown = java.util.Arrays.asList((Object[]) field(nearby, "items"));
				return shown.contains("bobby") && shown.contains(NO_MEMBER);
			}
		});
		UserData bobby = (UserData) people.contactsByName.get("bobby");
		// The client shows bobby's tagline "surfing" wrapped in single quotes.
		assertEquals("'surfing'", bobby.statusText);
		assertEquals("lake", bobby.memo);
		UserData device = (UserData) people.contactsByName.get(NO_MEMBER);
		assertEquals(2, device.encounterCount);
		assertEquals(1, device.stickerCount);
		// carol logs out: she leaves "in the city" with the next keepAlive
		wire("?op=keepAlive&t=" + carol + "&eof=1&");
		// Dave keeps his session alive, so only carol drops out of the lists.
		wire("?op=keepAlive&t=" + dave + "&");
		// Only the MIDlet's own keepAlive brings carol's logout into the client's lists.
		keepAlive();
		assertFalse(people.cityList.contains("carol"));
		assertTrue(people.regionList.contains("davey"));
	}

	@Test
	public void b_encountersOfADevice() throws Exception {
		NearbyPeopleScreen screen = nearby();
		select((ObjectList) field(screen, "nearbyList"), NO_MEMBER);
		choose("show encounters");
		EncountersScreen list = (EncountersScreen) awaitScreen(EncountersScreen.class);
		// Bobby heads the list because he met the device in setup.
		assertEquals("bobby", ((Object[]) field(field(list, "friendsList"), "items"))[0]);
		// the same from the device's profile
		nearby();
		// The selection goes through the screen object from the first call to nearby.
		select((ObjectList) field(screen, "nearbyList"), NO_MEMBER);
		choose("profile of");
		awaitScreen(DeviceScreen.class);
		choose("show encounters");
		awaitScreen(EncountersScreen.class);
		// The path through the device profile opens a new encounters screen instead of returning
		// the earlier one.
		assertNotSame(list, app.navigator.currentScreen);
	}

	@Test
	public void c_inviteNonMember() throws Exception {
		NearbyPeopleScreen screen = nearby();
		select((ObjectList) field(screen, "nearbyList"), NO_MEMBER);
		choose("invite to meetmate");
		awaitDialog(114);
		press(-7);
		InviteForm form = (InviteForm) awaitScreen(InviteForm.class);
		// Saving with the email still empty must be refused with the info text below.
		choose("save and continue");
		assertEquals("please enter the new members email.", info());
		((TextInputItem) field(form, "emailField")).setValue("tom@example.org");
		((TextInputItem) field(form, "phoneField")).setValue("0664");
		choose("save and continue");
		awaitDialog(141);
		press(-7);
		assertEquals("profile:\n tom@example.org\nhas been created successfully and an email has been sent.\n  0664\n  ", info());
		// the invited phone's owner signs up: his account has the e-mail of the invitation
		String tom = signUpOther("tommy", "secret5", NO_MEMBER);
		assertEquals("tom@example.org", wire("?op=getUInfo&t=" + tom + "&").getMap("i").getString("email"));
	}

	/** Types the term, walks up to "start search" and fires it. */
	private static void search(SearchForm form, int scope, String text) throws Exception {
		// The focus walk uses action 1 while focusIndex is below 2 and action 2 from there on, for
		// at most 9 steps. Scope and text are set only after the focus reaches the search button,
		// just before action 5 fires the search.
		settle();
		for (int i = 0; i < 9 && form.getFocusedChild() != field(form, "searchButton"); i++) {
			form.onAction(form.focusIndex < 2 ? 1 : 2);
		}
		((TextList) field(form, "scopeChoice")).setSelected(scope);
		((TextInputItem) field(form, "searchField")).setValue(text);
		form.onAction(5);
	}

	@Test
	public void d_search() throws Exception {
		// The hub's search item opens a MainMenu, and the search entry there opens the form.
		hub("searchItem");
		MainMenu menu = (MainMenu) awaitScreen(MainMenu.class);
		menu.onFieldSelected((UiItem) field(menu, "searchItem"));
		final SearchForm form = (SearchForm) awaitScreen(SearchForm.class);
		// "bo" has two characters, one below the minimum that the info text names.
		search(form, 1, "bo");
		assertEquals("please enter at least 3 characters.", info());
		search(form, 1, "bob");
		await("people found", new Condition() {
			public boolean holds() throws Exception {
				return field(form, "peopleResults") != null;
			}
		});
		select((ObjectList) field(form, "peopleResults"), "bobby");
		choose("profile of bobby");
		awaitScreen(ProfileForm.class);
		press(-6);
		awaitScreen(SearchForm.class);
		// The same form object is searched again, with scope 0 for stickers this time.
		search(form, 0, "kite");
		await("stickers found", new Condition() {
			public boolean holds() throws Exception {
				return field(form, "stickerResults") != null;
			}
		});
		select((ObjectList) field(form, "stickerResults"), "kitesurf");
		choose("show sticker profile");
		awaitScreen(StickerScreen.class);
	}

	@Test
	public void e_whatImDoing() throws Exception {
		hub("whatDoingItem");
		// StatusEditForm is a plain Displayable, so the wait checks getCurrent instead of using
		// awaitScreen.
		await("the form", new Condition() {
			public boolean holds() {
				return app.navigator.getCurrent() instanceof StatusEditForm;
			}
		});
		StatusEditForm form = (StatusEditForm) app.navigator.getCurrent();
		((TextField) field(form, "input")).setString("kiting at the lake");
		// Firing the accept command directly stands in for the user's key.
		form.commandAction((Command) field(form, "acceptCommand"), form);
		await("the new text", new Condition() {
			public boolean holds() {
				return "kiting at the lake".equals(app.state.tagline);
			}
		});
		HubScreen hub = (HubScreen) awaitScreen(HubScreen.class);
		// onEnter refreshes the hub rows, whose subtitle has to show the new text.
		hub.onEnter();
		assertEquals("kiting at the lake", ((ListRow) field(hub, "whatDoingItem")).subtitle);
		keepAlive();
		hub("profileItem");
		assertEquals("kiting at the lake", field(field(awaitScreen(ProfileScreen.class), "profileHeader"), "description"));
		// Bobby, as alice's friend, gets her new text under key "h".
		assertEquals("kiting at the lake", wire("?op=getFriends&t=" + bob + "&u=bobby&").getMap("e").getMap("alice").getString("h"));
	}

	@Test
	public void f_akiWorld() throws Exception {
		hub("akiWorldItem");
		WorldScreen world = (WorldScreen) awaitScreen(WorldScreen.class);
		world.onFieldSelected((UiItem) field(world, "peopleItem"));
		// Before alice wears any sticker, the people item goes through this dialog to the popular
		// stickers.
		awaitDialog(111);
		press(-7);
		awaitScreen(PopularStickersScreen.class);
		// alice takes the sticker carol wears: carol becomes interesting
		wire("?op=stickerReqOp&t=" + field(app.networkManager, "sessionToken") + "&o=accs&u=kitesurf&s=kitesurf&z=6&");
		app.navigator.navigate(world);
		world.onFieldSelected((UiItem) field(world, "peopleItem"));
		InterestingPeopleForm ip = (InterestingPeopleForm) awaitScreen(InterestingPeopleForm.class);
		assertEquals("carol", ip.people.getValue());
		// Each pair holds a world item and the "c" value expected for the selected update: alice's
		// own text, bobby's tagline, and the newest text of everyone.
		String[][] lists = { { "myStuffItem", "kiting at the lake" }, { "friendsEventsItem", "surfing" }, { "everyoneItem", "kiting at the lake" } };
		for (String[] l : lists) {
			app.navigator.navigate(world);
			world.onFieldSelected((UiItem) field(world, l[0]));
			ContactMenu updates = (ContactMenu) awaitScreen(ContactMenu.class);
			await("the list painted", () -> updates.updateList.getValue() != null); // the paint picks the selected key
			assertEquals(l[1], updates.updates.getMap((String) updates.updateList.getValue()).getString("c"));
		}
	}

	@Test
	public void g_akiOfTheWeek() throws Exception {
		// The keepAlive comes first, so the ranking reflects the current server state.
		keepAlive();
		HubScreen hub = (HubScreen) hub("weekItem");
		WeekWinnerScreen week = (WeekWinnerScreen) awaitScreen(WeekWinnerScreen.class);
		ObjectList ranking = (ObjectList) field(week, "rankingList");
		assertEquals("1", ((ParamMap) ranking.getValue()).getString("p"));
		// onEnter reloads the hub rows, and the week row then shows alice's place.
		hub.onEnter();
		assertEquals("your ranking: 1", ((ListRow) field(hub, "weekItem")).subtitle);
	}
}
