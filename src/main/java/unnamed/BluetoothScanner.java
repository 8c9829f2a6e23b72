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
    private LocalDevice device;
    private Vector foundAddresses;
    private Vector seenAddresses;
    private Vector currentAddresses;
    private Vector previousAddresses;
    private Vector newAddresses;
    private ParamMap devices;
    private boolean inquiring;
    private int count;
    private AppController app;
    private long pauseMillis;
    private long startTime;

    public BluetoothScanner(AppController app) throws BluetoothStateException {
        super("BtService");
        this.pauseMillis = 50000L;
        this.app = app;
        this.seenAddresses = new Vector();
        this.foundAddresses = new Vector();
        this.newAddresses = new Vector();
        this.previousAddresses = new Vector();
        this.currentAddresses = new Vector();
        this.devices = new ParamMap();
        this.device = LocalDevice.getLocalDevice();
    }
@Override
    public final void run() {
        if (this.device != null) {
            try {
                this.agent = this.device.getDiscoveryAgent();
            } catch (Throwable e) {
                this.running = false;
                return;
            }
        }

        while (this.running) {
            try {
                this.device = LocalDevice.getLocalDevice();
                if (this.device == null) {
                    this.inquiring = true;
                    this.resetState();
                }
            } catch (BluetoothStateException e) {
                this.inquiring = true;
                this.resetState();
            } catch (Throwable e) {
                this.inquiring = true;
                this.resetState();
            }

            this.inquiring = false;
            try {
                // 10390323 is the general inquiry access code (0x9E8B33)
                this.device.setDiscoverable(10390323);
                if (!this.agent.startInquiry(10390323, this)) {
                    this.inquiring = true;
                    this.resetState();
                } else {
                    this.startTime = System.currentTimeMillis();
                }
            } catch (BluetoothStateException e) {
                this.inquiring = true;
                this.resetState();

                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException interrupted) {
                }
            } catch (Throwable e) {
                this.inquiring = true;
                this.resetState();
            }

            // wait for the inquiry to finish, giving up after a minute
            while (!this.inquiring) {
                try {
                    Thread.sleep(6000L);
                    if (this.startTime + 60000L < System.currentTimeMillis()) {
                        this.inquiring = true;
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
            if (!this.devices.containsKey(address)) {
                this.devices.put(address, remoteDevice);
            }

            try {
                friendlyName = remoteDevice.getFriendlyName(false);
            } catch (Exception e) {
                friendlyName = "unknown";
            }

            if (friendlyName.equals("")) {
                friendlyName = "unknown";
            }

            if (!this.previousAddresses.contains(address) && !this.newAddresses.contains(address)) {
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
                friend.gender = 0;
                friend.statusText = friendlyName;
                friend.description = friendlyName;
                friend.name = address;
                // 512 is the major device class of phones
                if (deviceClass.getMajorDeviceClass() == 512) {
                    friend.status = 0;
                } else {
                    friend.status = 1;
                }

                friend.updatedTime = TimeFormat.getCurrentTime();
                friend.createdTime = TimeFormat.getCurrentTime();
                friend.category = 3;
                this.app.state.contacts.addEntry(friend);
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
                friend.name = address;
                if (this.newAddresses.contains(address) && !this.previousAddresses.contains(address)) {
                    friend.updatedTime = TimeFormat.getCurrentTime();
                }

                friend.createdTime = TimeFormat.getCurrentTime();
                if ((friend.gender == 0 || friend.gender == 2) && !friendlyName.equals("unknown")) {
                    friend.statusText = friendlyName;
                }
            }
        } catch (Throwable e) {
        }

        ++this.count;
        this.app.refresh();
    }
@Override
    public final void inquiryCompleted(int discType) {
        if (this.inquiring) {
            return;
        }

        Enumeration results = this.previousAddresses.elements();

        // devices of the last inquiry that were not found again are marked as gone
        while (results.hasMoreElements()) {
            String address = (String) results.nextElement();
            if (!this.currentAddresses.contains(address)) {
                this.seenAddresses.removeElement(address);
                if (!this.newAddresses.contains(address)) {
                    this.newAddresses.addElement(address);
                }

                UserData friend;
                if ((friend = (UserData) this.app.state.contacts.contactsByName.get(this.app.state.contacts.contactsByAlias.get(address))) != null) {
                    this.app.state.contacts.setEntryState(friend, (byte) 4);
                    this.app.refresh();
                }
            }
        }

        this.previousAddresses = this.currentAddresses;
        this.currentAddresses = new Vector();
        this.inquiring = true;
        this.app.refresh();
    }
@Override
    public final void servicesDiscovered(int transId, ServiceRecord[] services) {
    }
@Override
    public final void serviceSearchCompleted(int transId, int respCode) {
    }

    public final void work() {
        this.running = false;
    }

    public final String getLabel() {
        String address;
        try {
            address = this.device.getBluetoothAddress();
        } catch (Exception e) {
            address = "UNDEFINED";
        }
        if (address == null || address.equals("")) {
            address = "UNDEFINED";
        }
        return address;
    }

    public final Vector getItems() {
        if (this.foundAddresses.size() < 1) {
            this.pauseMillis = 80000L;
        } else {
            this.pauseMillis = 50000L;
        }

        return this.foundAddresses;
    }

    public final Vector getResults() {
        return this.currentAddresses;
    }

    private void resetState() {
        try {
            this.app.state.contacts.pendingList.removeAllElements();
            this.app.state.contacts.activeList.removeAllElements();
            this.seenAddresses = new Vector();
            this.foundAddresses = new Vector();
            this.newAddresses = new Vector();
            this.previousAddresses = new Vector();
            this.currentAddresses = new Vector();
            this.devices = new ParamMap();
            this.app.state.contacts.touch();
        } catch (Exception e) {
        }
    }
}
