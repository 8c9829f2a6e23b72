package unnamed;

public final class FlagSet {

	public boolean[] flags;

	/**
	 * Constructs new instance
	 */
	public FlagSet() {
		// Always exactly four flags, all false at first; valid indexes are 0 to 3.
		flags = new boolean[4];
	}

}
