/*
 * Holds one person's profile; the strings start empty, so a no-argument instance has no null text,
 * while sex and orientation start at 0.
 */
package unnamed;

public final class ProfileData
{
	public String firstName = "";
	public String lastName = "";
	public String birthDate = "";
	public String email = "";
	public String district = "";
	public int sex;
	public int orientation;

	public ProfileData()
	{
	}

	public ProfileData(String firstName, String lastName, String birthDate,
			int sex, int orientation, String district, String email)
	{
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthDate = birthDate;
		this.sex = sex;
		this.orientation = orientation;
		this.district = district;
		this.email = email;
	}
}
