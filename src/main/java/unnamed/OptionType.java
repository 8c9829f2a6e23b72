/*
 * Wraps a byte index into the RegionNames.names label table and the LookupTableBase.countries
 * table; two instances with the same index are equal and hash alike.
 */
package unnamed;

public final class OptionType extends LookupTableBase
{
	private final byte index;

	OptionType(byte value)
	{
		index = value;
	}

	public String getLabel()
	{
		// An index outside names throws ArrayIndexOutOfBoundsException.
		return RegionNames.names[index];
	}

	public RegionItemEnumeration enumerateCountries()
	{
		return new RegionEnumeration(LookupTableBase.countries[index]);
	}

	public static ItemEnumeration enumerateAll()
	{
		return new ItemEnumerator();
	}

	public String toString()
	{
		return getLabel();
	}

	public boolean equals(Object other)
	{
		if (other == null)
			return false;
		if (!(other instanceof OptionType))
			return false;
		return index == ((OptionType) other).index;
	}

	public int hashCode()
	{
		return index;
	}

	static String[] getLabels()
	{
		return RegionNames.names;
	}
}
