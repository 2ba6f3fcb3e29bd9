/*
 * Connects to a USB serial device and writes data to it. The constructor registers a broadcast
 * receiver for permission results, attach and detach, then searches for a supported device and
 * asks for permission. When permission is granted, the receiver opens the device and starts a
 * ConnectThread. That thread creates the driver, opens it, configures the line and posts
 * SystemEvent 3 on success or 4 on failure. The receiver, the thread and write share device,
 * connection, driver and connected. write does nothing until the thread has assigned driver.
 */
package app.usb;

import app.serial.DriverCallbacks;
import app.serial.UsbSerialDriver;

import app.config.CalibrationKey;
import app.config.SensorConfig;

import org.greenrobot.eventbus.EventBus;

import app.ui.DialogConfig;

import events.ComponentStateEvent;
import events.SystemEvent;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.daldenia.serialsensor.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class UsbConnection extends BaseConnection
{
    private final UsbManager usbManager;
    /**
     * Set to true in the constructor, so the async open, close and write branches are the ones
     * taken.
     */
    private final boolean asyncWrite;
    /**
     * All three driver listeners delegate to static methods with empty bodies.
     */
    private static final DriverCallbacks.DataListener dataCallback = (bytes) -> handleBytes(bytes);
    private static final DriverCallbacks.ConnectListener connectCallback = (connected) -> handleConnect(connected);
    private static final DriverCallbacks.StatusListener statusCallback = (connected) -> handleStatus(connected);

    private UsbSerialDriver driver;
    private boolean connected;
    private boolean detached;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    /**
     * Counts requestUsbPermission calls since the last reset; a grant opens the device only while
     * the count is at most 1.
     */
    private int permissionRetries;
    private int baudRate;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            switch (intent.getAction()) {
                case "com.android.example.USB_PERMISSION":
                    // Trace: findDevice requests, count 1, grant opens. After a denial the
                    // re-request makes the count 2, so a grant resets it to 0 and requests again
                    // (count 1), and the next grant opens.
                    if (intent.getExtras() != null && intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED)) {
                        if (permissionRetries > 1) {
                            permissionRetries = 0;
                            requestUsbPermission();
                            break;
                        }
                        // Skips opening if a detach arrived while the permission prompt was
                        // pending.
                        if (!detached) {
                            permissionRetries = 0;
                            connection = usbManager.openDevice(device);
                            new ConnectThread().start();
                        }
                    } else {
                        // A denial, or an intent without extras, asks again at once, which raises
                        // the retry count.
                        requestUsbPermission();
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    // driver is assigned before connected becomes true, so it is non-null here.
                    if (connected) {
                        if (asyncWrite) {
                            driver.closeAsync();
                        } else {
                            driver.closeSync();
                        }
                    }
                    detached = true;
                    connected = false;
                    // Posted on every detach, connected or not.
                    EventBus.getDefault().post(new SystemEvent(4));
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    // Searching while connected would replace device under the running driver.
                    if (!connected) {
                        findDevice();
                    }
                    detached = false;
                    break;
            }
        }
    };

    public UsbConnection(Context context)
    {
        super(CalibrationKey.Usb, context, true);
        connected = false;
        detached = false;
        permissionRetries = 0;
        asyncWrite = true;
        baudRate = 9600;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // On API 33 and later the receiver is registered as not exported. The permission broadcast
        // still reaches it because requestUsbPermission addresses it to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(usbReceiver, filter);
        }
        // Must be set before findDevice, which reads the device list from it.
        usbManager = (UsbManager)getContext().getSystemService(Context.USB_SERVICE);
        findDevice();
    }

    private void findDevice()
    {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (!deviceList.isEmpty()) {
            for (Map.Entry<String, UsbDevice> usbDeviceEntry : deviceList.entrySet()) {
                device = usbDeviceEntry.getValue();
            }
            // Takes the first supported device in map order and requests permission for it.
            // Unsupported entries clear device and connection, so both end null when none is
            // supported. An empty list leaves them unchanged.
            for (Map.Entry<String, UsbDevice> usbDeviceEntry : deviceList.entrySet()) {
                device = usbDeviceEntry.getValue();
                if (UsbSerialDriver.isSupported(device)) {
                    requestUsbPermission();
                    break;
                }
                device = null;
                connection = null;
            }
        }
    }

    private void postDeviceStatus()
    {
        EventBus.getDefault().post(new ComponentStateEvent(getSensorConfig().getKey(), true));
    }

    @Override
    public void onRequest(SensorConfig sensorConfig, Object object)
    {
        // A null config keeps the previous baud rate. Without a driver, the new rate is applied
        // later by ConnectThread.
        if (sensorConfig != null) {
            baudRate = sensorConfig.getBaudRate();
            if (driver != null) {
                driver.setBaudRate(baudRate);
            }
        }
        // The status event is posted 100 ms later on the handler, whether or not a config was
        // given.
        getHandler().postDelayed(this::postDeviceStatus, 100);
    }

    @Override
    protected void handleData(Object object)
    {
        // Callers must pass a byte array; any other type fails the cast.
        write((byte[])object);
    }

    @Override
    protected void onMessage(Object object) {}

    @Override
    public void onStop()
    {
        // Unregistering first stops a detach broadcast from closing the driver a second time.
        getContext().unregisterReceiver(usbReceiver);
        if (connected) {
            if (asyncWrite) {
                driver.closeAsync();
            } else {
                driver.closeSync();
            }
            EventBus.getDefault().post(new SystemEvent(4));
        }
    }

    private void requestUsbPermission()
    {
        permissionRetries++;
        Intent intent = new Intent("com.android.example.USB_PERMISSION");
        intent.setPackage(getContext().getPackageName());
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The system adds EXTRA_PERMISSION_GRANTED to this intent, which a mutable
            // PendingIntent allows.
            flags = flags | PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent permissionIntent = PendingIntent.getBroadcast(getContext(), 0, intent, flags);
        // With no device the count still rises but no prompt is shown.
        if (device != null) {
            usbManager.requestPermission(device, permissionIntent);
        }
    }

    protected void write(byte[] data)
    {
        // Writes before ConnectThread has created the driver are dropped.
        if (driver != null) {
            if (asyncWrite) {
                driver.writeAsync(data, 20);
            } else {
                driver.writeSync(data);
            }
        }
    }

    private static void handleBytes(byte[] data) {}

    private static void handleConnect(boolean connected) {}

    private static void handleStatus(boolean connected) {}

    private class ConnectThread extends Thread
    {
        /**
         * The permission dialog's button does nothing beyond closing it.
         */
        private static void onDialogClick(DialogInterface dialog, int which) {}

        @Override
        public void run()
        {
            // connection is null when no supported device was found or openDevice failed.
            if (device != null && connection != null) {
                // A null driver means the device is not handled, so the opened connection is
                // closed.
                driver = UsbSerialDriver.createDriver(device, connection);
                if (driver != null) {
                    // Prepared with the baud rate current at this moment; onRequest can change it
                    // later through setBaudRate.
                    driver.prepare(baudRate);
                } else {
                    connection.close();
                    EventBus.getDefault().post(new SystemEvent(4));
                    return;
                }
                boolean success = false;
                if (asyncWrite) {
                    success = driver.openAsync();
                } else {
                    success = driver.openSync();
                }
                // connected becomes true only after a successful open. Every failure path returns
                // after posting event 4, closing the device connection first where one is open.
                if (success) {
                    connected = true;
                }
                else {
                    connection.close();
                    EventBus.getDefault().post(new SystemEvent(4));
                    return;
                }
                // Configures the line as 8 data bits and 1 stop bit, with parity and flow control
                // set to 0. It then attaches the listeners and only after that reports success
                // with event 3.
                driver.setBaudRate(baudRate);
                driver.setDataBits(8);
                driver.setStopBits(1);
                driver.setParity(0);
                driver.setFlowControl(0);
                driver.setDataListener(dataCallback);
                driver.setConnectListener(connectCallback);
                driver.setStatusListener(statusCallback);
                EventBus.getDefault().post(new SystemEvent(3));
            } else {
                // Asks the UI through event 14 to show the USB permission dialog, then reports
                // failure with event 4.
                DialogConfig dialogConfig = new DialogConfig(R.string.dialog_usb_permission, R.string.dialog_ok, ConnectThread::onDialogClick, null, null);
                EventBus.getDefault().post(new SystemEvent(14, dialogConfig));
                EventBus.getDefault().post(new SystemEvent(4));
            }
        }
    }
}
