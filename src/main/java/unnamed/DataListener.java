/*
 * Defines a callback that receives a success flag, raw data bytes and an identifier.
 */
package unnamed;

public interface DataListener
{
   public void onDataReceived(boolean success, byte[] data, String id);
}
