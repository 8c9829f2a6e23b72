/*
 * A thread that applies the connection type selected in the settings list to the controller and
 * saves it as conType in the settings config.
 */
package unnamed;

final class ConnectionSaver extends Thread {

	private final SettingsScreen settingsScreen;

	ConnectionSaver(SettingsScreen settingsScreen, String name) {
		super(name);
		this.settingsScreen = settingsScreen;
	}
	
	public final void run() {
		
		this.settingsScreen.app.setConnType((byte)SettingsScreen.getModeList(this.settingsScreen).getSelected());
		this.settingsScreen.config.put("conType", String.valueOf(SettingsScreen.getModeList(this.settingsScreen).getSelected()));
		this.settingsScreen.config.save();

	}
}
