/*
 * Holds one user's profile and encounter data as public mutable fields with no behaviour.
 * nickname, statusText, stickometer and hometown start as empty strings; address, memo and the
 * other object fields start as null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class UserData {
	public String address;
	public String connectionPath;
	public String friendlyName;
	public String nickname = "";
	public String statusText = "";
	public String stickometer = "";
	public String hometown = "";
	public String memo;
	public String aboutText;

	public byte onlineState = 2, category = 7;
	public long lastSeenTime, firstSeenTime, lastMetTime;
	public int stickerCount = 0, age = 0;
	public byte gender = 0;
	public byte kind = 0, deviceType = 0;
	public boolean isFriend = false;
	public Image picture;
	public boolean pictureRequested = false;
	public ParamMap links, stickers;
	public int userType = 0;
	public boolean selected = false;
	public int visitCount, encounterCount;
	public int meetCount;
}
