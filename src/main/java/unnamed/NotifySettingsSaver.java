/*
 * runs on its own thread and copies the settings window's notification flags and its data, volume
 * and connection choices into the settings store through SettingsWindow's static accessors. It
 * then saves the store and trims the recent contacts list.
 */
package unnamed;

/**
 * saves the notification and connection settings in a background thread
 */
final class NotifySettingsSaver extends Thread {
	private final SettingsWindow owner;

	NotifySettingsSaver(SettingsWindow owner, String name) {
		super(name);
		this.owner = owner;
	}

	public final void run() {
		(SettingsWindow.getSettings(this.owner)).put(
				"notifyFriendsClose", SettingsWindow.getFriendsItem(
				this.owner).getStoredValue());
		(SettingsWindow.getSettings(this.owner)).put(
				"notifyMembersClose", SettingsWindow.getMembersItem(
				this.owner).getStoredValue());
		(SettingsWindow.getSettings(this.owner)).put(
				"notifyNewMessages", SettingsWindow.getMessagesItem(
				this.owner).getStoredValue());
		(SettingsWindow.getSettings(this.owner)).put(
				"notifyAudio", SettingsWindow.getSoundItem(
				this.owner).getStoredValue());
		(SettingsWindow.getSettings(this.owner)).put(
				"notifyVibra", SettingsWindow.getVibrationItem(
				this.owner).getStoredValue());
		(SettingsWindow.getSettings(this.owner)).put(
				"data", String
				.valueOf(SettingsWindow.getBandwidthChoice(this.owner).getSelected()));
		(SettingsWindow.getSettings(this.owner)).put(
				"vol", String
				.valueOf(SettingsWindow.getVolumeChoice(this.owner).getSelected()));
		// the selected connection index is cast to byte and applied to the app before it is stored
		// as "conType".
		this.owner.app.setConnType((byte) SettingsWindow.getConnectionChoice(this.owner).getSelected());
		(SettingsWindow.getSettings(this.owner)).put(
				"conType", String
				.valueOf(SettingsWindow.getConnectionChoice(this.owner)
						.getSelected()));
		// save runs only after every put, so all keys above are written together.
		SettingsWindow.getSettings(this.owner).save();
		// called after the save; false is passed as given.
		this.owner.app.state.contacts.trimRecentList(false);
	}
}
