/*
 * Enumeration with typed access: it steps through OptionType items or fetches one by index.
 */
package unnamed;

import java.util.Enumeration;

public interface ItemEnumeration extends Enumeration
{
	boolean hasNextItem();

	OptionType nextItem();
	
	OptionType getItem(int index);

}
