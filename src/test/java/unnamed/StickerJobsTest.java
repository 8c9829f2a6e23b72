/*
 * Takes alice's MIDlet through the sticker screens: creating stickers from the camera and from a
 * file, listing them, opening a profile, taking a popular sticker, sticking, requesting and
 * accepting stickers, throwing one away, writing a bulletin and sticking one on a nearby phone.
 * logInAlice first makes bobby and carol her friends, has bobby publish two stickers on the server
 * and logs alice in. The tests run in name order and depend on what the earlier ones leave on the
 * server, such as each sticker's wearer count. Other members act only over the wire with their
 * tokens, and message lets a test see what such a member would find on its next keepAlive.
 * openMessage instead polls alice's own phone and opens the matching message in her inbox.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


/**
 * Stickers. alice is the MIDlet; bobby (her friend) publishes a free sticker and one on
 * request, and acts over the wire as his own phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StickerJobsTest extends MidletHarness {

	/**
	 * phoneNearby receives only this address's twelfth character, from substring(11).
	 */
	static final String NO_MEMBER = "0B1000000003";

	/**
	 * Tokens of the two other members, used to act and to look things up as them over the wire.
	 */
	static String bob, carol;

	@BeforeClass
	public static void logInAlice() throws Exception {
		String alice = signUpOther("alice", "secret1", PHONE);
		bob = signUpOther("bobby", "secret2", "001122334455");
		// Each friendship is made in two steps: the other member sends alice a message with f=1,
		// then alice confirms it over the wire with her own token.
		wire("?op=sM&t=" + bob + "&u=alice&c=hi&f=1&");
		wire("?op=confirmFriend&t=" + alice + "&u=bobby&");
		carol = signUpOther("carol", "secret3", "001122334466");
		wire("?op=sM&t=" + carol + "&u=alice&c=hi&f=1&");
		wire("?op=confirmFriend&t=" + alice + "&u=carol&");
		// bobby's stickers, each with a 1x1 raw picture
		wire("?op=createSticker&t=" + bob + "&name=bob_free&category=12&availability=0&w=1&h=1&type=raw&/xyz");
		// Of bobby's two stickers, bob_free has availability 0 and bob_req has availability 1;
		// later tests take bob_free directly and have to request bob_req.
		wire("?op=createSticker&t=" + bob + "&name=bob_req&category=12&availability=1&w=1&h=1&type=raw&/xyz");
		phoneNearby(NO_MEMBER.substring(11));
		// alice logs in last, so her first session already sees both friends and the nearby phone.
		logIn("alice", "secret1");
	}

	/** Fire on a screen's item. */
	static void select(ScreenContainer s, String item) throws Exception {
		((FieldListener) s).onFieldSelected((UiItem) field(s, item));
	}

	/** Moves down a sticker list (the screen's own key action) until this sticker is highlighted. */
	static void highlight(ListItemBase list, String name) throws Exception {
		// At most 60 rounds of 50 ms, about 3 s. The list moves down only on every fifth round (i
		// = 4, 9, ...), which gives it time to load and redraw between moves; if the sticker is
		// never reached, the assertion fails.
		for (int i = 0; i < 60 && !name.equals(list.getValue()); i++) {
			if (i % 5 == 4) {
				app.navigator.currentScreen.onAction(1);
			}
			app.navigator.refresh();
			Thread.sleep(50);
		}
		assertEquals(name, list.getValue());
	}

	static String info() throws Exception {
		await("an info message", () -> infoShown());
		// The message is read and then dismissed with -7, so callers always get back to the screen
		// underneath.
		String text = (String) field(field(app.navigator.canvas, "infoPanel"), "body");
		press(-7);
		return text;
	}

	/**
	 * Always starts from the hub via tab 1, so it works from whatever screen the previous step
	 * left.
	 */
	static ScreenContainer stickers(String item) throws Exception {
		app.navigator.showTab(1);
		select(awaitScreen(HubScreen.class), "stickersItem");
		ScreenContainer s = awaitScreen(StickersForm.class);
		select(s, item);
		return s;
	}

	static StickerSectionList myStickers() throws Exception {
		stickers("myStickersItem");
		UserStickersScreen s = (UserStickersScreen) awaitScreen(UserStickersScreen.class);
		assertEquals("my stickers", s.title);
		return (StickerSectionList) field(s, "stickerView");
	}

	/** The new message of this type about this sticker that a member's phone finds with its next keepAlive. */
	static ParamMap message(String token, int type, String sticker) throws Exception {
		// Each call makes one keepAlive as that member, and it returns the first message that
		// matches both the type and the sticker name, or null.
		ParamMap m = wire("?op=keepAlive&t=" + token + "&").getMap("m");
		for (Object id : m.keySet()) {
			ParamMap x = m.getMap(id);
			if (x.getInt("t") == type && sticker.equals(x.getString("as"))) {
				return x;
			}
		}
		return null;
	}

	/** alice's phone polls (as its UpdateWorker does) and opens the new message of this type about this sticker. */
	static MessageReadScreen openMessage(int type, String sticker) throws Exception {
		// The worker's update is called directly rather than waiting for its own cycle, so the
		// inbox already holds the message when it is scanned.
		app.updateWorker.update(false);
		for (Object o : app.state.inbox.messagesById.values()) {
			Message m = (Message) o;
			// Only unread messages count, so an earlier message about the same sticker that was
			// already opened is skipped.
			if (m.type == type && sticker.equals(m.stickerName) && !m.read) {
				app.navigator.openMessage(m.messageId, app.state.inbox);
				return (MessageReadScreen) awaitScreen(MessageReadScreen.class);
			}
		}
		fail("no message of type " + type + " about " + sticker);
		return null;
	}

	static StickerScreen profile(String name) throws Exception {
		highlight(myStickers(), name);
		choose("show sticker profile");
		return (StickerScreen) awaitScreen(StickerScreen.class);
	}

	/**
	 * Looks the sticker up as bobby, whichever member published it.
	 */
	static ParamMap sticker(String name) throws Exception {
		return wire("?op=getSticker&t=" + bob + "&s=" + name + "&");
	}

	@Test
	public void a_createStickerWithCameraPicture() throws Exception {
		stickers("createItem");
		select(awaitScreen(PhotoSourceScreen.class), "cameraItem");
		// Dialog 119 is confirmed before the picture source opens; the viewfinder has to have its
		// videoControl before -7 takes the picture.
		awaitDialog(119);
		press(-7);
		ScreenContainer camera = awaitScreen(CameraViewfinder.class);
		await("the viewfinder", () -> field(camera, "videoControl") != null);
		press(-7);
		awaitScreen(PhotoPreviewScreen.class);
		await("the preview", () -> !app.navigator.canvas.busy);
		press(-7);
		CreateStickerForm form = (CreateStickerForm) awaitScreen(CreateStickerForm.class);
		TextInputItem name = (TextInputItem) field(form, "nameField");
		// The names are tried in order, and each one is refused by the next check in line. The
		// rights checkbox is ticked only after the refusal for moose_fan, which is what lets
		// BOB_FREE reach the name check; it is then refused as already used, so sticker names
		// clash regardless of case.
		String[][] refusals = { { "ab", "error: input is too short (min. 3 characters)" },
				{ "alice", "error: please fill in all fields" },
				{ "moose fan", "name of your sticker: only numbers (0-9), characters (aA-zZ), underscores (_) and minus (-)." },
				{ "moose_fan", "error: please consider that stiqa is used by minors." },
				{ "BOB_FREE", "the chosen sticker's name is already being used." } };
		for (String[] r : refusals) {
			name.setValue(r[0]);
			press(-7);
			assertTrue(r[0], info().startsWith(r[1]));
			if (r[0].equals("moose_fan")) {
				((CheckBoxItem) field(form, "rightsCheckbox")).notifyChanged();
			}
		}
		((TextInputItem) field(form, "aboutTextField")).setValue("for moose lovers");
		((TextList) field(form, "categoryChoices")).setSelected(5);
		// Selecting the category item after setSelected(5) confirms the choice. The sticker then
		// turns up in the search map under section "6".
		select(form, "categoryChoices");
		((CheckBoxItem) field(form, "bulletinCheckbox")).notifyChanged();
		name.setValue("moose_fan");
		press(-7);
		StickerScreen s = (StickerScreen) awaitScreen(StickerScreen.class);
		assertEquals("sticker moose_fan", s.title);
		ParamMap st = sticker("moose_fan");
		assertEquals("alice", st.getString("u"));
		assertEquals("for moose lovers", st.getString("d"));
		assertEquals("3", st.getString("p"));
		// p "3" and am "1" are the server's record of the form's defaults and the ticked bulletin
		// box; d_ reads them back on the phone as availability 3 and bulletins allowed.
		assertEquals("1", st.getString("am"));
		assertNotNull(wire("?op=getStickers&t=" + bob + "&type=search&filter=moose&").getMap("s").getMap("6").get("moose_fan"));
	}

	@Test
	public void b_createStickerWithPictureFromFile() throws Exception {
		// The emulator exposes this folder under its filesystem root c; a blank 30×20 PNG written
		// there is offered by the picture picker.
		File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/stickerjobs");
		dir.mkdirs();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "moose.png"));
		stickers("createItem");
		select(awaitScreen(PhotoSourceScreen.class), "libraryItem");
		awaitDialog(119);
		press(-7);
		ScreenContainer picker = awaitScreen(PicturePickerScreen.class);
		ThumbnailList list = (ThumbnailList) field(picker, "pictureList");
		Object[] files = (Object[]) field(list, "items");
		// Presses -2 once for each file listed ahead of moose.png, in the picker's own order; the
		// await then confirms the selection has landed.
		for (int i = 0; !((ContactInfo) files[i]).fileName.equals("moose.png"); i++) {
			press(-2);
		}
		await("moose.png chosen", () -> "moose.png".equals(((ContactInfo) list.getValue()).fileName));
		press(-5);
		awaitScreen(PhotoPreviewScreen.class);
		press(-7);
		CreateStickerForm form = (CreateStickerForm) awaitScreen(CreateStickerForm.class);
		((TextInputItem) field(form, "nameField")).setValue("moose_req");
		((TextList) field(form, "availabilityChoices")).setSelected(1);
		select(form, "availabilityChoices");
		((CheckBoxItem) field(form, "rightsCheckbox")).notifyChanged();
		press(-7);
		assertEquals("sticker moose_req", awaitScreen(StickerScreen.class).title);
		assertEquals("2", sticker("moose_req").getString("p"));
	}

	@Test
	public void c_myStickers() throws Exception {
		StickerSectionList list = myStickers();
		// Sections are keyed by category: moose_fan under "6" with one wearer, moose_req under
		// "1".
		assertEquals("1", list.items.getMap("6").getMap("moose_fan").getString("w"));
		assertNotNull(list.items.getMap("1").get("moose_req"));
		// The picture must replace the list's placeholder, not just be present in the cache.
		await("the sticker's picture", () -> list.imageCache.get("moose_fan") != null && list.imageCache.get("moose_fan") != list.placeholder);
		press(-6);
		ListRow mine = (ListRow) field(awaitScreen(StickersForm.class), "myStickersItem");
		// The subtitle is polled because the count on the stickers form may update after the
		// screen returns.
		await("2 stickers", () -> "2 stickers".equals(mine.subtitle));
	}

	@Test
	public void d_stickerProfile() throws Exception {
		// bobby accepts moose_fan and posts a bulletin before the profile opens, so it shows two
		// wearers and that bulletin.
		wire("?op=stickerReqOp&t=" + bob + "&o=accs&u=moose_fan&s=moose_fan&z=6&");
		wire("?op=aST&t=" + bob + "&s=moose_fan&c=hello%20wearers&");
		StickerScreen s = profile("moose_fan");
		Sticker st = s.getSticker();
		assertEquals("alice", st.publisher);
		assertEquals("for moose lovers", st.description);
		assertEquals(2, st.wearerCount);
		assertEquals(3, st.availability);
		assertTrue(st.owned);
		assertTrue(st.bulletinsAllowed);
		assertEquals("hello wearers", ((ParamMap) st.bulletins.elements().nextElement()).getString("c"));
		await("the sticker's picture", () -> field(field(s, "stickerView"), "image") != null);
		choose("show all sticker wearers");
		FriendsScreen wearers = (FriendsScreen) awaitScreen(FriendsScreen.class);
		assertEquals("wearers of moose_fan", wearers.title);
		assertTrue(((ListItemBase) wearers.sharedList).items.containsKey("bobby"));
	}

	@Test
	public void e_popularStickers() throws Exception {
		// Taking bob_free with the love topic files it under section "6" and raises its server
		// wearer count from 1 to 2.
		stickers("popularItem");
		ScreenContainer popular = awaitScreen(PopularStickersScreen.class);
		highlight((ListItemBase) field(popular, "stickerList"), "bob_free");
		choose("take sticker");
		select(awaitScreen(StickerTopicForm.class), "loveItem");
		assertEquals("you are now a wearer of 'bob_free'.", info());
		assertNotNull(myStickers().items.getMap("6").get("bob_free"));
		assertEquals("2", sticker("bob_free").getString("w"));
	}

	@Test
	public void f_sendRequestAccept() throws Exception {
		// alice sticks moose_fan on carol, who accepts it
		highlight(myStickers(), "moose_fan");
		choose("stick sticker on...");
		RecipientPickerScreen picker = (RecipientPickerScreen) awaitScreen(RecipientPickerScreen.class);
		// Moves focus down at most five times until carol's row is focused, then selects whichever
		// row has focus.
		for (int i = 0; i < 5 && !(picker.getFocusedChild().getValue() instanceof UserData
				&& "carol".equals(((UserData) picker.getFocusedChild().getValue()).nickname)); i++) {
			picker.onAction(1);
		}
		picker.onFieldSelected(picker.getFocusedChild());
		await("the optional message", () -> app.navigator.getCurrent() instanceof EditForm);
		EditForm note = (EditForm) app.navigator.getCurrent();
		// The optional note is accepted empty, which brings up the confirmation (dialog 144).
		note.commandAction((Command) field(note, "acceptCommand"), note);
		assertEquals("do you really want to stick the sticker 'moose_fan' on carol?", awaitDialog(144).message);
		press(-7);
		await("carol's offer", () -> message(carol, 4, "moose_fan") != null);
		wire("?op=stickerReqOp&t=" + carol + "&o=accs&u=alice&s=moose_fan&z=1&");
		// moose_fan now has three wearers: alice, bobby and carol.
		assertEquals("3", sticker("moose_fan").getString("w"));
		// carol requests moose_req; alice, its publisher, grants it from the request message
		wire("?op=reqSendSticker&t=" + carol + "&o=req&s=moose_req&");
		// alice publishes moose_req, so she can grant carol's request straight from the request
		// message (type 3); carol then receives a type 4 offer.
		openMessage(3, "moose_req");
		choose("stick sticker on...");
		assertEquals("sticker request confirmed", info());
		assertNotNull(message(carol, 4, "moose_req"));
		// alice requests bob_req, found by a search; bobby grants it; alice accepts the offer
		app.navigator.showTab(15);
		SearchForm search = (SearchForm) awaitScreen(SearchForm.class);
		((TextInputItem) field(search, "searchField")).setValue("bob_req");
		select(search, "searchButton");
		await("the search result", () -> field(search, "stickerResults") != null);
		for (int i = 0; i < 5 && search.getFocusedChild() != field(search, "stickerResults"); i++) {
			search.onAction(1);
		}
		assertEquals("bob_req", search.getUserData());
		choose("request sticker");
		assertEquals("sticker request has been send", info());
		assertNotNull(message(bob, 3, "bob_req"));
		// bobby grants the request over the wire, and alice opens the resulting type 4 offer on
		// her phone.
		wire("?op=stickerReqOp&t=" + bob + "&o=accr&u=alice&s=bob_req&");
		openMessage(4, "bob_req");
		choose("accept sticker");
		awaitDialog(113);
		press(-7);
		// The topic decides the section: the missing topic files bob_req under "8", whereas the
		// love topic put bob_free under "6".
		select(awaitScreen(StickerTopicForm.class), "missingItem");
		assertEquals("you are now a wearer of 'bob_req'.", info());
		assertNotNull(myStickers().items.getMap("8").get("bob_req"));
	}

	@Test
	public void g_throwAway() throws Exception {
		profile("bob_free");
		choose("throw away sticker");
		awaitDialog(112);
		press(-7);
		assertEquals("'bob_free' was removed from yours stickers", info());
		assertNull(myStickers().items.getMap("6").get("bob_free"));
		// Throwing bob_free away drops its wearer count back from 2 to 1.
		assertEquals("1", sticker("bob_free").getString("w"));
	}

	@Test
	public void h_bulletin() throws Exception {
		profile("moose_fan");
		choose("write bulletin");
		await("the bulletin form", () -> app.navigator.getCurrent() instanceof MessageComposer);
		MessageComposer text = (MessageComposer) app.navigator.getCurrent();
		text.setString("moose meeting tonight");
		text.commandAction((Command) field(text, "sendCommand"), text);
		// The bulletin reaches both other wearers as a type 1 message; bobby's arrival is awaited
		// before carol's text is checked.
		await("bobby's bulletin", () -> message(bob, 1, "moose_fan") != null);
		assertEquals("moose meeting tonight", message(carol, 1, "moose_fan").getString("c"));
	}

	@Test
	public void i_stickStickerOnAPhoneNearby() throws Exception {
		// kind 2 marks the nearby phone, whose address is not a member, in alice's contacts; it
		// must appear there before the nearby tab is searched.
		await("the phone nearby", () -> ((UserData) app.state.contacts.contactsByName.get(NO_MEMBER)).kind == 2);
		app.navigator.showTab(6);
		ScreenContainer nearby = awaitScreen(NearbyPeopleScreen.class);
		for (int i = 0; i < 5 && !NO_MEMBER.equals(((UserData) nearby.getFocusedChild().getValue()).address); i++) {
			nearby.onAction(1);
		}
		choose("profile of");
		awaitScreen(DeviceScreen.class);
		choose("show stickers");
		// Dialog 142 is confirmed before alice's own sticker list opens for picking.
		awaitDialog(142);
		press(-7);
		highlight((ListItemBase) field(awaitScreen(UserStickersScreen.class), "stickerView"), "moose_fan");
		choose("stick this sticker on");
		assertTrue(awaitDialog(143).message.startsWith("do you really want to stick the sticker 'moose_fan' on "));
		press(-7);
		// Looked up over the wire by the phone's address, the stuck sticker appears in section
		// "13".
		await("moose_fan on the phone", () -> wire("?op=getStickers&t=" + bob + "&bta=" + NO_MEMBER + "&").getMap("s").getMap("13").get("moose_fan") != null);
	}
}
