/*
 * Fetches the user's own profile with a getUInfo request, converts the "i" table of the reply into
 * a ProfileData and a Contact, and opens the profile editor with them. On failure it shows the
 * error message instead, and the busy indicator is hidden either way.
 */
package unnamed;

import com.game.AppController;

public final class ProfileDataLoader implements ResponseHandler
{
	private AppController client;

	private boolean isFirstRegistration;

	public static boolean showDetails = true;

	public static boolean editable = false;

	public ProfileDataLoader(boolean isFirstRegistration)
	{
		this.isFirstRegistration = isFirstRegistration;
	}

	public void execute(AppController app)
	{
		client = app;
		client.navigator.showBusy("loading profile data");

		ParamMap params = new ParamMap();
		params.put("op", "getUInfo");
		client.runBlockingTaskDefault(params, 34, this);
	}

	public void handleResponse(RequestRunner response)
	{
		if (response.done)
		{
			ProfileData person = new ProfileData();
			Contact contact = new Contact();
			ParamMap info;

			// A missing "i" table still opens the editor, with freshly created objects.
			if ((info = response.result.getTable("i")) != null)
			{
				// Any exception, such as a null gender string, stops parsing silently; fields set
				// before it keep their values.
				try
				{
					person.firstName = info.getString("sn");
					person.lastName = info.getString("ln");
					person.birthDate = info.getString("db");
					person.district = info.getString("ld");
					person.email = info.getString("email");
					contact.label = info.getString("c");
					contact.detail = info.getString("r");

					String gender;
					gender = info.getString("g");
					String orientation = info.getString("s");

					// Gender "m" maps to 1, "f" to 2, anything else to 0; orientation "he", "ho"
					// and "bi" map to 1, 2 and 3, else 0.
					if (gender.equals("m"))
					{
						person.sex = 1;
					}
					else if (gender.equals("f"))
					{
						person.sex = 2;
					}
					else
					{
						person.sex = 0;
					}

					if (orientation.equals("he"))
					{
						person.orientation = 1;
					}
					else if (orientation.equals("ho"))
					{
						person.orientation = 2;
					}
					else if (orientation.equals("bi"))
					{
						person.orientation = 3;
					}
					else
					{
						person.orientation = 0;
					}
				}
				catch (Exception ex)
				{
				}
			}
			client.navigator.showProfileEditor(person, contact, null, isFirstRegistration);
		}
		else
		{
			client.navigator.showMessage(TextUtil.format(
					"oh no! that didn't work (%s)", response.errorMessage));
		}
		client.navigator.canvas.hideBusy();
	}
}
