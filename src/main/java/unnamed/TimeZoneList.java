/*
 * Implicit list of time zones for a region: the constructor copies each item's display name from
 * the result list. Choosing an entry passes the region and the zone at the same index to the
 * picker, while back restores the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// Time zones
public final class TimeZoneList extends List implements CommandListener
{
	public TimeZoneList(final RegionPicker picker, final ResultList timeZoneList,
			final List previousForm, final Region selectedRegion)
	{
		super("which time zone?", List.IMPLICIT);
		this.picker = picker;
		this.selectCommand = new Command("select", Command.SCREEN, 0);
		this.addCommand(this.selectCommand);
		this.addCommand(picker.backCommand);

		this.timeZones = timeZoneList;
		this.previousForm = previousForm;
		this.selectedRegion = selectedRegion;

		// Consumes the enumeration; list positions match itemAt indexes, which the selection
		// lookup relies on.
		while (timeZoneList.hasNextItem())
		{
			this.append(timeZoneList.nextItem().getDisplayName(), null);
		}

		this.setCommandListener(this);
	}

	public final void commandAction(final Command cmd, final Displayable action)
	{
		// Back is tested first; the select command and the implicit list's own select event both
		// fall into the second branch.
		if (cmd == this.picker.backCommand)
		{
			this.picker.navigator.setCurrentDisplayable(this.previousForm);
		}
		else if (cmd.getCommandType() == Command.ITEM
				|| cmd.getCommandType() == Command.OK
				|| cmd.getCommandType() == Command.SCREEN)
		{
			this.picker.onRegionChosen(this.selectedRegion, timeZones.itemAt(super.getSelectedIndex()));
		}
	}

	private Command selectCommand;
	private final RegionPicker picker;
	private ResultList timeZones;
	private List previousForm;
	private Region selectedRegion;
}
