/*
 * Keeps the client's contacts. contactsByName maps a nickname to its UserData, and the observable
 * lists hold keys (nicknames, or addresses for some entries) for the active, recent, city and
 * region categories and for online and offline status. setEntryState moves an entry: it strips it
 * from the category lists, then places it by state, with ordering rules for active and recent.
 * Every mutating method stamps lastUpdate.
 */
package unnamed;

import com.game.TimeFormat;
import java.util.Enumeration;

public final class ContactList implements Callback {

	public ObservableHashtable contactsByName;

	/**
	 * Maps a device address to a nickname in contactsByName. DeviceResolveRequest reads and writes
	 * it; nothing in this class does.
	 */
	public ObservableHashtable contactsByAlias;

	public ObservableVector activeList;

	public ObservableVector recentList;

	public ObservableVector cityList;

	public ObservableVector regionList;

	public ObservableVector onlineList;

	public ObservableVector offlineList;

	private long lastUpdate = 0;
	public final long getLastUpdate() {
		return lastUpdate;
	}

	public final void touch() {
		lastUpdate = System.currentTimeMillis();
	}

	public ContactList() {
		lastUpdate = System.currentTimeMillis();
		contactsByAlias = new ObservableHashtable(this);
		contactsByName = new ObservableHashtable(this);
		activeList = new ObservableVector(this);
		recentList = new ObservableVector(this);
		cityList = new ObservableVector(this);
		regionList = new ObservableVector(this);
		onlineList = new ObservableVector(this);
		offlineList = new ObservableVector(this);
	}

	private void removeFromStatusLists(UserData entry) {
		onlineList.removeElement(entry.nickname);
		offlineList.removeElement(entry.nickname);
		lastUpdate = System.currentTimeMillis();
	}

	public final void removeEntry(UserData entry) {
		removeFromStatusLists(entry);
		removeFromAllLists(entry);
		lastUpdate = System.currentTimeMillis();
	}

	/**
	 * An entry may be listed under its address or its nickname, so both are removed from the
	 * active and recent lists. The online and offline lists are left alone.
	 */
	private void removeFromAllLists(UserData entry) {
		activeList.removeElement(entry.address);
		recentList.removeElement(entry.address);
		activeList.removeElement(entry.nickname);
		recentList.removeElement(entry.nickname);
		cityList.removeElement(entry.nickname);
		regionList.removeElement(entry.nickname);
		lastUpdate = System.currentTimeMillis();
	}

	public final synchronized void setEntryState(UserData entry, byte state) {
		// Clearing the category lists first moves the entry rather than adding it again. States 0
		// and 1 remove the nickname from both status lists before adding it to one.
		removeFromAllLists(entry);
		switch (state) {
		case 0:
			offlineList.removeElement(entry.nickname);
			onlineList.removeElement(entry.nickname);
			onlineList.addElement(entry.nickname);
			entry.onlineState = 0;
			break;

		case 1:
			onlineList.removeElement(entry.nickname);
			offlineList.removeElement(entry.nickname);
			offlineList.addElement(entry.nickname);
			entry.onlineState = 1;
			break;

		case 3:
			String key = null;
			// Kind 2 and kind 0 entries that have an address are keyed by address; all others are
			// keyed by nickname.
			if (entry.address != null && (entry.kind == 2 || entry.kind == 0)) {
				key = entry.address;
			} else {
				key = entry.nickname;
			}
			entry.category = 3;
			if (activeList.size() == 0) {
				activeList.addElement(key);
			} else {
				// entries of kind 1 are kept ordered by the time they were first seen
				int i = 0;
				while (i < activeList.size()) {
					if (entry.kind == 1) {
						if (i == activeList.size() - 1) {
							activeList.insertElementAt(key, i);
							break;
						} else if (((UserData) contactsByName.get(activeList
								.elementAt(i + 1))).firstSeenTime > entry.firstSeenTime
								|| ((UserData) contactsByName.get(activeList
										.elementAt(i + 1))).kind != 1) {
							activeList.insertElementAt(key, i);
							break;
						} else {
							i++;
						}
					} else {
						activeList.addElement(key);
						break;
					}
				}
			}
			break;

		case 4:
			key = null;
			if (entry.address != null && (entry.kind == 2 || entry.kind == 0)) {
				key = entry.address;
			} else {
				key = entry.nickname;
			}
			entry.category = 4;
			// Trimming before inserting bounds the list size once the new key goes in.
			trimRecentList(true);
			if (entry.kind == 1) {
				recentList.insertElementAt(key, 0);
				break;
			}
			if (recentList.size() == 0) {
				recentList.addElement(key);
			} else {
				// A key that is not kind 1 goes before the first entry whose contact is not kind
				// 1, which is right after the leading kind 1 block. When every entry is kind 1 it
				// goes at the end. The early returns stamp lastUpdate themselves because they skip
				// the line after the switch.
				for (int i = 0; i < recentList.size(); i++) {
					if (((UserData) contactsByName.get(recentList
							.elementAt(i))).kind != 1) {
						recentList.insertElementAt(key, i);
						lastUpdate = System.currentTimeMillis();
						return;
					} else if (i == recentList.size() - 1) {
						recentList.addElement(key);
						lastUpdate = System.currentTimeMillis();
						return;
					}
				}
			}
			break;

		case 5:
			cityList.addElement(entry.nickname);
			entry.category = 5;
			break;

		case 6:
			regionList.addElement(entry.nickname);
			entry.category = 6;
			break;

		case 7:
			// State 7 changes no list; it only records when the entry was last seen.
			entry.lastSeenTime = TimeFormat.getCurrentTime();
			entry.category = 7;
			break;
		}
		lastUpdate = System.currentTimeMillis();
	}

	/**
	 * Each key of bundle is a nickname whose map supplies userType, h and s; a missing or
	 * unparsable userType becomes 0. Loaded users are kind 1 friends placed in one status list.
	 * Each replaces any UserData under the same nickname.
	 */
	public final void loadEntries(ParamMap bundle, boolean online) {
		if (bundle == null) {
			return;
		}
		Enumeration enumeration = bundle.keys();
		while (enumeration.hasMoreElements()) {
			UserData user = new UserData();

			user.nickname = (String) enumeration.nextElement();
			ParamMap data = bundle.getMap(user.nickname);
			user.kind = 1;
			user.isFriend = true;
			try {
				user.userType = Byte.parseByte(data.getString("userType"));
			} catch (Exception e) {
				user.userType = 0;
			}
			user.statusText = "'".concat(data.getString("h")).concat("'");
			user.stickometer = data.getString("s");
			if (online) {
				user.onlineState = 0;
				removeFromStatusLists(user);
				onlineList.addElement(user.nickname);
			} else {
				user.onlineState = 1;
				removeFromStatusLists(user);
				offlineList.addElement(user.nickname);
			}
			contactsByName.put(user.nickname, user);
		}
		lastUpdate = System.currentTimeMillis();
	}

	/**
	 * Lists the entry by its existing category and onlineState without removing anything first.
	 * Calling it twice for one nickname therefore lists it twice.
	 */
	public final void addEntry(UserData entry) {
		switch (entry.category) {
		case 3:
			activeList.addElement(entry.nickname);
			break;

		case 4:
			recentList.addElement(entry.nickname);
			break;

		case 5:
			cityList.addElement(entry.nickname);
			break;

		case 6:
			regionList.addElement(entry.nickname);
			break;
		}
		switch (entry.onlineState) {
		case 0:
			onlineList.addElement(entry.nickname);
			break;

		case 1:
			offlineList.addElement(entry.nickname);
			break;
		}
		contactsByName.put(entry.nickname, entry);
		lastUpdate = System.currentTimeMillis();
	}

	public final void onResult(Object object, Object args) {
		lastUpdate = System.currentTimeMillis();
	}

	/**
	 * true keeps at most 50 keys and false keeps at most 51, dropping keys from the end. For
	 * example, 53 keys trimmed with true lose the last three.
	 */
	public final void trimRecentList(boolean roomForOne) {
		int maxSize = 50;
		if (!roomForOne) {
			maxSize++;
		}
		while (recentList.size() > maxSize) {
			recentList.removeElementAt(recentList.size() - 1);
		}
		lastUpdate = System.currentTimeMillis();
	}

	public final void expireRecentList() {
		UserData person = null;
		String currentElement = null;

		long date = TimeFormat.getCurrentTime();

		// from the end, so that a removal shifts no entry still to be checked
		for (int i = recentList.size() - 1; i >= 0; i--) {
			currentElement = (String) recentList.elementAt(i);
			person = (UserData) contactsByName.get(currentElement);
			// An entry is dropped when its lastSeenTime is more than 720000 units of
			// TimeFormat.getCurrentTime behind now.
			if (person.lastSeenTime < (date - 720000)) {
				recentList.removeElement(currentElement);
				lastUpdate = System.currentTimeMillis();
			}
		}
		lastUpdate = System.currentTimeMillis();
	}

	/**
	 * removes entries with an '@' in their name.
	 */
	public final void removeAtEntries() {
		String currentElement = null;
		// Both loops run backwards because removeEntry takes the nickname out of the list being
		// walked.
		for (int i = offlineList.size() - 1; i >= 0; i--) {
			currentElement = String.valueOf(offlineList.elementAt(i));
			if (currentElement.indexOf("@") != -1) {
				removeEntry((UserData) contactsByName.get(currentElement));
			}
		}
		for (int i = onlineList.size() - 1; i >= 0; i--) {
			currentElement = String.valueOf(onlineList.elementAt(i));
			if (currentElement.indexOf("@") != -1) {
				removeEntry((UserData) contactsByName.get(currentElement));
			}

		}
	}

}
