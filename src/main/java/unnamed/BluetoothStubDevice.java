/*
 * Worker that reports no Bluetooth activity: a fixed local address, new empty found and current
 * address lists, and a shutdown that does nothing.
 */
package unnamed;

import java.util.Vector;

public final class BluetoothStubDevice extends WorkerThread {

	public BluetoothStubDevice() {
		super("BtStub");
	}

	public final void shutdown() {
	}

	public final String getLocalAddress() {
		return "000000000000";
	}

	public final Vector getFoundAddresses() {
		return new Vector();
	}

	public final Vector getCurrentAddresses() {
		return new Vector();
	}
}
