package unnamed;

final class RegionEnumeration implements RegionItemEnumeration {

  private short index;

  private boolean usesArray;

  private short[] codes;

  public RegionEnumeration() {
    this.index = 1;
    this.usesArray = false;
  }

  public RegionEnumeration(final short[] countries) {
    this.index = 0;
    this.usesArray = true;
    this.codes = countries;
  }

  public final boolean hasNextItem() {
    if (this.usesArray) {
      if (this.index < this.codes.length) {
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
      return new Region(codes[this.index++]);
    } else {
      return new Region(this.index++);
    }
  }

  public final Region itemAt(final int i) {
    if (this.usesArray) {
      return new Region(codes[i]);
    } else {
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
