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
				this.owner).getValue());
		(SettingsWindow.getSettings(this.owner)).put(
				"notifyMembersClose", SettingsWindow.getMembersItem(
				this.owner).getValue());
		(SettingsWindow.getSettings(this.owner)).put(
				"notifyNewMessages", SettingsWindow.getMessagesItem(
				this.owner).getValue());
		(SettingsWindow.getSettings(this.owner)).put(
				"notifyAudio", SettingsWindow.getSoundItem(
				this.owner).getValue());
		(SettingsWindow.getSettings(this.owner)).put(
				"notifyVibra", SettingsWindow.getVibrationItem(
				this.owner).getValue());
		(SettingsWindow.getSettings(this.owner)).put(
				"data", String
				.valueOf(SettingsWindow.getBandwidthChoice(this.owner).getSelectedIndex()));
		(SettingsWindow.getSettings(this.owner)).put(
				"vol", String
				.valueOf(SettingsWindow.getVolumeChoice(this.owner).getSelectedIndex()));
		(SettingsWindow.getSettings(this.owner)).put(
				"conType", String
				.valueOf(SettingsWindow.getConnectionChoice(this.owner)
						.getSelectedIndex()));
		SettingsWindow.getSettings(this.owner).save();
		this.owner.app.state.people.reload(false);
	}
}
