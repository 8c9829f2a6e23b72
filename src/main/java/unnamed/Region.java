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

  public final ResultList getCountries() {
    final short[] countryIds = RegionTable.countries[this.index];
    return new ShortArrayEnumerator(countryIds);
  }

  public static Region fromCode(final String code) {
    if (code == null || code.length() != 2) {
      throw new IllegalArgumentException();
    } else {
      for (short i = 1; i < RegionTable.codes.length; i++) {
        if (RegionTable.codes[i].equalsIgnoreCase(code)) {
          return new Region(i);
        }
      }
      return null;
    }
  }

  public static Region fromLocation(final Category category) {
    if (category == null) {
      throw new IllegalArgumentException();
    }
    for (short regionIndex = 1; regionIndex < RegionTable.countries.length; regionIndex++) {
      for (short countryIndex = 0; countryIndex < RegionTable.countries[regionIndex].length; countryIndex++) {
        if (RegionTable.countries[regionIndex][countryIndex] == category.code) {
          return new Region(regionIndex);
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
