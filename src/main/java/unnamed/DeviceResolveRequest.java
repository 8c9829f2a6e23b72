package unnamed;

import com.game.AppController;

public final class DeviceResolveRequest implements ResponseHandler {
	private AppController client;

	private UserData device;

	public DeviceResolveRequest(UserData nearbyDevice) {
		this.device = nearbyDevice;
	}

	public final void start(AppController client) {
		this.client = client;
		ParamMap data = new ParamMap();
		data.put("op", "resolveDevice");
		data.put("bta", this.device.name);
		this.client.runBlockingTaskDefault(data, 28, this);
	}

	public final void handleResponse(RequestRunner response) {
		try {
			if (!response.done) {
				return;
			}
			UserData entry = (UserData) this.client.state.contacts.contactsByName
					.get(this.client.state.contacts.contactsByAlias
							.get(this.device.name));

			if (!response.result.getString("u").equals("0")) {
				entry.gender = 1;
				entry.statusText = "'".concat(response.result.getString("h"))
						.concat("'");
				entry.nickname = response.result.getString("u");
				entry.email = response.result.getString("n");
				entry.mood = response.result.getString("s");
				entry.category = 3;
				UserData known = (UserData) this.client.state.contacts.contactsByName
						.get(entry.nickname);
				if (known != null && known.online) {
					entry.online = true;
				}
				if (entry.email.trim().equals("")) {
					entry.email = null;
				}
				this.client.state.contacts.contactsByAlias.put(this.device.name,
						entry.nickname);
				this.client.state.contacts.contactsByName.put(entry.nickname,
						entry);
				this.client.state.contacts.setEntryState(entry, (byte) 3);
				if (this.client.updateWorker.addEncounter(entry.nickname)) {
					this.client.updateWorker.notifyEncounters(false);
				}
				this.client.refresh();
			} else {
				entry.gender = 2;
				entry.score = response.result.getInt("ns");
				entry.y = response.result.getInt("ne");
			}
		} catch (Exception e) {
		}
	}
}
