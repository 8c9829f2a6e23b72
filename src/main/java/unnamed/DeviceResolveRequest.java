/*
 * Asks the server who owns a nearby Bluetooth device and updates that device's contact entry with
 * the answer. start sends the device address. handleResponse finds the entry through
 * contactsByAlias and contactsByName, then either turns it into a user contact or records the
 * device's counts.
 */
package unnamed;

import com.game.AppController;

public final class DeviceResolveRequest implements ResponseHandler {
	private AppController app;

	private UserData device;

	public DeviceResolveRequest(UserData nearbyDevice) {
		this.device = nearbyDevice;
	}

	public final void start(AppController app) {
		this.app = app;
		ParamMap data = new ParamMap();
		data.put("op", "resolveDevice");
		data.put("bta", this.device.address);
		this.app.runBlockingTaskDefault(data, 28, this);
	}

	public final void handleResponse(RequestRunner response) {
		try {
			if (!response.done) {
				return;
			}
			UserData entry = (UserData) this.app.state.contacts.contactsByName
					.get(this.app.state.contacts.contactsByAlias
							.get(this.device.address));

			// A u of "0" means the device has no user, so the entry becomes kind 2 with its
			// sticker and encounter counts. Otherwise it is re-keyed under the returned nickname
			// and moved to the active list.
			if (!response.result.getString("u").equals("0")) {
				entry.kind = 1;
				entry.statusText = "'".concat(response.result.getString("h"))
						.concat("'");
				entry.nickname = response.result.getString("u");
				entry.memo = response.result.getString("n");
				entry.stickometer = response.result.getString("s");
				entry.category = 3;
				// This lookup runs before the put below, so isFriend comes from any earlier entry
				// with that nickname.
				UserData known = (UserData) this.app.state.contacts.contactsByName
						.get(entry.nickname);
				if (known != null && known.isFriend) {
					entry.isFriend = true;
				}
				if (entry.memo.trim().equals("")) {
					entry.memo = null;
				}
				this.app.state.contacts.contactsByAlias.put(this.device.address,
						entry.nickname);
				this.app.state.contacts.contactsByName.put(entry.nickname,
						entry);
				this.app.state.contacts.setEntryState(entry, (byte) 3);
				if (this.app.updateWorker.addEncounter(entry.nickname)) {
					this.app.updateWorker.notifyEncounters(false);
				}
				this.app.refresh();
			} else {
				entry.kind = 2;
				entry.stickerCount = response.result.getInt("ns");
				entry.encounterCount = response.result.getInt("ne");
			}
		} catch (Exception e) {
		}
	}
}
