package unnamed;

public final class RuntimeInfo {

	public static int STATE_NONE = 0;

	public static int STATE_ONE = 1;

	public static int STATE_TWO = 2;

	public static int STATE_THREE = 3;

	private int count = 0;

	private int flags = 0;

	private int level = 0;

	private int mode = 0;

	private String id = "";

	private String name = "unknown";

	private String kind = "unknown";

	/**
	 * true if the private file directory lies inside the midlets folder.
	 */
	public static boolean isPrivateMidlet() {
		String fileConnDir = System.getProperty("fileconn.dir.private");
		if (fileConnDir == null) {
			return false;
		} else if (fileConnDir.indexOf("/private/102033e6/midlets/") != -1) {
			return true;
		} else {
			return false;
		}
	}

	public final int[] getCounters() {
		int[] counters = new int[4];
		counters[0] = count;
		counters[STATE_ONE] = flags;
		counters[STATE_TWO] = level;
		counters[STATE_THREE] = mode;
		return counters;
	}

	public final String getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String n) {
		this.name = n;
	}

	public final String getKind() {
		return this.kind;
	}

	public final void setKind(String k) {
		this.kind = k;
	}
}
