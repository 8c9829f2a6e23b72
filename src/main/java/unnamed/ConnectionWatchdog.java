package unnamed;

import java.util.TimerTask;

/**
 * Waits until it is stopped or no activity was seen for 22 seconds,
 * then cancels the pending request for certain request types.
 *
 * @see NetworkClient
 * @see Response
 */
public final class ConnectionWatchdog extends TimerTask {
    private NetworkClient connection;
    private volatile boolean cancelled;
    private RequestRunner response;
    private volatile long lastActivity;

    public ConnectionWatchdog(NetworkClient client, RequestRunner response) {
        connection = client;
        cancelled = false;
        this.response = response;
        lastActivity = System.currentTimeMillis();
    }

    public void run() {
        // verify activity
        lastActivity = System.currentTimeMillis();

        while (!cancelled && System.currentTimeMillis() - lastActivity
                < 22000L) {
            // time not up yet!
            try {
                Thread.sleep(2000);
            } catch (InterruptedException unused) {
                // wake up: check activity
            }
        }
        if (cancelled) {
            // watchdog was stopped
            return;
        }
        if (response.requestType == 26) {
            // no cancelling for this request type
            return;
        }
        if (response.requestType == 5
                || response.requestType == 25) {
            // cancel the pending request
            connection.cancelPending();
        }
    }

    public void stop() {
        cancelled = true;
    }

    public void touch() {
        lastActivity = System.currentTimeMillis();
    }

}
