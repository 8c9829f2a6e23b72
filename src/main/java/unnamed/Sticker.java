/*
 * Holds one sticker's text, flags, counts, image and bulletins in public fields; the constructor
 * sets nothing, so every reference field starts null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Sticker
{
	public String name;
	public String id;
	public String description;
	public String tagLine;
	public String publisher;
	public String createdDate;
	public String tags;

	public byte availability;
	public byte category;
	public long status;
	public int wearerCount;

	public boolean owned;
	public boolean bulletinsAllowed;
	public boolean active;

	public Image imageData;
	public ParamMap bulletins;

	public Sticker()
	{
	}
}
