package unnamed;

public abstract class RegionNames {
	
  protected static final String[] names;
  
  static {
    final String[] tmp = 
    { "-", "europe", "asia", "middle america", "south america", "australia", "africa", "north america", "middle east", "antartica" };
    names = tmp;
  }
 
}
