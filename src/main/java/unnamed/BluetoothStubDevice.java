package unnamed;

import java.util.Vector;

public final class BluetoothStubDevice extends WorkerThread {

	public BluetoothStubDevice() {
		super("BtStub");
	}

	public final void work() {
	}

	public final String getLabel() {
		return "000000000000";
	}

	public final Vector getItems() {
		return new Vector();
	}

	public final Vector getResults() {
		return new Vector();
	}
}
