package unnamed;

public interface DataListener
{
   public void onDataReceived(boolean havedata, byte[] databaseHeader, String errorMessage);
}
