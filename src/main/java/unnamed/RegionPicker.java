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

	ScreenManager client;

	Command backCommand;

	private Command selectCommand = new Command("select", 1, 0);

	private Object returnTo;

	private ItemEnumeration regions;

	private Callback listener;

	public RegionPicker(Object returnTo, Callback listener) {
		super("which region?", 3);
		this.backCommand = new Command("back", 2, 1);
		this.client = AppController.getInstance().navigator;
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
		} else if (evt.getCommandType() == 4
				|| evt.getCommandType() == 1
				|| evt.getCommandType() == 8) {
			OptionType option = this.regions.getItem(getSelectedIndex() + 1);
			this.client.setCurrentDisplayable(new CountryListScreen(this, option.enumerateCountries(), this));
		}
	}

	private void goBack() {
		if (this.listener != null) {
			this.listener.onResult(this, null);
		}
		if (this.returnTo instanceof Displayable) {
			this.client.setCurrentDisplayable((Displayable) this.returnTo);
		}
		if (this.returnTo instanceof ScreenContainer) {
			this.client.navigate((ScreenContainer) this.returnTo);
		}
	}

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
