/*
 * Loads another member's profile: for the current user's own name, start shows the own-profile
 * screen directly; otherwise it shows a busy indicator and sends a getProfile request with this
 * object as handler. handleResponse fills a UserData from the reply fields, reusing the existing
 * contact entry when one exists, and opens a ProfileForm. Each response path ends by hiding the
 * busy indicator.
 */
package unnamed;

import com.game.AppController;
import com.game.TimeFormat;
import java.util.Enumeration;

// Loads a member's profile
public final class ProfileLoader implements ResponseHandler
{
	public ProfileLoader(final String username)
	{
		this.profileName = username;
	}

	public final void start(final AppController app)
	{
		this.client = app;
		if (this.client.state.ownName.equals(this.profileName))
		{
			this.client.navigator.showScreenByCode(0x10);
			return;
		}
		this.client.navigator.showBusy("loading profile of "
				.concat(this.profileName));
		final ParamMap params = new ParamMap();
		params.put("op", "getProfile");
		params.put("u", this.profileName);
		this.client.runBlockingTaskDefault(params, 1, this);
	}

	public final void handleResponse(RequestRunner resp)
	{
		if (resp.done)
		{
			UserData user;
			if (this.client.state.contacts.contactsByName.containsKey(this.profileName))
			{
				// Reusing the contact object means the fields below update that contact in place.
				user = (UserData) this.client.state.contacts.contactsByName.get(this.profileName);
			}
			else
			{
				user = new UserData();
			}

			try
			{
				// Read result and fill data into user data
				final ServerReply data = resp.result;

				// Wraps the status in single quotes, so hello becomes 'hello'.
				user.statusText = "'".concat(data.getString("h")).concat("'");
				user.nickname = this.profileName;
				data.getInt("c");
				user.stickometer = data.getString("o");
				user.connectionPath = data.getString("r");
				user.age = data.getInt("a");
				user.gender = Byte.parseByte(data.getString("g"));
				user.hometown = data.getString("l");
				user.memo = data.getString("w");
				user.aboutText = data.getString("x").trim();
				// Inverted mapping: a reply value of "0" gives onlineState 1, and anything else
				// gives 0.
				user.onlineState = data.getString("i").equals("0") ? (byte) 1
						: (byte) 0;
				user.stickerCount = data.getInt("s");
				user.meetCount = data.getInt("n");
				user.stickers = data.getTable("sl");
				user.visitCount = data.getInt("p");
				user.encounterCount = data.getInt("q");
				final ParamMap links = data.getTable("sn");
				final ParamMap filtered;
				// Filter bad ones out
				if (links != null && links.size() > 0)
				{
					for (final Enumeration e = links.keys();;)
					{
						if (!e.hasMoreElements())
						{
							break;
						}

						final Object key = e.nextElement();
						final ParamMap link = (ParamMap) links.get(key);
						final String linkName = link.getString("n");
						final String linkSite = link.getString("l");
						final boolean validName = linkName != null && linkName.trim().length() > 0;
						final boolean validSite = linkSite != null && linkSite.trim().length() > 0;
						if (!validName || !validSite)
						{
							links.remove(key);
						}
					}
					filtered = links;
				}
				else
				{
					filtered = null;
				}
				user.links = filtered;
				try
				{
					// A missing or unreadable f field counts as not a friend instead of failing
					// the whole profile.
					user.isFriend = data.getString("f").equals("1");
				}
				catch (Exception e)
				{
					user.isFriend = false;
				}
				// e is in seconds, so 1,000 becomes 1,000,000 ms; 3,600,000 ms, one hour, is then
				// added for lastMetTime.
				final long timestamp = ((long) data.getInt("e")) * 1000L;
				final long serverTime = TimeFormat.identity(timestamp);
				user.lastMetTime = serverTime + 3600000L;

				final ProfileForm profile = new ProfileForm();
				profile.showProfile(user);
				this.client.navigator.navigate(profile);
			}
			catch (Exception ex)
			{
				// Any parse failure above, such as a non-numeric g, lands here, and no profile
				// screen opens.
				this.client.navigator
						.showMessage("unexpected server response [3F]");
			}
		}
		else
		{
			this.client.navigator.showMessage("error loading profile: "
					.concat(resp.errorMessage));
		}
		this.client.navigator.canvas.hideBusy();
	}

	private AppController client;
	private String profileName;
}
