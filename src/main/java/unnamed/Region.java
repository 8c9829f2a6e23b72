/*
 * Wraps one short index into parallel static tables of region names, two-letter codes and
 * time-zone lists, so each getter is a direct array lookup. Lookups by code or time zone scan from
 * index 1, so entry 0 never matches, and each hit returns a new instance. Equality and hashing
 * depend only on the index, so two instances for the same region are interchangeable as map keys.
 */
package unnamed;

public final class Region extends RegionTable {

  private final short index;

  Region(final short index) {
    this.index = index;
  }

  public final String getName() {
    return RegionNameTable.names[this.index];
  }

  public final String getCode() {
    return RegionTable.codes[this.index];
  }

  public final ResultList getTimeZones() {
    return new ShortArrayEnumerator(RegionTable.timeZones[this.index]);
  }

  public static Region fromCode(final String code) {
    // Codes must be exactly two characters: anything else, null included, throws, while a
    // well-formed code that matches nothing returns null.
    if (code == null || code.length() != 2) {
      throw new IllegalArgumentException();
    } else {
      for (short i = 1; i < RegionTable.codes.length; i++) {
        // Case-insensitive, so "ab" and "AB" find the same entry.
        if (RegionTable.codes[i].equalsIgnoreCase(code)) {
          return new Region(i);
        }
      }
      return null;
    }
  }

  public static Region fromTimeZone(final Category zone) {
    if (zone == null) {
      throw new IllegalArgumentException();
    }
    for (short country = 1; country < RegionTable.timeZones.length; country++) {
      for (short i = 0; i < RegionTable.timeZones[country].length; i++) {
        // Compares numeric zone codes; the first region whose list holds the zone wins, so a zone
        // listed under several regions maps to the lowest index.
        if (RegionTable.timeZones[country][i] == zone.code) {
          return new Region(country);
        }
      }
    }
    return null;
  }

  public final String toString() {
    return getName();
  }
  
  public final boolean equals(final Object o) {
    if(o == null) return false;
    if(!(o instanceof Region))return false;
    if(this.index == ((Region)o).index)return true;
    return false;
  }
  
  public final int hashCode() {
    return this.index;
  }

  public static String[] getNames() {
    return RegionNameTable.names;
  }
  
}
