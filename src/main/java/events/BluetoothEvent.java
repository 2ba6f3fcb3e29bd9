package events;

import java.util.Objects;
import java.util.Set;

/**
 * A Bluetooth request or report. Each builder sets the action and the devices it carries and
 * returns the event, e.g. {@code new BluetoothEvent().select(address, name)}.
 */
public class BluetoothEvent {

    /**
     * A remote device; two are equal when address and name match.
     */
    public static class BluetoothDeviceInfo {
        private final String address;
        private final String name;

        public BluetoothDeviceInfo(String address, String name) {
            this.address = address;
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BluetoothDeviceInfo)) {
                return false;
            }
            BluetoothDeviceInfo other = (BluetoothDeviceInfo) o;
            return Objects.equals(address, other.address) && Objects.equals(name, other.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(address, name);
        }
    }

    private String type;
    private BluetoothDeviceInfo device;
    private Set<BluetoothDeviceInfo> devices;
    private BluetoothDeviceInfo selectedDevice;

    public BluetoothEvent() {
    }

    /** Asks to connect to the device. */
    public BluetoothEvent select(String address, String name) {
        type = "connectDevice";
        device = new BluetoothDeviceInfo(address, name);
        return this;
    }

    public BluetoothEvent startDiscovery() {
        type = "startBtSearch";
        return this;
    }

    public BluetoothEvent stopDiscovery() {
        type = "cancelDiscovery";
        return this;
    }

    /** Asks for the bonded devices. */
    public BluetoothEvent requestDevices() {
        type = "requestData";
        return this;
    }

    public BluetoothEvent deviceFound(String address, String name) {
        type = "deviceFound";
        device = new BluetoothDeviceInfo(address, name);
        return this;
    }

    /** Reports the bonded devices and the connected one (null when none is). */
    public BluetoothEvent bondedDevices(Set<BluetoothDeviceInfo> devices, BluetoothDeviceInfo selectedDevice) {
        type = "bluetoothSelected";
        this.devices = devices;
        this.selectedDevice = selectedDevice;
        return this;
    }

    public BluetoothEvent discoveryFinished() {
        type = "discoveryFinished";
        return this;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return getType();
    }

    public BluetoothDeviceInfo getDevice() {
        return device;
    }

    public Set<BluetoothDeviceInfo> getDevices() {
        return devices;
    }

    public BluetoothDeviceInfo getSelectedDevice() {
        return selectedDevice;
    }
}
