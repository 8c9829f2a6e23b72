/*
 * Runs one network request off the caller's thread. run sends requestBody and payload through the
 * client, with up to three attempts, until one returns or cancelled is set. The reply is stored in
 * result, and done and errorMessage are set from the outcome. Unless cancelled, the listener then
 * receives this runner.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * simple runner for handling a network request apart from the UI thread;
 * retries up to three times if the request fails
 * 
 * @see ResponseHandler
 */
public final class RequestRunner implements Runnable {

  public ParamMap requestBody;
  public byte[] payload = null;
  public String tag = null;
  public BusyIndicator busyIndicator;
  public ServerReply result;
  public ResponseHandler listener;
  public boolean done, cancelled;
  public String errorMessage;
  public int requestType;
  private NetworkClient client;

  public RequestRunner(NetworkClient c) {
    this.client = c;
  }

  public final void run() {
    this.done = false;
    this.cancelled = false;
    int attempts = 0;
    // The counter goes up only on failure. The first failure retries at once; the second and third
    // each wait 750 ms first.
    while (attempts < 3 && !this.cancelled) {
      try {
        this.result = this.client.request(this.requestBody, true, this, this.payload);
        this.done = true;
        break;
      } catch (final Exception ex) {
        ex.printStackTrace();
        if (++attempts >= 2) {
          try {
            Thread.sleep(750);
          } catch (InterruptedException e) {
            ex.printStackTrace();
          }
        }
        this.done = false;
        // Later checks override earlier ones, so the most specific prefix wins.
        // ConnectionNotFoundException, being an IOException, ends with 0x47.
        String errorText = " 0x44 - " + ex.getMessage() + " " + ex.toString();
        if (ex instanceof IOException) {
          errorText = " 0x45 - " + ex.getMessage() + " " + ex.toString();
        }
        if (ex instanceof SecurityException) {
          errorText = " 0x46 - " + ex.getMessage() + " " + ex.toString();
        }
        if (ex instanceof ConnectionNotFoundException) {
          errorText = " 0x47 - couldn't connect to aka-aki server" + ex.getMessage() + " " + ex.toString();
        }
        this.errorMessage = errorText;
      }
    }
    if (this.cancelled)
      return;
    if (this.result != null && this.result.isSuccess()) { // ok
      this.done = true;
    } else {
      this.done = false;
      // A server-reported error replaces the transport text. If every attempt failed, result stays
      // null and the last exception text is kept.
      if (this.result != null) { // server error reported
        this.errorMessage = this.result.errorMessage();
      }
    }
    // let the listener handle the outcome
    if (this.listener != null) {
      this.listener.handleResponse(this);
    }
  }
}
