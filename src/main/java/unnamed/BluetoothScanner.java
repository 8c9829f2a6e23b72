/*
 * A background worker that runs Bluetooth device inquiries over and over and turns the results
 * into contact entries. run starts an inquiry, waits until inquiryCompleted sets inquiryDone or
 * about a minute passes, then sleeps pauseMillis before the next round. The DiscoveryAgent calls
 * deviceDiscovered and inquiryCompleted during an inquiry. These share the address vectors:
 * currentAddresses collects the round in progress, previousAddresses holds the last completed
 * round, goneAddresses holds addresses that dropped out, and foundAddresses holds addresses that
 * were given new entries. Failures call resetState, which empties all of them and clears two
 * contact lists.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

import com.game.AppController;
import com.game.TimeFormat;

public final class BluetoothScanner extends WorkerThread implements DiscoveryListener {

    private DiscoveryAgent agent;
    private LocalDevice localDevice;
    /**
     * Addresses that got a new contact entry. Only resetState empties it, and its size decides
     * pauseMillis in getFoundAddresses.
     */
    private Vector foundAddresses;
    private Vector seenAddresses;
    /**
     * Addresses met during the inquiry in progress. It becomes previousAddresses when that inquiry
     * completes.
     */
    private Vector currentAddresses;
    private Vector previousAddresses;
    /**
     * Addresses that were in an earlier round but missing from a later one. They stay until
     * resetState, so a returning device updates its existing entry.
     */
    private Vector goneAddresses;
    private ParamMap devices;
    /**
     * Ends the wait loop in run. inquiryCompleted, the timeout and each failure path set it, and
     * inquiryCompleted returns early if it is already set.
     */
    private boolean inquiryDone;
    private int count;
    private AppController app;
    /**
     * Pause between rounds: 50 s normally, 80 s after getFoundAddresses finds nothing.
     */
    private long pauseMillis;
    private long startTime;

    public BluetoothScanner(AppController app) throws BluetoothStateException {
        super("BtService");
        this.pauseMillis = 50000L;
        this.app = app;
        this.seenAddresses = new Vector();
        this.foundAddresses = new Vector();
        this.goneAddresses = new Vector();
        this.previousAddresses = new Vector();
        this.currentAddresses = new Vector();
        this.devices = new ParamMap();
        this.localDevice = LocalDevice.getLocalDevice();
    }
@Override
    public final void run() {
        // Without a discovery agent the worker stops at once by clearing running.
        if (this.localDevice != null) {
            try {
                this.agent = this.localDevice.getDiscoveryAgent();
            } catch (Throwable e) {
                this.running = false;
                return;
            }
        }

        while (this.running) {
            try {
                // The local device is fetched again each round. A failure here resets the shared
                // state, and the round then goes on to the inquiry attempt.
                this.localDevice = LocalDevice.getLocalDevice();
                if (this.localDevice == null) {
                    this.inquiryDone = true;
                    this.resetState();
                }
            } catch (BluetoothStateException e) {
                this.inquiryDone = true;
                this.resetState();
            } catch (Throwable e) {
                this.inquiryDone = true;
                this.resetState();
            }

            // Cleared before each inquiry, so the wait loop below blocks until a callback, the
            // timeout or a failure sets it.
            this.inquiryDone = false;
            try {
                this.localDevice.setDiscoverable(DiscoveryAgent.GIAC);
                // A false return means no inquiry started, so the round counts as done.
                if (!this.agent.startInquiry(DiscoveryAgent.GIAC, this)) {
                    this.inquiryDone = true;
                    this.resetState();
                } else {
                    this.startTime = System.currentTimeMillis();
                }
            } catch (BluetoothStateException e) {
                this.inquiryDone = true;
                this.resetState();

                try {
                    // After a Bluetooth state error, the thread waits an extra 5 s on top of the
                    // normal pause.
                    Thread.sleep(5000L);
                } catch (InterruptedException interrupted) {
                }
            } catch (Throwable e) {
                this.inquiryDone = true;
                this.resetState();
            }

            // wait for the inquiry to finish, giving up after a minute
            while (!this.inquiryDone) {
                try {
                    Thread.sleep(6000L);
                    // The check runs every 6 s, so an inquiry can run about 66 s before it is
                    // cancelled.
                    if (this.startTime + 60000L < System.currentTimeMillis()) {
                        this.inquiryDone = true;
                        // inquiryDone is set before cancelInquiry, so the callback that follows
                        // returns early instead of rotating the vectors.
                        this.agent.cancelInquiry(this);
                        this.resetState();
                    }
                } catch (InterruptedException e) {
                }
            }

            try {
                Thread.sleep(this.pauseMillis);
            } catch (InterruptedException e) {
            }
        }

    }

    public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
        try {
            String address = remoteDevice.getBluetoothAddress();
            String friendlyName;
            // The RemoteDevice is stored only the first time an address is seen.
            if (!this.devices.containsKey(address)) {
                this.devices.put(address, remoteDevice);
            }

            try {
                // With false, getFriendlyName may return a cached name without asking the device.
                // Errors and empty names become "unknown".
                friendlyName = remoteDevice.getFriendlyName(false);
            } catch (Exception e) {
                friendlyName = "unknown";
            }

            if (friendlyName.equals("")) {
                friendlyName = "unknown";
            }

            // An address absent from both the last round and the gone list gets a fresh UserData
            // entry in state 3 and a DeviceResolveRequest. Otherwise the existing contact is
            // updated.
            if (!this.previousAddresses.contains(address) && !this.goneAddresses.contains(address)) {
                if (!this.currentAddresses.contains(address)) {
                    this.currentAddresses.addElement(address);
                }

                if (!this.seenAddresses.contains(address)) {
                    this.seenAddresses.addElement(address);
                }

                if (!this.foundAddresses.contains(address)) {
                    this.foundAddresses.addElement(address);
                }

                UserData friend = new UserData();
                friend.nickname = address;
                friend.kind = 0;
                friend.statusText = friendlyName;
                friend.friendlyName = friendlyName;
                friend.address = address;
                // 512 is the major device class of phones
                if (deviceClass.getMajorDeviceClass() == 512) {
                    friend.deviceType = 0;
                } else {
                    friend.deviceType = 1;
                }

                friend.firstSeenTime = TimeFormat.getCurrentTime();
                friend.lastSeenTime = TimeFormat.getCurrentTime();
                friend.category = 3;
                this.app.state.contacts.addEntry(friend);
                // The alias map links the address to itself. The lookup
                // contactsByName.get(contactsByAlias.get(address)) below and in inquiryCompleted
                // goes through this entry.
                this.app.state.contacts.contactsByAlias.put(address, address);
                this.app.state.contacts.setEntryState(friend, (byte) 3);
                DeviceResolveRequest deviceResolveRequest = new DeviceResolveRequest(friend);
                deviceResolveRequest.start(this.app);
            } else {
                if (!this.seenAddresses.contains(address)) {
                    this.seenAddresses.addElement(address);
                }

                if (!this.currentAddresses.contains(address)) {
                    this.currentAddresses.addElement(address);
                }

                UserData friend = (UserData) this.app.state.contacts.contactsByName.get(this.app.state.contacts.contactsByAlias.get(address));
                this.app.state.contacts.setEntryState(friend, (byte) 3);
                friend.address = address;
                // A device coming back from the gone list, and absent from the last round, gets a
                // fresh first-seen time.
                if (this.goneAddresses.contains(address) && !this.previousAddresses.contains(address)) {
                    friend.firstSeenTime = TimeFormat.getCurrentTime();
                }

                friend.lastSeenTime = TimeFormat.getCurrentTime();
                // Only kinds 0 and 2 take the friendly name as status text, and only when a real
                // name was read.
                if ((friend.kind == 0 || friend.kind == 2) && !friendlyName.equals("unknown")) {
                    friend.statusText = friendlyName;
                }
            }
        } catch (Throwable e) {
        }

        // The count and refresh happen even when handling threw, because the catch above swallows
        // every error.
        ++this.count;
        this.app.refresh();
    }
@Override
    public final void inquiryCompleted(int discType) {
        if (this.inquiryDone) {
            return;
        }

        // Runs only for an inquiry that ended without a timeout or failure.
        Enumeration results = this.previousAddresses.elements();

        // devices of the last inquiry that were not found again are marked as gone
        while (results.hasMoreElements()) {
            String address = (String) results.nextElement();
            if (!this.currentAddresses.contains(address)) {
                this.seenAddresses.removeElement(address);
                if (!this.goneAddresses.contains(address)) {
                    this.goneAddresses.addElement(address);
                }

                UserData friend;
                // State 4 is set only when a contact for the address is still found.
                if ((friend = (UserData) this.app.state.contacts.contactsByName.get(this.app.state.contacts.contactsByAlias.get(address))) != null) {
                    this.app.state.contacts.setEntryState(friend, (byte) 4);
                    this.app.refresh();
                }
            }
        }

        // This round becomes the base for the next comparison. For example, with previous {A,B}
        // and current {B,C}, A is marked gone and previous becomes {B,C}.
        this.previousAddresses = this.currentAddresses;
        this.currentAddresses = new Vector();
        this.inquiryDone = true;
        this.app.refresh();
    }
@Override
    public final void servicesDiscovered(int transId, ServiceRecord[] services) {
    }
@Override
    public final void serviceSearchCompleted(int transId, int respCode) {
    }

    public final void shutdown() {
        this.running = false;
    }

    /**
     * Any exception, or a null or empty address, yields "UNDEFINED".
     */
    public final String getLocalAddress() {
        String address;
        try {
            address = this.localDevice.getBluetoothAddress();
        } catch (Exception e) {
            address = "UNDEFINED";
        }
        if (address == null || address.equals("")) {
            address = "UNDEFINED";
        }
        return address;
    }

    /**
     * Besides returning the live vector, this call sets the pause before the next round: 80 s when
     * the vector is empty, 50 s otherwise.
     */
    public final Vector getFoundAddresses() {
        if (this.foundAddresses.size() < 1) {
            this.pauseMillis = 80000L;
        } else {
            this.pauseMillis = 50000L;
        }

        return this.foundAddresses;
    }

    public final Vector getCurrentAddresses() {
        return this.currentAddresses;
    }

    /**
     * Errors are swallowed, so the failure paths in run can call it without further handling.
     */
    private void resetState() {
        try {
            this.app.state.contacts.cityList.removeAllElements();
            this.app.state.contacts.activeList.removeAllElements();
            this.seenAddresses = new Vector();
            this.foundAddresses = new Vector();
            this.goneAddresses = new Vector();
            this.previousAddresses = new Vector();
            this.currentAddresses = new Vector();
            this.devices = new ParamMap();
            this.app.state.contacts.touch();
        } catch (Exception e) {
        }
    }
}
