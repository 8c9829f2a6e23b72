/*
 * Abstract base for named background threads. Subclasses must support shutdown and report a local
 * address, plus vectors of found and current addresses.
 */
package unnamed;

import java.util.Vector;

public abstract class WorkerThread extends Thread {
    
    public boolean running = true;
    
    protected WorkerThread() {}
    
    /**
     * @param threadName the name of the thread
     */
    public WorkerThread(String threadName) {
        super(threadName);
    }
    
    public synchronized void start() {
        super.start();
    }
    
    public abstract void shutdown();
    
    public abstract String getLocalAddress();
    
    public abstract Vector getFoundAddresses();
    
    public abstract Vector getCurrentAddresses();
}
