/*
 * Drives a classic Bluetooth serial link. EventBus requests ask it to list paired devices, run a
 * scan or connect to an address, and byte arrays from the base class are written to the connected
 * socket's output stream. A broadcast receiver registered in the constructor turns discovery
 * results, adapter power-off and link loss into EventBus posts, and closes the socket on the last
 * two. Connecting creates an RFCOMM socket on a ConnectThread, which sets the shared socket field
 * at once and the output stream only after connect succeeds. onStop must be called to unregister
 * the receiver.
 */
package app.usb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.daldenia.serialsensor.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.DialogConfig;
import events.BluetoothEvent;
import events.ComponentStateEvent;
import events.ConfigurationChangedEvent;
import events.SystemEvent;
import app.config.CalibrationKey;
import app.config.SensorConfig;

public class BluetoothSensor extends BaseConnection {
    /**
     * The standard Serial Port Profile UUID, used to open an RFCOMM channel to serial-port
     * devices.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothAdapter bluetoothAdapter;

    /**
     * Broadcasts reach this on the main thread, since it is registered without a handler.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Objects.requireNonNull(action);
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    EventBus.getDefault().post(new BluetoothEvent().discoveryFinished());
                    return;
                case BluetoothDevice.ACTION_FOUND:
                    // If the extra is missing, no event is posted.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        EventBus.getDefault().post(new BluetoothEvent().deviceFound(device.getAddress(), device.getName()));
                        return;
                    }
                    return;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Integer.MIN_VALUE as the default means a missing extra never matches
                    // STATE_OFF. Turning-on and intermediate states are ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        EventBus.getDefault().post(new SystemEvent(5));
                        EventBus.getDefault().post(new ConfigurationChangedEvent(BluetoothSensor.this.getKey().getDisplayName(), false));
                        closeSocketAndStream();
                        return;
                    }
                    return;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    EventBus.getDefault().post(new SystemEvent(4));
                    closeSocketAndStream();
                    return;
                default:
                    return;
            }
        }
    };
    private BluetoothSocket socket = null;
    private OutputStream outputStream = null;

    /**
     * Only a connected socket is closed, and close errors are swallowed. Neither field is cleared,
     * so later checks such as writeToSocket still see the old objects.
     */
    private void closeSocketAndStream() {
        if (this.socket != null && this.socket.isConnected()) {
            try {
                this.socket.close();
            } catch (IOException closeException) {
            }
        }
        OutputStream outputStream = this.outputStream;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException closeException2) {
            }
        }
    }

    /**
     * Connects on the handler's thread when there is one, or else directly on the calling thread.
     * For onBluetoothEvent, that is an EventBus background thread. Either way, the blocking
     * connect itself runs on a ConnectThread.
     */
    private void connectToAddress(final String deviceAddress) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    BluetoothSensor.this.connectAddressNow(deviceAddress);
                }
            });
        } else {
            connectTo(deviceAddress);
        }
    }

    /**
     * A static check, usable before any instance exists. A device without a Bluetooth adapter
     * reports false.
     */
    public static boolean isBluetoothEnabled(Context context) {
        Object systemService = context.getSystemService(Context.BLUETOOTH_SERVICE);
        Objects.requireNonNull(systemService);
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) systemService).getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private void connectAddressNow(String deviceAddress) {
        connectTo(deviceAddress);
    }

    private static void ignoreDialogClick(DialogInterface dialog, int id) {
    }

    /**
     * Order matters: any scan is stopped and the previous socket and stream are closed before the
     * new thread overwrites the socket field. getRemoteDevice throws IllegalArgumentException for
     * a malformed address.
     */
    private void connectTo(String deviceAddress) {
        cancelDiscoveryIfActive();
        closeSocketAndStream();
        new ConnectThread(bluetoothAdapter.getRemoteDevice(deviceAddress)).start();
    }

    private void startSearch() {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    BluetoothSensor.this.startDiscovery();
                }
            });
        } else {
            startDiscovery();
        }
    }

    /**
     * Passes null as connectedDevice when nothing is connected. The set is unmodifiable, so
     * subscribers cannot change it.
     */
    private void publishBondedDevices(BluetoothEvent.BluetoothDeviceInfo connectedDevice) {
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        HashSet<BluetoothEvent.BluetoothDeviceInfo> devices = new HashSet<>();
        for (BluetoothDevice device : pairedDevices) {
            devices.add(new BluetoothEvent.BluetoothDeviceInfo(device.getAddress(), device.getName()));
        }
        EventBus.getDefault().post(new BluetoothEvent().bondedDevices(Collections.unmodifiableSet(devices), connectedDevice));
    }

    /**
     * Cancelling first restarts a running scan. Results come back through discoveryReceiver as
     * found-device and discovery-finished broadcasts.
     */
    private void startDiscovery() {
        cancelDiscoveryIfActive();
        bluetoothAdapter.startDiscovery();
    }

    private void cancelDiscoveryIfActive() {
        if (this.bluetoothAdapter.isDiscovering()) {
            this.bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Paired devices are published once here, with null for the connected device, so listeners get
     * a list before any request.
     */
    public BluetoothSensor(Context context) {
        super(CalibrationKey.Bluetooth, context, true);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        getContext().registerReceiver(this.discoveryReceiver, filter);
        Object systemService = getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        Objects.requireNonNull(systemService);
        this.bluetoothAdapter = ((BluetoothManager) systemService).getAdapter();
        publishBondedDevices(null);
    }

    @Override
    protected void onMessage(Object data) {
    }

    @Override
    public void onRequest(SensorConfig config, Object data) {
        EventBus.getDefault().post(new ComponentStateEvent(getKey().getDisplayName(), true));
        cancelDiscoveryIfActive();
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelDiscoveryIfActive();
    }

    @Override
    protected void handleData(Object data) {
        writeToSocket((byte[]) data);
    }

    protected void writeToSocket(byte[] data) {
        // The dialog appears unless the socket is connected and its stream is set. Write failures
        // are ignored.
        if (this.socket == null || !this.socket.isConnected() || this.outputStream == null) {
            EventBus.getDefault().post(new SystemEvent(14, new DialogConfig(R.string.dialog_bluetooth_not_connected, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    ignoreDialogClick(dialogInterface, i);
                }
            }, null, null)));
            return;
        }
        try {
            this.outputStream.write(data);
        } catch (IOException ioException) {
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBluetoothEvent(BluetoothEvent event) {
        // The action must be non-null, since a switch on a null String throws
        // NullPointerException. Unknown actions fall through to the default branch and are
        // ignored.
        String action = event.getAction();
        switch (action) {
            case "connectDevice":
                Log.i("Bluetooth:", "connect device");
                connectToAddress(event.getDevice().getAddress());
                return;
            case "cancelDiscovery":
                cancelDiscoveryIfActive();
                return;
            case "requestData":
                // The connected device is reported only when the socket exists and is connected.
                // Otherwise null is passed.
                publishBondedDevices((this.socket == null || !this.socket.isConnected()) ? null : new BluetoothEvent.BluetoothDeviceInfo(this.socket.getRemoteDevice().getAddress(), this.socket.getRemoteDevice().getName()));
                return;
            case "startBtSearch":
                startSearch();
                return;
            default:
                return;
        }
    }

    @Override
    public void onStop() {
        cancelDiscoveryIfActive();
        getContext().unregisterReceiver(this.discoveryReceiver);
        closeSocketAndStream();
        EventBus.getDefault().post(new SystemEvent(4));
    }

    /**
     * Creates the socket on the caller's thread and connects on its own thread, since connect
     * blocks. The thread keeps its own socket, so a later connect's socket is left alone.
     */
    private class ConnectThread extends Thread {
        private BluetoothDevice device = null;
        private BluetoothSocket socket = null;

        ConnectThread(BluetoothDevice device) {
            try {
                // On failure device and socket stay null, so run reports a failed connect.
                this.socket = device.createRfcommSocketToServiceRecord(BluetoothSensor.SPP_UUID);
                // The outer field is set at once, before connecting, so closeSocketAndStream and
                // requestData already see this socket while it connects.
                BluetoothSensor.this.socket = this.socket;
                this.device = device;
            } catch (IOException e) {
            }
        }

        private void closeSocket() {
            try {
                this.socket.close();
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            if (this.socket == null) {
                EventBus.getDefault().post(new SystemEvent(6));
                return;
            }
            try {
                // connect blocks until the link is up, or fails with IOException.
                this.socket.connect();
                // The stream is set only after a successful connect, and before the connected
                // event.
                BluetoothSensor.this.outputStream = this.socket.getOutputStream();
                if (this.device != null) {
                    EventBus.getDefault().post(new SystemEvent(3, new BluetoothEvent.BluetoothDeviceInfo(this.device.getAddress(), this.device.getName())));
                }
            } catch (IOException connectException) {
                // On failure only this thread's socket is closed. The output stream field keeps
                // its previous value.
                closeSocket();
                EventBus.getDefault().post(new SystemEvent(6));
            }
        }

    }
}
