/*
 * Fetches image bytes for a request with up to four attempts, then calls the listener with success
 * set to whether any bytes arrived, the bytes themselves and the unchanged label.
 */
package unnamed;

public final class FetchRetryTask implements Runnable {
  private ParamMap request;

  private DataListener callback;

  private NetworkClient fetcher;

  private String label;

  private byte[] data;

  public FetchRetryTask(ParamMap request, DataListener callback,
      NetworkClient fetcher, String label) {
    this.label = label;
    this.request = request;
    this.callback = callback;
    this.fetcher = fetcher;
  }

  public void run() {
    fetcher.offline = false;
  attempt: {
      for (int attempt = 0; attempt < 4; attempt++) {
        try {
          data = fetcher.getImage(request);
          break attempt;
        } catch (Exception ex) {
          // If all four attempts fail, the listener gets success false and a zero-length array.
          data = new byte[0];
          continue;
        }
      }
    }
    callback.onDataReceived(data.length > 0, data, label);
  }
}
