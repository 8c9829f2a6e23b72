package unnamed;

import com.game.TimeFormat;

/**
 * Chat Message
 */
public final class Message {

    /**
     * Sender name or ID.
     */
    public String senderName;
    /**
     * Name of the sticker the message is about.
     */
    public String stickerName;
    /**
     * Message ID.
     */
    public String messageId;
    /**
     * Message type.
     */
    public int type;
    /**
     * Message content (text).
     */
    public String body;
    /**
     * Whether message has been read yet.
     */
    public boolean read = false;
    /**
     * Timestamp.
     */
    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 0 if the message can be quoted as text.
     */
    public int flags = 0;

    /**
     * Returns null unless flags is 0, so callers must handle null. senderName and body must be
     * non-null, since concat throws on null. The header reads "---- <sender> wrote <age> ----",
     * and lines end in CRLF.
     */
    public static String buildQuote(Message quoted) {
        if (quoted.flags == 0) {
            // text message available to quote
            return "\r\n\r\n---- " + quoted.senderName.concat(" wrote ")
                    .concat(TimeFormat.formatAgo(quoted.timestamp)).concat(" ----\r\n")
                    .concat(quoted.body).concat("\r\n");
        } else {
            // no text message to quote
            return null;
        }
    }
}
