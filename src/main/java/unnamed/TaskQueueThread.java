/*
 * Worker thread that drains the list's pending loads in order, oldest first, while the list
 * reports running, and refreshes the navigator after each task.
 */
package unnamed;

final class TaskQueueThread extends Thread {
    private final ThumbnailList list;

    TaskQueueThread( ThumbnailList list ) {
        this.list = list;
    }

    /** Runs queued tasks one by one while the list is running. */
    public final void run() {
        for (; ThumbnailList.isRunning(list) ;) {
            if (ThumbnailList.getPendingLoads(list).size() > 0) {
                ((Runnable) ThumbnailList.getPendingLoads(list).elementAt(0)).run();
                // The task is removed only after run returns, so it stays queued while it
                // executes.
                ThumbnailList.getPendingLoads(list).removeElementAt(0);
                com.game.AppController.getInstance().navigator.
                        refresh();
                continue;
            }
            try {
                Thread.sleep(250L);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
