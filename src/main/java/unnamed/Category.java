package unnamed;

/**
 * Holds a zone code that indexes zoneIds. Equality and hash use only that code.
 */
public final class Category extends TimeZoneData {
	final short code;

	Category(short c) {
		this.code = c;
	}

	/**
	 * full region/zone label
	 */
	public final String getLabel() {
		return formatLabel(this.code);
	}

	public final String getDisplayName() {
		String label = formatLabel(this.code);
		int n;
		// Keeps only the text after the last '/', so "A/B/C" becomes "C".
		for (n = label.indexOf("/"); n >= 0; n = label.indexOf("/")) {
			label = label.substring(n + 1);
		}
		// Underscores become spaces one at a time. The loop stops as soon as the first remaining
		// underscore is at position 0, so that one is kept.
		while (label.indexOf("_") > 0)
			label = TextUtil.replaceFirst(label, "_", " ");
		return label.toLowerCase();
	}

	/**
	 * Looks up the numeric code for a given label; returns null if no label
	 * matches
	 * 
	 * @throws IllegalArgumentException
	 *             if the label is null or empty
	 */
	public static Category fromString(final String label) {
		if (label == null || label.equalsIgnoreCase("")) {
			throw new IllegalArgumentException();
		} else {
			// Code 0 is never matched, and the comparison ignores case. Each call formats every
			// label, so the cost grows with zoneIds.length.
			for (short code = 1; code < zoneIds.length; code++) {
				if (formatLabel(code).equalsIgnoreCase(label)) {
					return new Category(code);
				}
			}
			return null;
		}
	}

	/**
	 * Helper for pretty-formatting the zone labels
	 */
	private static String formatLabel(final short code) {
		final String zoneId = zoneIds[code];
		// The first character picks the region name and the rest of the id is appended. A
		// character not in this string gives index -1, and the array lookup then throws.
		final int index = "fmnstuEIP".indexOf(zoneId.substring(0, 1)); // first character
		final String region = regionNames[index];
		return new StringBuffer().append(region).append(zoneId.substring(1, zoneId.length())).toString();
	}

	public final String toString() {
		return formatLabel(this.code);
	}

	/**
	 * Compares by code
	 */
	public final boolean equals(Object x) {
		if (x == null) {
			return false;
		} else if (!(x instanceof Category)) {
			return false;
		} else {
			return ((this.code == ((Category) x).code));
		}
	}

	public final int hashCode() {
		// Matches equals, since both use only code.
		return this.code;
	}
}
