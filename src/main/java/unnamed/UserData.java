package unnamed;

import javax.microedition.lcdui.Image;

public final class UserData {
	public String name;
	public String location;
	public String description;
	public String nickname = "";
	public String statusText = "";
	public String mood = "";
	public String bio = "";
	public String email;
	public String phone;

	public byte type = 2, category = 7;
	public long createdTime, updatedTime, lastSeen;
	public int score = 0, count = 0;
	public byte level = 0;
	public byte gender = 0, status = 0;
	public boolean online = false;
	public Image picture;
	public boolean blocked = false;
	public ParamMap data, extra;
	public int index = 0;
	public boolean selected = false;
	public int x, y;
	public int width;
}
