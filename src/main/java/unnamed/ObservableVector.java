/*
 * A Vector that calls its Callback with onResult(this, null) after each overridden operation,
 * including ones that leave the contents unchanged such as copyInto, ensureCapacity and
 * trimToSize. The callback runs inside the synchronized method, so it executes while holding the
 * vector's lock.
 */
package unnamed;

import java.util.Vector;

public final class ObservableVector extends Vector
{
	private Callback observer;

	private ObservableVector()
	{
		super();
	}

	public ObservableVector(Callback obs)
	{
		this();
		observer = obs;
	}

	public synchronized void addElement(Object obj)
	{
		super.addElement(obj);
		notifyObserver();
	}

	public synchronized void copyInto(Object[] anArray)
	{
		super.copyInto(anArray);
		notifyObserver();
	}

	public synchronized void ensureCapacity(int minCapacity)
	{
		super.ensureCapacity(minCapacity);
		notifyObserver();
	}

	public synchronized void insertElementAt(Object obj, int index)
	{
		super.insertElementAt(obj, index);
		notifyObserver();
	}

	public synchronized void removeAllElements()
	{
		super.removeAllElements();
		notifyObserver();
	}

	public synchronized boolean removeElement(Object obj)
	{
		// The observer is notified even when obj was absent and nothing changed.
		boolean result = super.removeElement(obj);
		notifyObserver();

		return result;
	}

	public synchronized void removeElementAt(int index)
	{
		super.removeElementAt(index);
		notifyObserver();
	}

	public synchronized void setElementAt(Object obj, int index)
	{
		super.setElementAt(obj, index);
		notifyObserver();
	}

	public synchronized void setSize(int newSize)
	{
		super.setSize(newSize);
		notifyObserver();
	}

	public synchronized void trimToSize()
	{
		super.trimToSize();
		notifyObserver();
	}

	private void notifyObserver()
	{
		if (this.observer != null)
		{
			observer.onResult(this, null);
		}
	}

	/**
	 * Gives only the size and hashCode, not the elements.
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("ObservableHashtable[").append(size()).append("]").append(
				"#").append(hashCode());
		return result.toString();
	}
}
