/*
 * Keeps string settings in memory and mirrors them to one record store, one record per entry
 * written as key, '|', value. The single instance is created on the first getInstance call, which
 * loads all records. From then on get and put work on memory only, and nothing reaches storage
 * until save rewrites the store.
 */
package com.game;

import java.util.Enumeration;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.ParamMap;

public final class CredentialStore {
	
	private static CredentialStore instance = null;

	private ParamMap values;

	private static final String RECORD_NAME = "akicred001";

	// ------------------------------------------------------------------------------------------------------------------

	public static CredentialStore getInstance() {
		
		if (instance == null)
			instance = new CredentialStore();

		return instance;
	}

	// ------------------------------------------------------------------------------------------------------------------

	private CredentialStore() {
		values = new ParamMap();
		this.load();
	}

	// ------------------------------------------------------------------------------------------------------------------

	public final String get(String key) {

		// Missing keys read as an empty string, never null.
		if (values.containsKey(key))
			return (String) values.get(key);
		else
			return "";

	}

	// ------------------------------------------------------------------------------------------------------------------

	public final void put(String key, String value) {
		// Null is stored as an empty string, so get never returns null.
		values.put(key, (value == null) ? "" : value);
	}

	// ------------------------------------------------------------------------------------------------------------------

	private boolean load() {
		RecordStore rs = null;
		RecordEnumeration re = null;

		boolean success = true;

		try {

			rs = RecordStore.openRecordStore(RECORD_NAME, true);
			rs.getNumRecords();
			re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				String record = new String(re.nextRecord());
				// Splits at the first '|': a record "vol|1" gives key "vol" and value "1", and
				// "a|b|c" gives key "a" and value "b|c"; records without '|' are skipped.
				int cut = record.indexOf('|');

				if (cut != -1) {
					this.put(record.substring(0, cut), record.substring(cut + 1));
				}
			}
		} catch (RecordStoreException ex) {
			// Records read before the failure stay loaded; the constructor ignores this result.
			success = false;
		}

		finally {
			try {

				if (re != null)
					re.destroy();
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException ex1) {
			}
		}

		return success;
	}

	// ------------------------------------------------------------------------------------------------------------------

	public final synchronized void save() {
		RecordStore rs = null;
		RecordEnumeration re = null;

		try {

			rs = RecordStore.openRecordStore(RECORD_NAME, true);
			re = rs.enumerateRecords(null, null, false);
			// Every existing record is deleted first, so afterwards the store holds only the
			// entries written below.
			while (re.hasNextElement()) {
				int r = re.nextRecordId();
				rs.deleteRecord(r);
			}

			Enumeration e = values.keys();

			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String val = get(key);
				String data = key + "|" + val;

				// getBytes here and the String constructor in load both use the platform default
				// encoding, so the two sides match on one device.
				byte[] record = data.getBytes();
				rs.addRecord(record, 0, record.length);

			}

		}

		catch (RecordStoreException ex) {
		}

		finally {
			try {

				if (re != null)
					re.destroy();
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException ex1) {
			}
		}

	}

	// ------------------------------------------------------------------------------------------------------------------

}
