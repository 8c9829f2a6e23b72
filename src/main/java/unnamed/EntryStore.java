package unnamed;

import java.util.Enumeration;

/**
 * This is the inbox model of local conversation history. It handles all message 
 * events required for creating and managing local applet state.
 **/
public final class EntryStore implements Callback {

    // state data
    public ObservableHashtable messagesById;
    /**
     * messageIds keeps arrival order and messagesById maps each id to its Message. Every add and
     * remove touches both. Both collections get this store as their callback, and onResult records
     * the time.
     */
    public ObservableVector messageIds;
    // last update time
    private long lastUpdate;
    // entries have been loaded
    private boolean loaded;

    /**
     * Creates a new <tt>EntryStore</tt>.
     **/
    public EntryStore() {
        this.loaded = false;
        this.lastUpdate = 0;

        this.messagesById = new ObservableHashtable(this);
        this.messageIds = new ObservableVector(this);
    }

    /**
     * Loads a set of entries into the store. Each entry is read into a
     * <tt>Message</tt> object, its id is appended to the id list and
     * the message is stored under its id in the message table.
     *
     * @param params input content
     **/
    public final void loadEntries(ParamMap params) {
        // A null map leaves both loaded and lastUpdate unchanged.
        if (params == null) {
            return;
        }
        // set last update timestamp
        this.lastUpdate = System.currentTimeMillis();
        this.loaded = true;
        
        for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
            // for each message item
            Message msg = new Message();
            msg.messageId = (String) keys.nextElement();
            ParamMap item = params.getMap(msg.messageId);

            // read the message fields
            msg.senderName   = item.getString("f");
            // A sender name containing "@" gets flag 1.
            if (msg.senderName.indexOf("@") != -1) {
                msg.flags = 1;
            }
            // "s" holds seconds. It is widened to long before multiplying, because 1,700,000,000 ×
            // 1000 exceeds the int range.
            msg.setTimestamp( com.game.TimeFormat.identity( (long)item.getInt("s") * 1000 ) );
            msg.body = item.getString("c");
            msg.type = item.getInt("t");
            // Only types 1, 3 and 4 read a sticker name from "as". Other types leave it unset.
            if (msg.type == 1 ||
                msg.type == 3 ||
                msg.type == 4) {
                msg.stickerName = item.getString("as");
            }

            // add to the id list
            this.messageIds.addElement(msg.messageId);

            // lastly, also add to the message table.
            this.messagesById.put( msg.messageId, msg );
        }
    }

    /**
     * Removes an entry from the message table and id list. Updates
     * internal state.
     *
     * @param msg delete this one
     **/
    public final void removeEntry(Message msg) {
        // Removal is by id from both collections, so a Message that was never loaded is ignored by
        // both.
        this.messageIds.removeElement(msg.messageId);
        this.messagesById.remove(msg.messageId);

        // set last update timestamp
        this.lastUpdate = System.currentTimeMillis();
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final long getLastUpdate() {
        return this.lastUpdate;
    }

    public final void touch() {
        this.lastUpdate = System.currentTimeMillis();
    }

    public final void onResult(Object source, Object newValue) {
        // set last update timestamp
        this.lastUpdate = System.currentTimeMillis();
    }
}
