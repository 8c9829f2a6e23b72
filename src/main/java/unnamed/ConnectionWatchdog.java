package unnamed;

import java.util.TimerTask;

/**
 * Waits until it is stopped or no activity was seen for 22 seconds,
 * then cancels the pending request for certain request types.
 *
 * @see NetworkClient
 * @see RequestRunner
 */
public final class ConnectionWatchdog extends TimerTask {
    private NetworkClient client;
    private volatile boolean cancelled;
    private RequestRunner runner;
    private volatile long lastActivity;

    public ConnectionWatchdog(NetworkClient client, RequestRunner runner) {
        this.client = client;
        cancelled = false;
        this.runner = runner;
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Resetting here makes the 22 seconds count from when the timer fires, not from construction.
     */
    public void run() {
        // verify activity
        lastActivity = System.currentTimeMillis();

        // Polls every 2 seconds, so stop() and touch() take effect at the next check, and a
        // timeout fires 22 to 24 seconds after the last activity.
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
        if (runner.requestType == 26) {
            // no cancelling for this request type
            return;
        }
        // Any other request type is left running.
        if (runner.requestType == 5
                || runner.requestType == 25) {
            // cancel the pending request
            client.cancelPending();
        }
    }

    public void stop() {
        cancelled = true;
    }

    public void touch() {
        lastActivity = System.currentTimeMillis();
    }

}
