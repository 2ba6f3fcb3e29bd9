package app.serial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for the USB serial driver library (app.serial), which no registry here serves; written
 * for this project from its caller, UsbConnection. A CDC-ACM driver over Android's
 * UsbDeviceConnection: line coding and control lines by class requests on the communication
 * interface, writes by bulk transfer to the data interface's OUT endpoint. Opened asynchronously, it
 * writes on its own thread, in order, and reads the IN endpoint on another; opened synchronously, it
 * writes on the caller's thread.
 */
public class UsbSerialDriver {
    private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_DTR = 0x01;
    private static final int CONTROL_RTS = 0x02;
    private static final int TIMEOUT_MS = 1000;

    private final UsbDeviceConnection connection;
    private final UsbInterface controlInterface;
    private final UsbInterface dataInterface;
    private final UsbEndpoint in;
    private final UsbEndpoint out;
    private int baudRate = 9600;
    private int dataBits = 8;
    private int stopBits = 1;
    private int parity = 0;
    private volatile boolean open;
    private ExecutorService writer;
    private UsbRequest readRequest;
    private volatile DriverCallbacks.DataListener dataListener;
    private volatile DriverCallbacks.ConnectListener connectListener;
    private volatile DriverCallbacks.StatusListener statusListener;

    private UsbSerialDriver(UsbDeviceConnection connection, UsbInterface controlInterface, UsbInterface dataInterface) {
        this.connection = connection;
        this.controlInterface = controlInterface;
        this.dataInterface = dataInterface;
        this.in = bulkEndpoint(dataInterface, UsbConstants.USB_DIR_IN);
        this.out = bulkEndpoint(dataInterface, UsbConstants.USB_DIR_OUT);
    }

    /** A device is supported when it has a CDC data interface with a bulk IN and a bulk OUT endpoint. */
    public static boolean isSupported(UsbDevice device) {
        return dataInterface(device) != null;
    }

    /** A driver for the device over the opened connection, or null when the device is not supported. */
    public static UsbSerialDriver createDriver(UsbDevice device, UsbDeviceConnection connection) {
        UsbInterface data = dataInterface(device);
        if (data == null || connection == null) {
            return null;
        }
        UsbInterface control = data;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                control = device.getInterface(i);
                break;
            }
        }
        return new UsbSerialDriver(connection, control, data);
    }

    private static UsbInterface dataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface candidate = device.getInterface(i);
            if (candidate.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && bulkEndpoint(candidate, UsbConstants.USB_DIR_IN) != null
                    && bulkEndpoint(candidate, UsbConstants.USB_DIR_OUT) != null) {
                return candidate;
            }
        }
        return null;
    }

    private static UsbEndpoint bulkEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    /** The baud rate the port opens with. */
    public void prepare(int baudRate) {
        this.baudRate = baudRate;
    }

    /** Claims the interfaces and sends the line coding; writes then run on the caller's thread. */
    public boolean openSync() {
        if (!connection.claimInterface(controlInterface, true) || !connection.claimInterface(dataInterface, true)) {
            return false;
        }
        open = setLineCoding();
        DriverCallbacks.ConnectListener listener = connectListener;
        if (open && listener != null) {
            listener.onConnectionChanged(true);
        }
        return open;
    }

    /** Opens as openSync does, then starts the writer thread and the reader of the IN endpoint. */
    public boolean openAsync() {
        UsbRequest request = new UsbRequest();
        if (!request.initialize(connection, in) || !openSync()) {
            request.close();
            return false;
        }
        readRequest = request;
        writer = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "usb-serial-write");
            thread.setDaemon(true);
            return thread;
        });
        Thread reader = new Thread(() -> readLoop(request), "usb-serial-read");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void readLoop(UsbRequest request) {
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(1, in.getMaxPacketSize()));
        while (open) {
            buffer.clear();
            if (!request.queue(buffer, buffer.capacity()) || connection.requestWait() != request || !open) {
                break;
            }
            DriverCallbacks.DataListener listener = dataListener;
            if (listener != null && buffer.position() > 0) {
                listener.onReceivedData(Arrays.copyOf(buffer.array(), buffer.position()));
            }
        }
        DriverCallbacks.ConnectListener listener = connectListener;
        if (open && listener != null) {
            listener.onConnectionChanged(false);
        }
    }

    /** Closes once the writes queued before it have gone out. */
    public void closeAsync() {
        ExecutorService queue = writer;
        if (queue == null) {
            closeSync();
            return;
        }
        try {
            queue.execute(this::closeSync);
        } catch (RejectedExecutionException e) {
            // Already closing.
        }
        queue.shutdown();
    }

    /** Lowers the control lines, stops the threads and releases the interfaces and the connection. */
    public void closeSync() {
        if (!open) {
            return;
        }
        open = false;
        control(SET_CONTROL_LINE_STATE, 0, null);
        if (readRequest != null) {
            readRequest.cancel();
            readRequest.close();
        }
        if (writer != null) {
            writer.shutdown();
        }
        connection.releaseInterface(dataInterface);
        if (controlInterface != dataInterface) {
            connection.releaseInterface(controlInterface);
        }
        connection.close();
        DriverCallbacks.ConnectListener listener = connectListener;
        if (listener != null) {
            listener.onConnectionChanged(false);
        }
    }

    public boolean setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        return !open || setLineCoding();
    }

    /** 5 to 8, or 16. */
    public boolean setDataBits(int dataBits) {
        this.dataBits = dataBits;
        return !open || setLineCoding();
    }

    /** 1 or 2. */
    public boolean setStopBits(int stopBits) {
        this.stopBits = stopBits;
        return !open || setLineCoding();
    }

    /** 0 none, 1 odd, 2 even, 3 mark, 4 space (the CDC codes). */
    public boolean setParity(int parity) {
        this.parity = parity;
        return !open || setLineCoding();
    }

    /**
     * CDC-ACM leaves flow control to the device; mode 0, none, is the one known here: DTR and RTS are
     * held up so that the device may send at will.
     */
    public boolean setFlowControl(int mode) {
        return open && mode == 0 && control(SET_CONTROL_LINE_STATE, CONTROL_DTR | CONTROL_RTS, null) >= 0;
    }

    public void setDataListener(DriverCallbacks.DataListener listener) {
        dataListener = listener;
    }

    public void setConnectListener(DriverCallbacks.ConnectListener listener) {
        connectListener = listener;
    }

    public void setStatusListener(DriverCallbacks.StatusListener listener) {
        statusListener = listener;
    }

    /** Queues the bytes for the writer thread, each transfer waiting at most timeoutMs; dropped when not open. */
    public void writeAsync(byte[] data, int timeoutMs) {
        ExecutorService queue = writer;
        if (!open || queue == null) {
            return;
        }
        try {
            queue.execute(() -> {
                boolean sent = transfer(data, timeoutMs) == data.length;
                DriverCallbacks.StatusListener listener = statusListener;
                if (listener != null) {
                    listener.onWriteStatus(sent);
                }
            });
        } catch (RejectedExecutionException e) {
            // Closing: the port takes no more writes.
        }
    }

    /** Writes the bytes now; returns how many went out, or -1 when the port is not open. */
    public int writeSync(byte[] data) {
        return open ? transfer(data, TIMEOUT_MS) : -1;
    }

    private int transfer(byte[] data, int timeoutMs) {
        int sent = 0;
        while (sent < data.length) {
            int count = connection.bulkTransfer(out, data, sent, data.length - sent, timeoutMs);
            if (count <= 0) {
                break;
            }
            sent += count;
        }
        return sent;
    }

    /** Rate (little-endian), stop bits (0 for one, 2 for two), parity, data bits: the 7-byte CDC line coding. */
    private boolean setLineCoding() {
        byte[] coding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits};
        return control(SET_LINE_CODING, 0, coding) >= 0;
    }

    private int control(int request, int value, byte[] data) {
        return connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, request, value,
                controlInterface.getId(), data, data == null ? 0 : data.length, TIMEOUT_MS);
    }
}
