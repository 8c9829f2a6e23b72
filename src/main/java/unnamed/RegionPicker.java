/*
 * List screen for choosing a region, with country selection following on a second screen; the
 * choice is stored in preferences as cc and tz. Selecting a row opens a CountryListScreen for that
 * region, with this picker as both return target and listener. goBack notifies the listener and
 * shows the screen the picker was opened from.
 */
package unnamed;

import com.game.AppController;
import com.game.CredentialStore;
import com.game.ScreenManager;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class RegionPicker extends List implements CommandListener {
	private CredentialStore prefs = CredentialStore.getInstance();

	ScreenManager navigator;

	Command backCommand;

	private Command selectCommand = new Command("select", Command.SCREEN, 0);

	private Object returnTo;

	private ItemEnumeration regions;

	private Callback listener;

	public RegionPicker(Object returnTo, Callback listener) {
		super("which region?", List.IMPLICIT);
		this.backCommand = new Command("back", Command.BACK, 1);
		this.navigator = AppController.getInstance().navigator;
		this.returnTo = returnTo;
		this.listener = listener;
		addCommand(this.selectCommand);
		addCommand(this.backCommand);
		this.regions = OptionType.enumerateAll();
		while (this.regions.hasNextItem()) {
			append(this.regions.nextItem().getLabel(), null);
		}
		setCommandListener(this);
	}

	public final void commandAction(Command evt, Displayable item) {
		if (evt == this.backCommand) {
			goBack();
		} else if (evt.getCommandType() == Command.OK
				|| evt.getCommandType() == Command.SCREEN
				|| evt.getCommandType() == Command.ITEM) {
			// The row index is offset by one for getItem: the first row, index 0, maps to item 1.
			OptionType option = this.regions.getItem(getSelectedIndex() + 1);
			this.navigator.setCurrentDisplayable(new CountryListScreen(this, option.enumerateCountries(), this));
		}
	}

	private void goBack() {
		if (this.listener != null) {
			this.listener.onResult(this, null);
		}
		// returnTo may be either kind of screen. The listener has already been told, with a null
		// result.
		if (this.returnTo instanceof Displayable) {
			this.navigator.setCurrentDisplayable((Displayable) this.returnTo);
		}
		if (this.returnTo instanceof ScreenContainer) {
			this.navigator.navigate((ScreenContainer) this.returnTo);
		}
	}

	/**
	 * Either argument may be null, and then its preference is left unchanged.
	 */
	protected final void onRegionChosen(Region region, Category zone) {
		if (region != null) {
			this.prefs.put("cc", region.getCode());
		}
		if (zone != null) {
			this.prefs.put("tz", zone.getLabel());
		}
		goBack();
	}
}
