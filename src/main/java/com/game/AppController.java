/*
 * Central controller for the MIDlet: start() restores saved preferences, picks the Bluetooth
 * implementation and either shows a first-run dialog or logs in. After a login reply arrives,
 * loadSession() fills the shared FormState and builds the per-user-type capability table that
 * hasCapability() and loadImage() read. handleCommand() maps numeric user intents to screen
 * changes or background tasks, and most network work runs on new threads built here. The
 * preference store is shared by every step, so keys written in start() or exit() are read back on
 * the next launch.
 */
package com.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

import unnamed.BusyIndicator;
import unnamed.ParamMap;
import unnamed.BluetoothScanner;
import unnamed.BluetoothStubDevice;
import unnamed.StickerMessenger;
import unnamed.NetworkClient;
import unnamed.FetchRetryTask;
import unnamed.FlagSet;
import unnamed.FriendRemover;
import unnamed.IgnoreUserRequest;
import unnamed.ObjectList;
import unnamed.DataListener;
import unnamed.LoginTask;
import unnamed.Message;
import unnamed.MessageLoader;
import unnamed.EntryStore;
import unnamed.PopularStickersLoader;
import unnamed.ProfileLoader;
import unnamed.SignupInviteTask;
import unnamed.ServerReply;
import unnamed.ResponseHandler;
import unnamed.RequestRunner;
import unnamed.RuntimeInfo;
import unnamed.WorkerThread;
import unnamed.StickerDeleteTask;
import unnamed.StickerLoader;
import unnamed.StickerScreen;
import unnamed.UpdateWorker;
import unnamed.UserData;

/**
* This is like an MVC controller for the MIDlet.
* It handles business logic.
* 
*/
public final class AppController {

  public NetworkClient networkManager;

  /**
   * Set by pause() and cleared by resume(); only read back through isPaused().
   */
  private boolean paused=false;

  /**
   * Assigned in the constructor, so getInstance() returns null until an AppController has been
   * constructed.
   */
  private static AppController instance;

  /**
   * Holds a BluetoothScanner when the Bluetooth API class loads, otherwise a BluetoothStubDevice.
   */
  public WorkerThread bluetooth;
  
  public final ScreenManager navigator;
  
  public AkaAkiMidlet midlet;

  public UpdateWorker updateWorker;

  public RuntimeInfo cellInfo;

  /**
   * Backs every persisted setting; keys are strings and an unset key is compared against ""
   * throughout.
   */
  public CredentialStore prefs;
  
  /**
   * Only the runner most recently started by runBlockingTask is kept; earlier runners keep running
   * but are no longer referenced here.
   */
  public RequestRunner currentTask;

  /**
   * Indexed by UserData.userType and filled in loadSession(), so hasCapability() and loadImage()
   * need a completed login.
   */
  private FlagSet[] customProtocols;

  /**
   * Created in start(); exit() falls back to storing "0" if it is still null.
   */
  public FormState state;

  public AppController(AkaAkiMidlet invoker) {
    // Registering the singleton before anything else lets getInstance() work while the rest of the
    // constructor runs.
    AppController.instance = this;
    this.midlet=invoker;
    this.prefs=CredentialStore.getInstance();

    navigator=new ScreenManager(Display.getDisplay(invoker));
  }
  public static AppController getInstance()
  {
   return AppController.instance;  
  }
  public final void setConnType(byte b) {
    networkManager.setConnectionType(b);
  }
  public final void exit() {
    // The unread count is persisted so start() can restore it on the next launch; any failure
    // stores "0" so the parse in start() still succeeds.
    try {
      prefs.put("unreadActivityFeedEntries", String.valueOf(state.newEventCount));
    } catch (final Exception e) {
      prefs.put("unreadActivityFeedEntries", "0");
    }
    try {midlet.destroyApp(true);} catch (final Exception e) {}
  }

  public final void start() {
    this.state = new FormState();
    this.networkManager = new NetworkClient(this);
    this.cellInfo = new RuntimeInfo();
    // A missing or non-numeric saved value makes parseInt throw, which resets the count to 0.
    try {this.state.newEventCount = Integer.parseInt(this.prefs.get("unreadActivityFeedEntries"));} catch (Exception e) {this.state.newEventCount = 0;}
    try 
    {
      // Probing for the class lets devices without the Bluetooth API fall back to the stub instead
      // of failing later.
      Class.forName("javax.bluetooth.LocalDevice");
      this.bluetooth = new BluetoothScanner(this);
    } 
    catch (Exception e) 
    {
      this.navigator.showMessage("your mobile doesn't support the java-bluetooth api.");
      this.bluetooth=new BluetoothStubDevice();
    }

    // Only a non-empty stored connection type is applied; a malformed value drops to type 0.
    try {if(!this.prefs.get("conType").equals("")) networkManager.setConnectionType(Byte.parseByte(this.prefs.get("conType")));} catch (Exception e) {networkManager.setConnectionType((byte) 0);}
    // An empty "firstRun" marks a fresh install, so default preferences are written once and
    // login() is skipped in favour of a dialog.
    if(this.prefs.get("firstRun").equals("")) {
      prefs.put("autologin", "1");
      prefs.put("totalBytes", "0");
      prefs.put("firstRun", "1");
      prefs.put("notifyFriendsClose", "1");
      prefs.put("notifyMembersClose", "1");
      prefs.put("notifyNewMessages", "1");
      prefs.put("notifyAudio", "1");
      prefs.put("notifyVibra", "1");
      prefs.put("data", "0");
      prefs.put("vs", "2");
      prefs.put("notifyStickerClose", "1");
      this.navigator.showDialog(8, null);
      
    } else {
      login();
    }
  }
  public final void login() {
    if(RuntimeInfo.isPrivateMidlet() && prefs.get("hai").equals("")) {
      this.navigator.showDialog(118, null);
      return;
    }
    // With the "hai" preference set and "vs" not "0", getCell() runs here as well as on the
    // unconditional call below.
    if(RuntimeInfo.isPrivateMidlet() && prefs.get("hai").equals("1") && !prefs.get("vs").equals("0")) cellInfo.getCell();
    cellInfo.getCell();
    // Login needs either a stored user name or a "User" application property; with neither, a
    // dialog is shown instead.
    if(this.prefs.get("user").equals("") && midlet.getAppProperty("User") == null) {
      this.navigator.showDialog(7878, null);
      return;
    }
    // Credential sources are tried in order: stored SSO token, then stored password when autologin
    // is on, then the "User"/"Auth" application properties. With none available, no task starts
    // but the login screen is still shown.
    LoginTask r = null;
    if(this.prefs.get("sso").equals("1")) {
      r = new LoginTask(this.prefs.get("user"), this.prefs.get("token"), false, LoginTask.MODE_SSO);
    } else if(prefs.get("autologin").equals("1") && !this.prefs.get("user").equals("") && !this.prefs.get("pass").equals("")) {
      r = new LoginTask(this.prefs.get("user"), this.prefs.get("pass"), true, LoginTask.MODE_PASSWORD);
    } else if(midlet.getAppProperty("User")!=null && midlet.getAppProperty("Auth")!=null) {
      r=new LoginTask(midlet.getAppProperty("User"), midlet.getAppProperty("Auth"), false, LoginTask.MODE_SSO);
    }
    if(r!=null) r.start(this);
    navigator.showLogin();
  }
  public final boolean hasCapability(final String from, final int number) {
    // Unknown senders have no capabilities. Otherwise the sender's userType picks a row of
    // customProtocols; with the table built in loadSession, type 1 gets flag 0 only and type 0
    // gets every flag.
    UserData contact=(UserData)state.contacts.contactsByName.get(from);
    if(contact!=null) {
      return customProtocols[contact.userType].flags[number];
    }
    return false;
  }
  public final void vibrate() {
    if(prefs.get("notifyVibra").equals("1")) {
      try {
        Display.getDisplay(midlet).vibrate(500);
      } catch (Exception e) {}
    }
  }
  public final void playAudio(boolean newMessage) {
    if(prefs.get("notifyAudio").equals("1")) {
      new SoundPlayer(this, "AppCtrl.playAudioNotification()", newMessage).start();
    }
  }
  public final void loadImage(boolean isSticker, String id, int width, DataListener listener) {
    // With the "data" preference set to "1", no image is fetched and the listener is told at once
    // with a false flag and no data.
    if(prefs.get("data").equals("1")) {
      listener.onDataReceived(false, null, id);
      return;
    }
    ParamMap params=new ParamMap();
    params.put("w",String.valueOf(width));
    // Stickers are fetched by id under the "s" parameter, regardless of any contact entry.
    if(isSticker) {
      params.put("s",id);
      Runnable r=new FetchRetryTask(params,listener,networkManager,id);
      new Thread(r, "ImageRetrievalTask::isSticker=true").start();
      return;
    }
    UserData contact=(UserData)state.contacts.contactsByName.get(id);
    if(contact!=null) {
      // flag 3: the contact's protocol provides an avatar
      if(customProtocols[contact.userType].flags[3]) {
        params.put("u",id);
        Runnable r=new FetchRetryTask(params,listener,networkManager,id);
        new Thread(r, "ImageRetrievalTask::akiActors.get(identifier)!=null::CAP_HAS_AVATAR").start();
      } else {
        listener.onDataReceived(true, null, id);
        params.put("s","customProtocol_"+contact.userType);
        Runnable r=new FetchRetryTask(params,listener,networkManager,id);
        new Thread(r, "ImageRetrievalTask::akiActors.get(identifier)==null").start();
      }
    } else {
      params.put("u",id);
      Runnable r=new FetchRetryTask(params,listener,networkManager,id);
      new Thread(r, "ImageRetrievalTask::akiActors.get(identifier)==null").start();
    }
  }
  /**
   * Sets the network client's offline flag, which is the only thing this method does to stop
   * pending fetches.
   */
  public final void cancelImageLoads() {this.networkManager.offline=true;}
  public final void pause() {paused=true;}
  public final boolean isPaused() {return paused;}
  public final void resume() {paused=false;navigator.refresh();}
  public final void refresh() {
    // Contacts are touched before the redraw so the refreshed screen reflects their current state.
    state.contacts.touch();
    navigator.refresh();
  }
  public final void openInvite(UserData user) {navigator.showDialog(114,user);}
  /**
  * Keeps only the 50 newest activity feed entries.
  */
  public final void trimHistory() {
    int count=0;
    int j=0;
    int[] array=new int[state.activityFeed.size()];
    Enumeration en=state.activityFeed.keys();
    // Every feed key must parse as an int, otherwise NumberFormatException ends the method before
    // anything is removed.
    while(en.hasMoreElements()){array[count]=Integer.parseInt(String.valueOf(en.nextElement()));count++;}
    for(int i=0;i<array.length;i++) {
      try {
        // Each pass swaps neighbours upward; when j reaches the last index, array[j+1] throws and
        // the catch ends the pass, so the largest remaining value bubbles to the end each time.
        for(int p=0;p<array.length;p++) {
          if(array[j]<array[j+1]) j++;
          else {
            int tmp=array[j];
            array[j]=array[j+1];
            array[j+1]=tmp;
            j++;
          }
        }
      } catch (Exception e) {}
      j=0;
    }
    Vector entries=new Vector();
    // Entries are added largest first, so the last element of the vector is the smallest key.
    for(int i=array.length-1;i>=0;i--){entries.addElement(new Integer(array[i]));}
    while(entries.size()>50) {
      // The key is rebuilt as a String because the feed table is keyed by the string form.
      String entry=String.valueOf(entries.elementAt(entries.size()-1));
      state.activityFeed.remove(entry);
      entries.removeElementAt(entries.size()-1);
    }
  }
  /**
   * Folder 1 maps to the read messages and folder 2 to the sent messages; a loaded store switches
   * straight to its tab, otherwise a MessageLoader fetches it. Other values do nothing.
   */
  public final void openFolder(final int folder) {
    switch (folder) {
      case 1: {
        if(this.state.readMessages.isLoaded()) {
          this.navigator.showTab(8);
          return;
        }
        new MessageLoader(1).start(this);
        return;
      }
      case 2: {
        if(this.state.sentMessages.isLoaded()) {
          this.navigator.showTab(9);
          return;
        }
        new MessageLoader(0).start(this);
        return;
      }
      default: {
      }
    }
    return;
  }
  public final void handleCommand(int userIntent, final Object extraData) {
    switch (userIntent) {
      case 1: {
        this.navigator.showBusy("nearby is logging out");
        new TaskThread(this, "AppCtrl.dialogCallback(): DIALOG_EXIT").start();
        return;
      }
      case 3: {
        new FriendRemover(String.valueOf(extraData)).execute(this);
        return;
      }
      case 4: {
        // The list's extras identify which store the message came from, compared by reference
        // against each store's messagesById table.
        final ObjectList messageList = (ObjectList)extraData;
        final Message message = (Message)messageList.getValue();
        new StickerMessenger(this).markAsDeleted(message);
        if(messageList.getExtras()==state.inbox.messagesById) {
          // The unread counter drops only when the message was still unread, so it stays equal to
          // the number of unread inbox messages.
          if(!message.read) {
            message.read=true;
            state.unreadCount--;
          }
          state.inbox.removeEntry(message);
          navigator.showTab(2);
        }
        if(messageList.getExtras()==state.sentMessages.messagesById) {
          state.sentMessages.removeEntry(message);
          // Re-opening the folder redisplays it at once because its store is already loaded.
          openFolder(2);
        }
        if(messageList.getExtras()==state.readMessages.messagesById) {
          state.readMessages.removeEntry(message);
          openFolder(1);
        }
        return;
      }
      case 5: {
        Message message = (Message)extraData;
        this.navigator.openMessage(message.messageId,this.state.inbox);
        return;
      }
      case 6: {this.navigator.showTab(2);return;}
      case 7: {
        Message conv = (Message)extraData;
        new IgnoreUserRequest(conv.senderName).start(this);
        this.navigator.showTab(2);
        return;
      }
      case 8: {
        this.login();
        return;
      }
      case 10: {
        // After a successful browser request the application exits; if no handler exists a message
        // is shown. Tab 1 is selected in either case.
        try {
          String token=midlet.getAppProperty("Auth");

          this.midlet.platformRequest("https://m.nearby.example/?token="+token);
          exit();
        } catch (ConnectionNotFoundException cnfe) {
          navigator.showMessage("couldn't start browser. please visit m.nearby.example.");
        }
        this.navigator.showTab(1);
        return;
      }
      case 111: {
        new PopularStickersLoader(false).start(this);
        return;
      }
      case 112: {
        final StickerScreen sticker = (StickerScreen)extraData;
        new StickerDeleteTask(sticker).execute(this);
        return;
      }
      case 113: {this.navigator.showStickerTopics((Message)extraData);return;}
      case 114: {
        this.navigator.showInviteForm(((UserData)extraData).friendlyName, ((UserData)extraData).address, this.state.eventCode);
        this.navigator.refresh();
        return;
      }
      case 116: {
        new PopularStickersLoader(true).start(this);
        return;
      }
      case 118: {
        try {
          this.midlet.platformRequest("http://m.nearby.example/helper.en.html");
          // "hai" is stored and saved only once the browser request succeeds, which lets the check
          // in login() pass on the next run.
          prefs.put("hai", "1");
          prefs.save();
          exit();
        } catch (final Exception e) {
          navigator.showMessage("couldn't start browser. please visit m.nearby.example/helper.en.html.");
        }
        return;
      }
      case 141: {
        new SignupInviteTask((ParamMap)extraData).start(this);
        return;
      }
      case 142: {
        // The contact is looked up by the name passed as extraData and its address is used to load
        // stickers synchronously on this thread.
        UserData user=(UserData)this.state.contacts.contactsByName.get(extraData);
        new StickerLoader(user.address, 1).run(this);
        return;
      }
      case 143: {
        new StickerMessenger(this).sendStickerToBuddy((String[])extraData);
        return;
      }
      case 144: {
        new StickerMessenger(this).sendStickerToUser((String[])extraData);
        return;
      }
      case 145: {
        ParamMap encounter=(ParamMap)extraData;
        Vector actors=(Vector)encounter.get("actors");
        // With several actors in the encounter the list tab is shown; with one, that actor's
        // profile is loaded. The vector is emptied in both cases.
        if(actors.size()>1) {
          this.navigator.showTab(6);
          actors.removeAllElements();
        } else {
          new ProfileLoader((String)actors.elementAt(0)).start(this);
          actors.removeAllElements();
        }
        return;
      }
      case 7878: {
        this.navigator.showLogin();
        return;
      }
      default: {
      }
    }
  }
  public final void loadSession(final ServerReply reply) {
    // Guards against a second reply re-initialising the session once the first has been applied.
    if (this.state.loggedIn) {
      return;
    }
    this.navigator.showBusy("activating bluetooth");
    this.state.ownName = this.prefs.get("user");
    this.state.loggedIn = true;

    if (!this.bluetooth.running) {
      this.navigator.showMessage("bluetooth is not activated. you can't be discovered nor discover anybody else.");
    }

    this.navigator.showBusy("loading friends");

    final ParamMap profile = reply.getTable("p");

    this.storeProfile(profile);

    this.state.visitCount =  reply.getInt("nv");
    this.state.encounterCount =  reply.getInt("ne");
    this.state.stickerCount = reply.getInt("s");
    // The capability table is built from a single fixed entry: key "1" with flag string "1000".
    // The array gets one extra slot so index 0 exists, and it ends up with 2 rows.
    Hashtable customProtocolsHash=new ParamMap();
    customProtocolsHash.put("1", "1000");
    this.customProtocols = new FlagSet[customProtocolsHash.size() + 1];
    Enumeration keys=customProtocolsHash.keys();
    while(keys.hasMoreElements()) {
      Object key=keys.nextElement();
      String flags=String.valueOf(customProtocolsHash.get(key));
      FlagSet tempSet=new FlagSet();
      for(int i=0;i<tempSet.flags.length;i++) {
        // A '1' character turns the flag on; "1000" enables flag 0 and leaves flags 1 to 3 off, so
        // type 1 contacts lack the avatar flag checked in loadImage.
        tempSet.flags[i]=flags.charAt(i) == '1';
      }
      this.customProtocols[Integer.parseInt(String.valueOf(key))]=tempSet;
    }
    // Type 0 has no entry in the table, so it gets every flag set to true.
    if(this.customProtocols[0] == null) {
      FlagSet tempSet=new FlagSet();
      for(int i=0;i<tempSet.flags.length;i++) {
        tempSet.flags[i]=true;
      }
      this.customProtocols[0]=tempSet;
    }
    this.state.tagline = reply.getString("h");
    this.state.contacts.loadEntries(reply.getTable("f"),false);
    this.state.contacts.loadEntries(reply.getTable("n"),true);

    this.navigator.showBusy("loading aki mail");
    this.state.inbox = new EntryStore();
    this.state.readMessages = new EntryStore();
    this.state.sentMessages = new EntryStore();

    // Every message in the login reply counts as unread at first.
    this.state.inbox.loadEntries(reply.getTable("m"));
    this.state.unreadCount = this.state.inbox.messagesById.size();
    this.state.canInvite = reply.getString("pi").equals("1");
    this.state.activityFeed=reply.getTable("af");
    trimHistory();
    // The reply carries the zone offset in seconds; for example 7200 becomes 7,200,000 ms. A zero
    // value falls back to one hour.
    final long zoneOffset = reply.getInt("tzo") * 1000;
    TimeFormat.setOffset((zoneOffset == 0) ? (60 * 60 * 1000) : zoneOffset);
    String timeZone = reply.getString("tzs");
    // An empty zone id from the server is replaced by a fixed default zone before it is stored.
    timeZone = (timeZone.equals("") ? "Europe/Berlin" : timeZone);
    this.prefs.put("tz", timeZone);                
    String dst = reply.getString("dst");
    dst = (dst.equals("") ? "0" : dst);
    this.prefs.put("dst", dst);
           
    TimeFormat.resetElapsed();
    // The server time arrives in seconds; a zero value leaves the existing clock correction in
    // place.
    final long utcCurrentTimeMillis=1000L*reply.getInt("utc");
    if(utcCurrentTimeMillis!=0) TimeFormat.setServerTime(utcCurrentTimeMillis);
  }

  public final void storeProfile(final ParamMap profile) {
    // A null profile leaves the current ranking unchanged.
    if (profile != null) {
      this.state.ranking = profile.getString("p");
    }
    return;
  }

  public final void runBlockingTask(final ParamMap requestHash, final int mode, final ResponseHandler dispatcher, final byte[] uploadBytes, final String label, final BusyIndicator indicator) {
    // The request is carried out by a RequestRunner on its own thread; dispatcher receives the
    // result, and uploadBytes, label and indicator may be null, as runBlockingTaskDefault passes
    // them.
    RequestRunner runner=new RequestRunner(this.networkManager);
    runner.listener=dispatcher;
    runner.requestType=mode;
    runner.requestBody=requestHash;
    runner.payload=uploadBytes;
    runner.tag=label;
    runner.busyIndicator=indicator;
    this.currentTask=runner;
    new Thread(runner, "appCtrl.runUiBlockingNetworkingTask(...)").start();
    return;
  }
  public final void runBlockingTaskDefault(final ParamMap requestHash, final int mode, final ResponseHandler dispatcher) {
    this.runBlockingTask(requestHash, mode, dispatcher, null, null,null);
  }
}
