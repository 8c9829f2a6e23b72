/*
 * Holds cell and location values with accessors, plus a static check on the private file
 * directory. getCell returns a new four-element array on each call, indexed by the CELL_ID, LAC,
 * MNC and MCC constants.
 */
package unnamed;

public final class RuntimeInfo {

	public static int CELL_ID = 0;

	public static int LAC = 1;

	public static int MNC = 2;

	public static int MCC = 3;

	private int cellId = 0;

	private int lac = 0;

	private int mnc = 0;

	private int mcc = 0;

	private String rawData = "";

	/**
	 * Latitude and longitude stay "unknown" until set.
	 */
	private String latitude = "unknown";

	private String longitude = "unknown";

	/**
	 * true if the private file directory lies inside the midlets folder.
	 */
	public static boolean isPrivateMidlet() {
		// The property is null where no private directory is reported, and that counts as false.
		String fileConnDir = System.getProperty("fileconn.dir.private");
		if (fileConnDir == null) {
			return false;
		} else if (fileConnDir.indexOf("/private/102033e6/midlets/") != -1) {
			return true;
		} else {
			return false;
		}
	}

	public final int[] getCell() {
		int[] cell = new int[4];
		cell[CELL_ID] = cellId;
		cell[LAC] = lac;
		cell[MNC] = mnc;
		cell[MCC] = mcc;
		return cell;
	}

	public final String getRawData() {
		return this.rawData;
	}

	public final String getLatitude() {
		return this.latitude;
	}

	public final void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public final String getLongitude() {
		return this.longitude;
	}

	public final void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
