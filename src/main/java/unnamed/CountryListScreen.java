/*
 * Fills an implicit list with the name of each region from the given enumeration. When one is
 * chosen, a region with exactly one time zone goes straight to the picker's onRegionChosen; any
 * other region opens a TimeZoneList for its zones. The picker's shared back command returns to the
 * list that opened this screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class CountryListScreen extends List implements CommandListener {
    private RegionItemEnumeration countries;
    private final RegionPicker parent;
    private Command selectCommand;
    private List parentList;

    public CountryListScreen(RegionPicker parent, RegionItemEnumeration regions, List parentList) {
        super("which country?", List.IMPLICIT);
        this.parent = parent;
        this.selectCommand = new Command("select", Command.SCREEN, 0);
        this.addCommand(this.selectCommand);
        this.addCommand(parent.backCommand);
        this.countries = regions;
        this.parentList = parentList;
        // The enumeration is read once, in order, so list position i shows item i. commandAction
        // relies on this when it maps getSelectedIndex back through itemAt.
        while (regions.hasNextItem()) {
            this.append(regions.nextItem().getName(), null);
        }
        this.setCommandListener(this);
    }

    public final void commandAction(Command action, Displayable source) {
        if (action == this.parent.backCommand) {
            this.parent.navigator.setCurrentDisplayable(this.parentList);
        } else if (action.getCommandType() == Command.OK || action.getCommandType() == Command.SCREEN || action.getCommandType() == Command.ITEM) {
            Region region = this.countries.itemAt(this.getSelectedIndex());
            ResultList timeZones;
            // Single-zone shortcut: no time-zone screen is shown. The one zone is read with
            // nextItem, so the result list is assumed to be positioned at its start.
            if ((timeZones = region.getTimeZones()).size() == 1) {
                this.parent.onRegionChosen(region, timeZones.nextItem());
                return;
            }
            this.parent.navigator.setCurrentDisplayable(new TimeZoneList(this.parent, timeZones, this, region));
        }
    }
}
