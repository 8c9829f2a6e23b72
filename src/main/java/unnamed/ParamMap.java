package unnamed;

import java.util.Hashtable;

public class ParamMap extends Hashtable {

  public final String getString(final String key) {
    String tmp = String.valueOf(get(key));
    if (tmp.equals("null")) {
      tmp = null;
    }
    return tmp;
  }

  public final int getInt(final String key) {
    try {
      int intValue = Integer.parseInt(String.valueOf(get(key)));
      return intValue;
    } catch (final Exception e) {
      return 0;
    }
  }
  
  public final ParamMap getMap(Object key) {
    if(get(key) instanceof ParamMap) {
      return (ParamMap) get(key);
    }
    return null;
  }
  
}
