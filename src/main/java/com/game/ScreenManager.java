/*
 * Owns what the device display shows. ScreenContainer screens are drawn on one shared MainCanvas,
 * while LCDUI Screens such as the message composer are handed to the display directly. navigate
 * pushes a container onto the canvas, giving it a parent the first time it is entered so
 * showParent can step back, and sets the slide flags for the transition. refresh then decides
 * whether the canvas or the last LCDUI Screen belongs in front, while dialogs, busy and info
 * overlays appear on the canvas. Every display change goes through giveDisplay, which skips
 * repeating the displayable set last.
 */
package com.game;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;

import unnamed.EntryStore;
import unnamed.HubScreen;
import unnamed.Category;
import unnamed.AddBuddyForm;
import unnamed.Contact;
import unnamed.MyFriendsScreen;
import unnamed.HelpScreen;
import unnamed.InviteForm;
import unnamed.LevelBar;
import unnamed.LoginScreen;
import unnamed.MainCanvas;
import unnamed.MainMenu;
import unnamed.MailMenuScreen;
import unnamed.Message;
import unnamed.MessageComposer;
import unnamed.MessageReadScreen;
import unnamed.MessagesScreen;
import unnamed.ReadMessagesScreen;
import unnamed.NearbyPeopleScreen;
import unnamed.ObjectList;
import unnamed.ParamMap;
import unnamed.ProfileData;
import unnamed.ProfileEditForm;
import unnamed.ProfileScreen;
import unnamed.Prompt;
import unnamed.PopularStickersScreen;
import unnamed.Region;
import unnamed.ResultList;
import unnamed.ScreenContainer;
import unnamed.SearchForm;
import unnamed.SettingsScreen;
import unnamed.SettingsWindow;
import unnamed.SignUpForm;
import unnamed.StickerScreen;
import unnamed.StickerTopicForm;
import unnamed.TextUtil;
import unnamed.TimeZoneScreen;
import unnamed.BusyIndicator;
import unnamed.UserData;

public final class ScreenManager {
	
	/**
	 * Single canvas that draws the current container, prompts and the busy indicator; created
	 * once, in the constructor.
	 */
	public MainCanvas canvas;

	private Display display;

	/**
	 * Last LCDUI Screen given to the display; it is kept after the canvas takes over, with
	 * screenActive telling whether it is still in front.
	 */
	public Screen screen;

	/**
	 * Container the canvas shows now; it becomes the parent of the next container entered for the
	 * first time.
	 */
	public ScreenContainer currentScreen;

	public int canvasWidth;

	/**
	 * Tab screens are built on first use in showTab and reused afterwards, so they keep their
	 * state between visits.
	 */
	private HubScreen hubScreen;

	private MailMenuScreen mailScreen;

	private MyFriendsScreen friendsScreen;

	private NearbyPeopleScreen nearbyScreen;

	private ReadMessagesScreen readMessagesScreen;

	private MessagesScreen sentMessagesScreen;

	/**
	 * One prompt reused for every dialog; each showDialog overwrites its kind, data and texts.
	 */
	private Prompt alert;

	public boolean screenActive = false;

	public boolean canvasHidden = false;

	public SearchForm searchForm;

	/**
	 * Changed only through setMinimized; minimize() itself does not set it.
	 */
	private boolean minimized = false;

	private CredentialStore credentials;

	private SignUpForm signupScreen;

	private ProfileEditForm profileEditForm;

	/**
	 * Displayable passed to the display last, compared against in giveDisplay.
	 */
	private Displayable lastGiven;

	//------------------------------------------------------------------------------------------------------------------

	public ScreenManager(Display display) {
		this.display = display;
		this.canvas = new MainCanvas(this);
		this.credentials = CredentialStore.getInstance();
	}

	/**
	 * The stored setting notifyStickerClose set to "1" turns on transitions; any other value,
	 * including a missing key, which reads as an empty string, pushes without one.
	 */
	public final void navigate(ScreenContainer screen) {
		
		if (credentials.get("notifyStickerClose").equals("1"))
			pushScreen(screen,true);
		else
			pushScreen(screen,false);
		
	}
	
	public final void pushScreen(ScreenContainer screen,boolean animate) {

		// The canvas goes in front first; this also clears screenActive, so a later refresh keeps
		// the canvas rather than an LCDUI Screen.
		setCurrentDisplayable(canvas);

		// A screen entered before keeps its original parent and size; only its menu scroll runs
		// again.
		if (screen.entered) {

			// Flags are set while currentScreen still holds the screen being left, which the
			// comparison needs.
			if (animate)
				updateNavigationFlags(screen);

			screen.scrollMenu();

		} else {
			
			if (animate)
				updateNavigationFlags(screen);
			
			screen.onEnter();
			// The parent is the container being left, and the new screen fills the whole canvas
			// from the origin.
			screen.setParent(this.currentScreen);
			screen.height = canvas.getHeight();
			screen.width = canvas.getWidth();
			screen.originX = 0;
			screen.originY = 0;

			screen.entered = true;

			screen.scrollMenu();
		}

		// Recorded only after the steps above, which all read the previous currentScreen.
		this.currentScreen = screen;
		this.canvas.setWindow(screen);
	}

	//------------------------------------------------------------------------------------------------------------------

	private void updateNavigationFlags(ScreenContainer screen) {
		
		// transitionState 1 means animate; it drops to 0 when there is no current screen or the
		// screen returns to itself.
		canvas.transitionState = 1;

		if (currentScreen != null) {
			
			//returns to itself
			if (screen == currentScreen)
				canvas.transitionState = 0;
				
			// slideLeft is true only when moving to the parent of the current screen: going from a
			// screen back to the one it was first entered from slides left, and going to any other
			// screen does not.
			if ((screen == null) || (currentScreen.getParent()==null) || (screen != currentScreen.getParent())) 
				canvas.slideLeft = false;
			else //returns to parent
				canvas.slideLeft = true;

		} else
			canvas.transitionState = 0;
		
		this.refresh();
		// serviceRepaints blocks until the pending repaint is done, so the frame with the new
		// flags is painted before pushScreen continues.
		canvas.serviceRepaints();
		
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void refresh() {
		
		// The canvas stays in front when no LCDUI Screen is active or when it shows a busy
		// indicator, an info message or an undismissed prompt; only otherwise does the stored
		// Screen get the display back.
		if (!screenActive || (screen==null) || canvas.busy || canvas.infoShown || !canvas.promptDismissed) {
			
			canvas.setFullScreenMode(true);
			
			canvas.repaint();
		} else {
			setCurrentDisplayable(screen);
			canvas.repaint();
		}
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showParent(ScreenContainer screen) {
		// A root container, whose parent is null, leaves the display unchanged.
		if (screen.getParent() != null)
			navigate(screen.getParent());
	}

	//------------------------------------------------------------------------------------------------------------------

	public final BusyIndicator showBusy(String label) {

		// refresh runs both before and after the canvas takes the display; any exception is
		// swallowed and the indicator is still returned.
		try {
			canvas.showBusy(label);
			refresh();
			giveDisplay(canvas);
			refresh();
		} catch (Exception e) {
		}
		return canvas.getBusyIndicator();
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showMessage(String text) {
		giveDisplay(canvas);
		canvas.showInfo("meetpoint",text);
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showDialog(int type, Object args) {

		// Created on first use and reused, so an open dialog's content is replaced by the next
		// call.
		if (alert == null) {
			alert = new Prompt();
		}

		// The type and argument stay on the prompt alongside its texts.
		alert.kind = type;
		alert.data = args;

		// args must match the type: a Message for 5 and 7, an Integer for 6, a String for 10, a
		// StickerScreen for 112, a String array for 143 and 144, and a ParamMap for 141 and 145; a
		// wrong type throws ClassCastException.
		switch (type) {

		case 1:

			alert.setYesNo("hint", "why not let meetpoint run in the background?! to do that choose 'minimize' in the main menu.\n\nquit meetpoint anyway?");

			break;

		case 3:

			alert.setYesNo("remove friend?", TextUtil.format("do you really want to remove %s from your list of friends?", String.valueOf(args)));

			break;

		case 4: {

			// args is the list entry whose value holds the message.
			Message msg = (Message) ((ObjectList) args).getValue();
			alert.setYesNo("delete message?", TextUtil.format("do you really want to delete the message from %s?", msg.senderName));

			break;
		}

		case 5:

			alert.setYesNo("meetpoint", TextUtil.format("new message from %s. read now?", ((Message) args).senderName));

			break;

		case 6:

			// With args 3 the text reads "3 new messages. read now?".
			alert.setYesNo("meetpoint", "" + (Integer) args + " new messages. read now?");

			break;

		case 7: {

			Message msg = (Message) args;
			// the sender's name fills both placeholders
			String question = TextUtil.format("should %s be ignored? %s won't be able to write you messages then.", msg.senderName);

			alert.setYesNo("meetpoint", TextUtil.format(question, msg.senderName));

			break;
		}

		case 8:

			alert.setAll("welcome to meetpoint!", "make the discovery of a lifetime. for free.\n\na data plan is required though, which may cause additional costs. please refer to your carrier for details.", "quit", "next");

			break;

		case 10:

			alert.setYesNo("meetpoint", (String) args);

			break;

		case 111:

			alert.setInfo("the moose doesn't know you good enough yet. press 'ok' and pick up some stickers, so meetpoint can recommend other members that could be interesting for you.");

			break;

		case 112:

			alert.setYesNo("meetpoint", TextUtil.format("do you really want to throw away the sticker %s?", ((StickerScreen) args).getSticker().name));

			break;

		case 113:

			alert.setInfo("please choose the category where you want the sticker to appear.");

			break;

		case 114:

			alert.setInfo("this option creates a new profile, sends an email-invitation and activates the new members' mobile phone. you must have the invitees consent!");

			break;

		case 116:

			alert.setAll("take sticker", "what are stickers?\n\nstickers are little icons or symbols. you can use them to show who you are and what you like. every user can create new stickers just by uploading a picture file. now you can collect some stickers and stick them on your profile. ", "back", "next");

			break;

		case 118:

			// The stored hai value chooses the text: "1" asks to update, "0" asks to install, and
			// anything else, including a missing key, gives a general install question.
			if (credentials.get("hai").equals("1"))
				alert.setYesNo("install helper plug-in?", "do you want to update the meetpoint plug-in now? meetpoint will quit and you can restart it after the installation.\n\nupdate meetpoint plug-in?");
			else if (credentials.get("hai").equals("0"))
				alert.setYesNo("install helper plug-in?", "with the free meetpoint plug-in you can discover even more people. meetpoint will quit for the installation, and you can restart it afterwards.\n\ninstall meetpoint plug-in now?");
			else
				alert.setYesNo("install helper plug-in?", "to help you discover more people around you meetpoint needs a little plug-in, that you can install now. ok?");

			break;

		case 119:

			alert.setInfo("please consider that meetpoint is used by minors. please only upload pictures that are suitable for minors, because we are obliged to delete them otherwise.");

			break;

		case 141: {

			ParamMap invite = (ParamMap) args;
			
			// Lists email, telnr and event, each on its own line indented by two spaces under the
			// heading.
			alert.setAll("create profile?", "create profile?".concat("\n  ".concat((String) invite.get("email")).concat("\n  ".concat((String) invite.get("telnr")).concat("\n  ".concat((String) invite.get("event"))))), "back", "ok");

			break;
		}

		case 142: {

			// args is the contact's name, used as the key into the controller's contact table.
			UserData ud = (UserData) AppController.getInstance().state.contacts.contactsByName.get(args);

			alert.setYesNo("put sticker on?", ud.friendlyName.concat(" doesn't wear any stickers yet. do you want to stick one on?"));

			break;
		}

		case 143: {

			String[] stickerAndBuddy = (String[]) args;
			UserData ud = (UserData) AppController.getInstance().state.contacts.contactsByName.get(stickerAndBuddy[1]);
			// Formatted in two passes like case 7: the first supplies the sticker name from
			// element 0, the second the friendly name of the contact named by element 1.
			String question = TextUtil.format("do you really want to stick the sticker '%s' on %s?", stickerAndBuddy[0]);

			alert.setYesNo("put sticker on?", TextUtil.format(question, ud.friendlyName));

			break;
		}

		case 144: {

			String[] stickerAndUser = (String[]) args;

			String question = TextUtil.format("do you really want to stick the sticker '%s' on %s?", stickerAndUser[0]);

			alert.setYesNo("put sticker on?", TextUtil.format(question, stickerAndUser[1]));

			break;
		}

		case 145: {

			ParamMap encounter = (ParamMap) args;
			Vector actors = (Vector)encounter.get("actors");
			
			// More than one actor offers the nearby people list; a single actor offers that
			// person's profile.
			if (actors.size()>1)
				alert.setYesNo("meetpoint", ((String) encounter.get("txt")).concat("\nshow 'people around you' now?"));
			else
				alert.setYesNo("meetpoint", ((String) encounter.get("txt")).concat("\nlook at the profile now?"));

			break;
		}

		case 7878:

			alert.setYesNo("are you already a member?", "do you already have an meetpoint username and password?");

			break;
		}
		
		// The prompt is shown on the canvas, which takes the display first.
		giveDisplay(canvas);
		canvas.setPrompt(alert);
		
		refresh();
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showLogin() {
		LoginScreen ls = new LoginScreen();
		navigate(ls);
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showInviteForm(String nickname, String id, String eventCode) {
		InviteForm form = new InviteForm(nickname, id, eventCode);
		navigate(form);
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showStickerTopics(Message sticker) {
		StickerTopicForm form = new StickerTopicForm(sticker, null);
		navigate(form);
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showPopularStickers(String levelBarKey, boolean showNext, ParamMap stickers) {

		PopularStickersScreen screen = new PopularStickersScreen(stickers, showNext);

		LevelBar levelBar = null;

		if (levelBarKey != null) {

			levelBar = LevelBar.find(levelBarKey);

			// The bar is set to level 3 and attached only when it is found and showNext is true;
			// otherwise the screen goes without one.
			if ((levelBar != null) && showNext) {
				levelBar.setLevel(3);
				screen.setLevelBar(levelBar);
			}
		}

		navigate(screen);
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showTimeZones(Region region) {
		// Each zone gets a string key from its position, so three zones give keys "0", "1" and
		// "2"; keys keeps them in list order and hash maps each key to its Category.
		Vector keys = new Vector();
		ParamMap hash = new ParamMap();
		int cnt = 0;

		ResultList list = region.getTimeZones();

		// a single choice is taken directly
		if (list.size() == 1) {
			onTimeZoneChosen(list.nextItem());
			return;
		}

		while (list.hasMoreElements()) {
			keys.addElement(String.valueOf(cnt));
			hash.put(String.valueOf(cnt++), (Category) list.nextElement());
		}

		TimeZoneScreen ts = new TimeZoneScreen();
		ts.showChoices(keys, hash);

		navigate(ts);
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void openMessage(String messageId, EntryStore folder) {
		MessageReadScreen ms = new MessageReadScreen();
		// The folder is passed along with the message found under messageId in it.
		ms.setup(folder, (Message) folder.messagesById.get(messageId));
		navigate(ms);
		refresh();
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showComposer(String recipient, ScreenContainer returnScreen, String suffix,int mode) {
		MessageComposer form = new MessageComposer(recipient,mode);
		form.configure(this, returnScreen, suffix);
		// The composer is given the display directly instead of being pushed, so currentScreen and
		// the parent chain stay as they were; returnScreen goes to configure.
		setCurrentDisplayable(form);
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showSignup() {
		// A fresh form each time, kept in a field because onTimeZoneChosen hands the chosen zone
		// back to it.
		this.signupScreen = new SignUpForm();
		LevelBar levelBar = new LevelBar(3);
		levelBar.register("signup");
		this.signupScreen.setLevelBar(levelBar);
		navigate(signupScreen);
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showProfileEditor(ProfileData profile, Contact contact, String levelBarKey, boolean ownProfile) {
		// Kept in a field because onCityChosen returns the chosen city to it.
		profileEditForm = new ProfileEditForm(profile, contact, ownProfile);

		if (levelBarKey != null) {
			LevelBar levelBar = LevelBar.find(levelBarKey);
			profileEditForm.setLevelBar(levelBar);
		}

		navigate(profileEditForm);
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showScreenByCode(int code) {

		// Each code builds a new screen instance, unlike the cached tab screens; an unknown code
		// only refreshes.
		switch (code) {
	
			case 14: {
	
				navigate(new MainMenu());
				break;
			}
	
			case 13: {
	
				navigate(new SettingsScreen());
				break;
			}
	
			case 17: {
	
				navigate(new AddBuddyForm());
				break;
			}
	
			case 16: {
	
				navigate(new ProfileScreen());
				break;
			}
	
			case 11: {
	
				navigate(new SettingsWindow());
				break;
			}
	
			case 10: {
	
				navigate(new HelpScreen());
				break;
			}
			
		}
		
		refresh();

	}

	//------------------------------------------------------------------------------------------------------------------

	public final void showTab(int c) {

		// Tab codes map to screens built once and reused; an unknown code only refreshes.
		switch (c) {
			case 1: {

				if (hubScreen == null)
					hubScreen = new HubScreen();

				navigate(hubScreen);
				break;
			}
	
			case 2: {
	
				if (mailScreen == null)
					mailScreen = new MailMenuScreen();
	
				navigate(mailScreen);
	
				break;
			}
	
			case 5: {
	
				if (friendsScreen == null)
					friendsScreen = new MyFriendsScreen();
	
				navigate(friendsScreen);
	
				break;
			}
	
			case 6: {
	
				if (nearbyScreen == null)
					nearbyScreen = new NearbyPeopleScreen();
	
				navigate(nearbyScreen);
	
				break;
			}
	
			case 8: {
	
				if (readMessagesScreen == null)
					readMessagesScreen = new ReadMessagesScreen();
	
				// A screen already entered refreshes its list here, because navigate will not run
				// its onEnter again.
				if (readMessagesScreen.entered)
					readMessagesScreen.refreshList();
	
				navigate(readMessagesScreen);
	
				break;
			}
	
			case 9: {
	
				if (sentMessagesScreen == null)
					sentMessagesScreen = new MessagesScreen();
	
				if (sentMessagesScreen.entered)
					sentMessagesScreen.refreshList();
	
				navigate(sentMessagesScreen);
	
				break;
			}
	
			case 15: {
	
				if (searchForm == null)
					searchForm = new SearchForm();
	
				navigate(searchForm);
	
				break;
			}
			
		}

		refresh();
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void minimize() {
		// Sets a null display, which in MIDP 2.0 asks the device to move the application to the
		// background; screenActive drops to false.
		this.setCurrentDisplayable(null);
		new UnavailableNoticeThread(this, "UiController.minimize()").start();
	}

	//------------------------------------------------------------------------------------------------------------------

	public final int getMenuSelection() {
		return canvas.menu.getSelected();
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void setCurrentDisplayable(Displayable d) {
		// Only LCDUI Screens are remembered for refresh; any other displayable, including null,
		// clears screenActive but leaves screen as it was.
		if (d instanceof Screen) {
			screenActive = true;
			screen = (Screen) d;
		} else
			screenActive = false;

		giveDisplay(d);
	}

	// a displayable goes to the display once: setting it again in the same event would hide it (null always passes)
	private void giveDisplay(Displayable d) {
		if (d == null || d != lastGiven)
			display.setCurrent(d);
		lastGiven = d;
	}

	//------------------------------------------------------------------------------------------------------------------

	public final void onCityChosen(Contact city) {
		// Needs showProfileEditor to have run first, since it creates the form that takes the
		// result.
		profileEditForm.onResult(this, city);
		navigate(profileEditForm);
	}
	
	//------------------------------------------------------------------------------------------------------------------

	public final void onTimeZoneChosen(Category timeZone) {

		// cc is stored only when a region matches the zone, and tz only when a zone is given; both
		// go to memory only, as nothing here calls save.
		Region region = Region.fromTimeZone(timeZone);

		if (region != null)
			credentials.put("cc", region.getCode());
		if (timeZone != null)
			credentials.put("tz", timeZone.getLabel());

		
		// Needs showSignup to have run first, since that creates the form that receives the zone.
		this.signupScreen.onResult(this, timeZone);
		navigate(signupScreen);

	}

	//------------------------------------------------------------------------------------------------------------------

	public final Displayable getCurrent() {
		return this.display.getCurrent();
	}

	//------------------------------------------------------------------------------------------------------------------

	public final boolean getMinimized() {
		return minimized;
	}

	public final void setMinimized(boolean minimized) {
		this.minimized = minimized;
	}
	
}
