/*
 * Runs in the background as a polling loop. Each cycle sends a "keepAlive" request that reports
 * the Bluetooth addresses found nearby, their first-seen ages, the last message id seen, the
 * currently visible addresses and, when allowed by the "vs" preference, the cell tower. It then
 * merges the reply into the shared app.state: nearby member encounters, online and offline
 * presence, sticker tables, new inbox messages, the activity feed, the tagline and coordinates. It
 * also plays sounds and shows dialogs for new encounters or messages. The idle flag makes an
 * overlapping update call return at once, and notifyEncounters locks on the encountered list while
 * building its dialog.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import com.game.AppController;
import com.game.TimeFormat;

public final class UpdateWorker extends Thread {

    private boolean running=true;
    /**
     * True while no update is in progress. update sets it to false on entry and back to true on
     * exit. The catch in run also restores it after a failure.
     */
    private boolean idle=true;
    private AppController app;

    private RequestRunner request;
    /**
     * Names waiting to be listed in the encounter dialog. addEncounter fills both this list and
     * encounteredNames, and within this class names are only ever added.
     */
    private Vector encountered;
    private Vector encounteredNames;
    /**
     * The highest numeric message id seen in any reply. Once it is above zero it is sent as
     * "lmid".
     */
    private int lastMessageId=0;
    /**
     * The sleep between cycles in milliseconds: 65000, or 95000 when no addresses were found.
     */
    private int interval=65000;

    public UpdateWorker(AppController app) {
        super("UpdateWorker");
        // One RequestRunner, with type 25, is reused for every keepAlive request.
        request=new RequestRunner(app.networkManager);
        request.requestType=25;
        this.app=app;
        encountered=new Vector();
        encounteredNames=new Vector();
    }

    public final void run() {

        while(running) {

            try {

                //-// do work
                update(false);

                System.gc();

                app.refresh();

            }catch(Exception e) {
                // update sets idle to false before anything that can throw. Without this reset, a
                // single failure would make every later update return immediately.
                idle=true;
                interval=65000;
            }

            try {
                // Sleeps even after a failed cycle, so errors are retried at the normal pace.
                Thread.sleep(interval);
            }catch(InterruptedException ie){}

        }

    }

    /**
     * eof adds an "eof" parameter and skips reply handling, so such a call only sends the report.
     */
    public final void update(boolean eof) throws Exception {

        if(!idle){
            return;
        }
        idle=false;

        Vector nearby=app.bluetooth.getFoundAddresses();
        if(nearby.size()<1){
            interval=95000;
        }else{
            interval=65000;
        }

        // A snapshot is taken so the request's 1-based indices stay aligned with the addresses
        // later matched against the reply's "e" table.
        Object[] addresses=new Object[nearby.size()];
        nearby.copyInto(addresses);


        ParamMap params=new ParamMap();

        if(eof){
            params.put("eof","1");
        }
        String nickname=null;
        UserData buddy=null;
        long now=TimeFormat.getCurrentTime();
        for(int i=0;i<addresses.length;i++){

            String address=(String)addresses[i];

            // Every found address must map through contactsByAlias to a nickname and then through
            // contactsByName to a UserData, because buddy is used without a null check.
            nickname=(String)app.state.contacts.contactsByAlias.get(address);
            buddy=(UserData)app.state.contacts.contactsByName.get(nickname);

            params.put("eb"+(i+1),address);

            if(!buddy.friendlyName.equals("UNDEFINED")) {
                params.put("ef"+(i+1),buddy.friendlyName);
            }
            // The age is firstSeenTime minus now in seconds, so it is negative for past sightings.
            // A device first seen 30 s ago gives "-30".
            params.put("et"+(i+1),String.valueOf((buddy.firstSeenTime-now)/1000));
        }

        if(lastMessageId>0){
            params.put("lmid",String.valueOf(lastMessageId));
        }

        String pref=app.prefs.get("vs");
        // Any value other than "0" enables the cell report. Each component is sent only when
        // nonzero, and cell[0] is the cell id.
        if(!pref.equals("0")){
            int[] cell=app.cellInfo.getCell();
            if(cell[0]!=0){
                params.put("cell.id",String.valueOf(cell[0]));
            }
            if(cell[RuntimeInfo.LAC]!=0){
                params.put("cell.lac",String.valueOf(cell[RuntimeInfo.LAC]));
            }

            if(cell[RuntimeInfo.MCC]!=0){
                params.put("cell.mcc",String.valueOf(cell[RuntimeInfo.MCC]));
            }

            if(cell[RuntimeInfo.MNC]!=0){
                params.put("cell.mnc",String.valueOf(cell[RuntimeInfo.MNC]));
            }
        }

        Vector cdl=app.bluetooth.getCurrentAddresses();
        if(cdl.size()>0){
            // Builds a comma-separated list with a trailing comma, for example "a,b," for two
            // addresses.
            StringBuffer cd=new StringBuffer();
            for(int i=0;i<cdl.size();i++){
                cd.append(String.valueOf(cdl.elementAt(i)));
                cd.append(",");
            }
            params.put("cd",cd.toString());
        }

        params.put("op","keepAlive");
        // The request blocks this thread until the server replies.
        ServerReply response=app.networkManager.request(params,false,request,null);


        if(eof){
            idle=true;
            return;
        }

        handleResponse(nearby,addresses,response);
        idle=true;
    }

    /**
     * The reply is processed only if it reports success. Otherwise an error message is shown.
     * encounterCount counts newly recorded member encounters, and together with the unread count
     * it decides which notification is shown at the end.
     */
    private void handleResponse(Vector nearby,Object[] addresses,ServerReply reply){

        int encounterCount=0;

        if (reply.isSuccess()) {

            // "e" is keyed by the same 1-based index as the "eb" parameters. The per-address loop
            // runs only when that table is non-empty.
            ParamMap encounters=reply.getTable("e");
            if(encounters!=null && encounters.size()>0){
                int length=addresses.length;
                for (int i=0;i<length;i++) {

                    String address=String.valueOf(addresses[i]);
                    // Every address in the snapshot is removed from the nearby vector, whether or
                    // not the reply contains an entry for it.
                    nearby.removeElement(address);
                    UserData member=(UserData)app.state.contacts.contactsByName.get(app.state.contacts.contactsByAlias.get(address));

                    if(encounters.get(String.valueOf(i+1))!=null){

                        ParamMap encounter=encounters.getMap(String.valueOf(i+1));
                        // A "u" value of "0" marks a device without a member account. Such an
                        // entry is set to kind 2 and given counts only while its kind is still 0.
                        boolean external=encounter.getString("u").equals("0");
                        if(external){

                            if(member.kind==0){
                                member.kind=2;
                                member.stickerCount=encounter.getInt("ns");
                                member.encounterCount=encounter.getInt("ne");
                            }
                        }else{
                            member.kind=1;
                            member.statusText="'"+encounter.getString("h").concat("'");
                            member.nickname=encounter.getString("u");
                            member.stickometer=encounter.getString("s");
                            member.memo=encounter.getString("n");

                            // A blank memo becomes null so notifyEncounters skips it.
                            if(member.memo.trim().equals("")){
                                member.memo=null;
                            }

                            // An existing entry under the same nickname passes its friend flag on
                            // and is removed, so the new entry replaces it.
                            if(app.state.contacts.contactsByName.containsKey(member.nickname)){

                                UserData prev=(UserData)app.state.contacts.contactsByName.get(member.nickname);
                                member.isFriend=prev.isFriend;
                                app.state.contacts.contactsByName.remove(prev);
                                app.state.contacts.contactsByName.remove(prev.nickname);

                            }else{
                                member.isFriend=false;
                            }

                            // Short-circuit evaluation means addEncounter runs only when the
                            // nickname is absent or the category is not 3. It counts only names
                            // not already recorded.
                            if((!app.state.contacts.contactsByName.containsKey(member.nickname) ||
                                    member.category!=3) &&
                                    addEncounter(member.nickname)){
                                encounterCount++;
                            }

                            // The address and the nickname are both re-indexed to the updated
                            // entry before its state is set to 3.
                            app.state.contacts.contactsByAlias.put(address,member.nickname);
                            app.state.contacts.contactsByName.put(member.nickname,member);
                            app.state.contacts.setEntryState(member,(byte)3);

                        }
                    }else{
                        // An address with no entry in a non-empty "e" table is treated as a
                        // non-member.
                        member.kind=2;
                    }

                    app.refresh();
                }
            }

            app.storeProfile(reply.getTable("p"));

            // The "on" and "off" maps of "d" set state and online status to 0 and 1 respectively.
            ParamMap presence=reply.getTable("d");
            if(presence!=null){
                applyStatusList(presence.getMap("on"),(byte)0);
                applyStatusList(presence.getMap("off"),(byte)1);
            }

            // merge the sr/srl tables into cr/crl
            ParamMap sr=reply.getTable("sr");
            ParamMap cr=reply.getTable("cr");
            // The merged tables are written back into reply.fields so the loop below, which reads
            // through getTable, sees them.
            if(sr!=null){
                // create if absent
                if(cr==null){
                    cr=new ParamMap();
                    reply.fields.put("cr",cr);
                }
                for(Enumeration keys=sr.keys();keys.hasMoreElements();){
                    String nickname=(String)keys.nextElement();
                    cr.put(nickname,sr.get(nickname));
                }
            }
            ParamMap srl=reply.getTable("srl");
            ParamMap crl=reply.getTable("crl");
            if(srl!=null){
                if(crl==null){
                    crl=new ParamMap();
                    reply.fields.put("crl",crl);
                }
                for(Enumeration keys=srl.keys();keys.hasMoreElements();){
                    String name=(String)keys.nextElement();
                    crl.put(name,srl.get(name));
                }
            }

            // Even indices set a state directly: cr gives 4, mr gives 5 and lr gives 6. Each
            // following "l" table moves a sender to state 7 only if its category equals the state
            // set by the preceding table. For example, a "crl" entry whose sender has category 4
            // becomes 7.
            String[] stickerKeys=new String[]{"cr","crl","mr","mrl","lr","lrl"};

            for(int i=0;i<stickerKeys.length;i++){

                ParamMap table=reply.getTable(stickerKeys[i]);
                if(table==null){
                    continue;
                }
                for(Enumeration keys=table.keys();keys.hasMoreElements();){
                    String name=(String)keys.nextElement();
                    ParamMap stickerInfo=table.getMap(name);

                    UserData sender=(UserData)app.state.contacts.contactsByName.get(name);

                    // Senders not yet known are added with category 7, online state 2 and kind 1
                    // before their fields are filled.
                    if(sender==null){
                        sender=new UserData();
                        sender.nickname=name;
                        sender.category=7;
                        sender.onlineState=2;
                        sender.kind=1;
                        app.state.contacts.addEntry(sender);
                    }

                    sender.statusText="'"+stickerInfo.getString("h")+"'";

                    // The first-seen time is set only once, while the last-seen time is refreshed
                    // for every sticker entry.
                    if(sender.firstSeenTime==0){
                        sender.firstSeenTime=TimeFormat.getCurrentTime();
                    }
                    sender.lastSeenTime=TimeFormat.getCurrentTime();
                    sender.stickometer=stickerInfo.getString("s");

                    switch(i){
                        case 0:
                            app.state.contacts.setEntryState(sender,(byte)4);
                            break;

                        case 1:
                            if(sender.category==4){
                                app.state.contacts.setEntryState(sender,(byte)7);
                            }
                            break;

                        case 2:
                            app.state.contacts.setEntryState(sender,(byte)5);
                            break;

                        case 3:
                            if(sender.category==5){
                                app.state.contacts.setEntryState(sender,(byte)7);
                            }
                            break;

                        case 4:
                            app.state.contacts.setEntryState(sender,(byte)6);
                            break;

                        case 5:
                            if(sender.category==6){
                                app.state.contacts.setEntryState(sender,(byte)7);
                            }
                            break;

                    }
                }

            }

            app.state.contacts.expireRecentList();

            ParamMap m=reply.getTable("m");
            Enumeration e=(m!=null?m:new ParamMap()).keys();

            int unreadCounter=0;
            String newMessageId="";
            try{

                while(e.hasMoreElements()){

                    String messageId=(String)e.nextElement();

                    // Ids are compared as integers, so "10" counts as newer than "9". A
                    // non-numeric id throws and ends the loop.
                    if(Integer.parseInt(messageId)>lastMessageId){
                        lastMessageId=Integer.parseInt(messageId);
                    }

                    // Messages already in the inbox are skipped, although their ids still advance
                    // lastMessageId.
                    if(app.state.inbox.messagesById.containsKey(messageId)){
                        continue;
                    }else{

                        Message sms=new Message();
                        sms.messageId=messageId;
                        ParamMap msg=m.getMap(sms.messageId);

                        sms.senderName=msg.getString("f");

                        // A sender containing "@" is marked with flags 1.
                        if(sms.senderName.indexOf("@")!=-1){
                            sms.flags=1;
                        }

                        // The server's "s" value is in seconds and is converted to milliseconds.
                        sms.setTimestamp(TimeFormat.identity((msg.getInt("s"))*1000L));
                        sms.body=msg.getString("c");

                        sms.type=msg.getInt("t");
                        if(sms.type==1 || sms.type==3 || sms.type==4){
                            sms.stickerName=msg.getString("as");
                        }

                        app.state.inbox.messageIds.addElement(sms.messageId);
                        app.state.inbox.messagesById.put(sms.messageId,sms);
                        app.state.inbox.touch();
                        newMessageId=sms.messageId;

                        unreadCounter++;
                    }

                }

                // Reached only if the loop finishes. If an entry throws, the messages stored
                // before it stay in the inbox but are not added to unreadCount.
                app.state.unreadCount+=unreadCounter;

            }catch(Exception ex){}


            // New encounters take priority, so messages arriving in the same reply produce no
            // sound or dialog of their own.
            if(encounterCount>0){
                notifyEncounters(false);
            }else if(unreadCounter>0){

                //-// do not interupt the minimized state
                if(!app.navigator.getMinimized()){

                    //-// check settings and play a sound/vibrate
                    if(app.prefs.get("notifyNewMessages").equals("1")){
                        app.playAudio(true);
                        app.vibrate();
                    }
                    Displayable d=app.navigator.getCurrent();

                    // The message dialog appears only over MainCanvas. One new message shows
                    // dialog 5 with that message, and several show dialog 6 with the total unread
                    // count.
                    if(d instanceof MainCanvas){

                        if(unreadCounter==1){
                            Message sms=(Message)app.state.inbox.messagesById.get(newMessageId);
                            app.navigator.showDialog(5,sms);
                        }else{
                            app.navigator.showDialog(6,new Integer(app.state.unreadCount));
                        }
                    }
                }

            }

            if(reply.fields.getString("h")!=null){
                app.state.tagline=reply.getString("h");
            }

            String lat=reply.getString("la");
            String lon=reply.getString("lo");

            // An empty latitude or longitude leaves the stored value unchanged.
            if(!lat.equals("")){
                app.cellInfo.setLatitude(lat);
            }
            if(!lon.equals("")){
                app.cellInfo.setLongitude(lon);
            }

            handleActivityFeed(reply);

            reply.getInt("utc");

        }else{
            app.navigator.showMessage("update-error: "+reply.errorMessage());
        }
    }

    private void handleActivityFeed(ServerReply reply){

        // Entries are added by id only when not already present. The new-event counter is capped
        // at 50, so 45 plus 8 new entries gives 50.
        ParamMap feed=reply.getTable("af");
        if(feed==null){
            return;
        }
        int newEntries=0;
        for(Enumeration keys=feed.keys();keys.hasMoreElements();){

            Object entryId=keys.nextElement();
            if(!app.state.activityFeed.containsKey(entryId)){
                newEntries++;
                app.state.activityFeed.put(entryId,feed.get(entryId));
            }
        }

        if(newEntries>0){
            // The history is trimmed only when at least one entry was added.
            app.trimHistory();
            app.state.newEventCount+=newEntries;
            if(app.state.newEventCount>50){
                app.state.newEventCount=50;
            }
        }
    }

    /**
     * Users not yet in the contacts are created as friends with kind 1. statusCode sets both
     * onlineState and the entry state.
     */
    private void applyStatusList(ParamMap fetched,byte statusCode){

        if(fetched==null){
            return;
        }

        for(Enumeration e=fetched.keys();e.hasMoreElements();){

            String key=(String)e.nextElement();
            ParamMap user=fetched.getMap(key);

            UserData buddy=(UserData)app.state.contacts.contactsByName.get(key);
            if(buddy==null){

                buddy=new UserData();
                buddy.nickname=key;
                buddy.firstSeenTime=TimeFormat.getCurrentTime();
                buddy.kind=1;

                buddy.isFriend=true;
                app.state.contacts.contactsByName.put(buddy.nickname,buddy);
                app.state.contacts.addEntry(buddy);

            }
            // The status text from "h" is wrapped in single quotes, as the other handlers do.
            buddy.statusText="'"+user.getString("h").concat("'");
            buddy.stickometer=user.getString("s");
            buddy.onlineState=statusCode;

            app.state.contacts.setEntryState(buddy,statusCode);
        }

    }

    /**
     * Does nothing while the app is minimized. encounterPlayed set by the caller suppresses every
     * sound here. Sounds otherwise play at most once, for a known contact when
     * "notifyFriendsClose" is "1" or for any encounter when "notifyMembersClose" is "1". The list
     * is not cleared here.
     */
    public final void notifyEncounters(boolean encounterPlayed){

        if(app.navigator.getMinimized()){
            return;
        }

        Hashtable args=new ParamMap();

        synchronized(encountered){

            if(encountered.size()>0){

                StringBuffer text=new StringBuffer();

                if(encountered.size()==1){

                    String member=(String)encountered.elementAt(0);

                    text.append(TextUtil.format("you just encountered %s.\n",member));

                    if(app.state.contacts.contactsByName.containsKey(member)){
                        if(app.prefs.get("notifyFriendsClose").equals("1")){
                            encounterPlayed=true;
                            app.playAudio(false);
                            app.vibrate();
                        }
                    }

                }else{

                    text.append("you just encountered these nearmeet members:\n");

                    for(Enumeration e=encountered.elements();e.hasMoreElements();){

                        String member=(String)e.nextElement();
                        text.append(member);
                        text.append(", ");

                        if(app.state.contacts.contactsByName.containsKey(member)){
                            if(app.prefs.get("notifyFriendsClose").equals("1")){
                                if(!encounterPlayed){
                                    encounterPlayed=true;
                                    app.playAudio(false);
                                    app.vibrate();
                                }
                            }
                        }

                    }
                    // Removes the final ", " so that "a, b, " becomes "a, b".
                    text.delete(text.length()-2,text.length());
                    text.append("\n");

                }

                if(app.prefs.get("notifyMembersClose").equals("1")){
                    if(!encounterPlayed){
                        app.playAudio(false);
                        app.vibrate();
                    }
                }

                //-// append note if there is a memo entered
                for(int i=0;i<encountered.size();i++){

                    // Every encountered name must have an entry in contactsByName, because member
                    // is used without a null check.
                    UserData member=(UserData)app.state.contacts.contactsByName.get(encountered.elementAt(i));
                    if(member.memo==null){
                        continue;
                    }
                    text.append("\n");
                    text.append(TextUtil.format(TextUtil.format("memo about %s: \"%s\"\n",member.nickname),member.memo));
                }

                args.put("txt",text.toString());
                args.put("actors",encountered);

            }

            Displayable d=app.navigator.getCurrent();

            // The dialog is not shown while the user is editing a field, a status or a message.
            if(! (d instanceof EditForm ||
                    d instanceof StatusEditForm ||
                    d instanceof MessageComposer  )) {

                app.navigator.showDialog(145,args);
            }

        }

    }

    /**
     * Returns true only for a name in neither list, so each name is recorded once for the lifetime
     * of this worker.
     */
    public final boolean addEncounter(String name){
        // avoid duplicates

        if(!encounteredNames.contains(name) && !encountered.contains(name)){
            encountered.addElement(name);
            encounteredNames.addElement(name);
            return true;
        }
        return false;
    }


}
