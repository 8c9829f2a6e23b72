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
		this.client = app;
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

				user.statusText = "'".concat(data.getString("h")).concat("'");
				user.nickname = this.profileName;
				data.getInt("c");
				user.mood = data.getString("o");
				user.location = data.getString("r");
				user.count = data.getInt("a");
				user.level = Byte.parseByte(data.getString("g"));
				user.bio = data.getString("l");
				user.email = data.getString("w");
				user.phone = data.getString("x").trim();
				user.type = data.getString("i").equals("0") ? (byte) 1
						: (byte) 0;
				user.score = data.getInt("s");
				user.width = data.getInt("n");
				user.extra = data.getTable("sl");
				user.x = data.getInt("p");
				user.y = data.getInt("q");
				final ParamMap gici = data.getTable("sn");
				final ParamMap filtered;
				// Filter bad ones out
				if (gici != null && gici.size() > 0)
				{
					for (final Enumeration e = gici.keys();;)
					{
						if (!e.hasMoreElements())
						{
							break;
						}

						final Object key = e.nextElement();
						final ParamMap gici_singular = (ParamMap) gici.get(key);
						final String gici_name = gici_singular.getString("n");
						final String gici_id = gici_singular.getString("l");
						final boolean valid_iname = gici_name != null && gici_name.trim().length() > 0;
						final boolean valid_iid = gici_id != null && gici_id.trim().length() > 0;
						if (!valid_iname || !valid_iid)
						{
							gici.remove(key);
						}
					}
					filtered = gici;
				}
				else
				{
					filtered = null;
				}
				user.data = filtered;
				try
				{
					user.online = data.getString("f").equals("1");
				}
				catch (Exception e)
				{
					user.online = false;
				}
				final long timestamp = ((long) data.getInt("e")) * 1000L;
				final long serverTime = TimeFormat.identity(timestamp);
				user.lastSeen = serverTime + 3600000L;

				final ProfileForm profile = new ProfileForm();
				profile.showProfile(user);
				this.client.navigator.navigate(profile);
			}
			catch (Exception ex)
			{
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
