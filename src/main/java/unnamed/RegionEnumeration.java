/*
 * Walks regions in one of two modes, creating a new Region at each step. Without arguments it
 * covers every table index from 1 to the end of the name table; with an array it covers the given
 * indices in order. nextItem reads and advances the index without a bounds check, so callers
 * should ask hasNextItem first. The Enumeration methods forward to the same pair.
 */
package unnamed;

final class RegionEnumeration implements RegionItemEnumeration {

  private short index;

  private boolean usesArray;

  private short[] countries;

  public RegionEnumeration() {
    this.index = 1;
    this.usesArray = false;
  }

  public RegionEnumeration(final short[] countries) {
    this.index = 0;
    this.usesArray = true;
    this.countries = countries;
  }

  public final boolean hasNextItem() {
    if (this.usesArray) {
      if (this.index < this.countries.length) {
        return true;
      } else {
        return false;
      }
    } else if (this.index < Region.getNames().length) {
      return true;
    } else {
      return false;
    }
  }

  public final Region nextItem() {
    if (this.usesArray) {
      return new Region(countries[this.index++]);
    } else {
      return new Region(this.index++);
    }
  }

  public final Region itemAt(final int i) {
    if (this.usesArray) {
      return new Region(countries[i]);
    } else {
      // Offset by one so that position 0 is index 1, the first region nextItem returns in this
      // mode; for example itemAt(2) is region 3.
      return new Region((short) (i + 1));
    }
  }

  public final boolean hasMoreElements() {
    return hasNextItem();
  }

  public final Object nextElement() {
    return nextItem();
  }

}
