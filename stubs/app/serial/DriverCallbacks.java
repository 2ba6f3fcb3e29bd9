package app.serial;

/**
 * Stand-in for the USB serial driver library's callbacks (app.serial), which no registry here
 * serves; written for this project from its caller, UsbConnection. What UsbSerialDriver tells its
 * user.
 */
public interface DriverCallbacks {
    /** Bytes read from the device. */
    interface DataListener {
        void onReceivedData(byte[] data);
    }

    /** The port opened (true), or closed or lost the device (false). */
    interface ConnectListener {
        void onConnectionChanged(boolean connected);
    }

    /** Outcome of each asynchronous write: true when every byte went out. */
    interface StatusListener {
        void onWriteStatus(boolean sent);
    }
}
