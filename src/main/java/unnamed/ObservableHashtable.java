/*
 * Map that reports each clear, put and remove to a single observer by calling onResult with the
 * map itself and null.
 */
package unnamed;

/**
 * An extended ParamMap that calls a callback function on any
 * modification.
 *
 * @see Callback
 */
public final class ObservableHashtable extends ParamMap {
    private Callback observer;

    // no 0-arg constructor
    private ObservableHashtable() {
    }

    /**
     * The observer may be null, in which case changes are made without any notification.
     */
    public ObservableHashtable(Callback observer) {
        this();
        this.observer = observer;
    }

    public synchronized void clear() {
        super.clear();
        notifyObservers();
    }

    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        notifyObservers();
        return old;
    }

    public synchronized Object remove(Object key) {
        Object old = super.remove(key);
        // The observer is notified even when the key was absent and nothing changed.
        notifyObservers();
        return old;
    }

    private void notifyObservers() {
        if (observer != null) {
            // Runs while the caller still holds this map's lock, because every method that calls
            // it is synchronized.
            observer.onResult(this, null);
        }
    }

    public String toString() {
        return "ObservableHashtable{" + size() + "}#" +
                hashCode();
    }
}
