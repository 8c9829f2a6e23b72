package unnamed;

import java.util.Enumeration;

/**
 * An enumeration of regions.
 */
public interface ItemEnumeration2 extends Enumeration {
  public boolean hasNextItem();
  public Region nextItem();
  public Region itemAt(int index);
}
