package unnamed;

import java.util.Enumeration;

/**
 * An enumeration of regions.
 */
public interface RegionItemEnumeration extends Enumeration {
  /**
   * These are Region-typed counterparts of the Enumeration methods, plus access by index.
   */
  public boolean hasNextItem();
  public Region nextItem();
  public Region itemAt(int index);
}
