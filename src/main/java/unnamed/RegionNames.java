/*
 * Holds a fixed table of region names for subclasses, with a "-" placeholder at index 0.
 */
package unnamed;

public abstract class RegionNames {
	
  protected static final String[] names =
    { "-", "europe", "asia", "middle america", "south america", "australia", "africa", "north america", "middle east", "antartica" };
 
}
