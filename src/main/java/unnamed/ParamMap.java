/*
 * A Hashtable of request or reply parameters whose typed getters return null or 0 for missing or
 * mismatched values instead of throwing.
 */
package unnamed;

import java.util.Hashtable;

public class ParamMap extends Hashtable {

  public final String getString(final String key) {
    // String.valueOf turns a missing key into "null", so an absent key and a stored string "null"
    // both come back as null.
    String value = String.valueOf(get(key));
    if (value.equals("null")) {
      value = null;
    }
    return value;
  }

  public final int getInt(final String key) {
    try {
      // A missing key parses as "null" and fails, so absent and non-numeric values both return 0;
      // for example "42" gives 42 and "4.2" gives 0.
      return Integer.parseInt(String.valueOf(get(key)));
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
