/*
 * Exchanges UDP datagrams with one host and port taken from the sensor config. onRequest resolves
 * the host, connects a send socket to it and binds a receive socket to the same port number
 * locally. It then starts receiveLoop on the handler from getHandlerAt(1). Received 13-byte
 * packets go to notifyDataListeners, and byte arrays from the base class are sent by handleData.
 * onReset closes both sockets, which ends the receive loop.
 */
package app.usb;

import app.config.SensorConfig;
import app.config.CalibrationKey;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;

import com.daldenia.serialsensor.R;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Objects;

import app.ui.DialogConfig;
import events.ComponentStateEvent;
import events.SystemEvent;

public class NetworkSensor extends BaseConnection {
    private InetAddress address;
    /**
     * The same number serves as the remote port for sending and the local port for receiving.
     */
    private int port;
    private DatagramSocket receiveSocket;
    private DatagramSocket sendSocket;

    @Override
    protected void onStop() {
    }

    public NetworkSensor(Context context) {
        super(CalibrationKey.Network, context, true);
    }

    @Override
    protected void onMessage(Object data) {
        // Only Boolean.TRUE starts a loop. Each such call posts another receiveLoop, and all loops
        // read from the same socket.
        if (data instanceof Boolean) {
            Boolean running = (Boolean) data;
            if (running.equals(true)) {
                Handler handler = getHandlerAt(1);
                Objects.requireNonNull(handler);
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        NetworkSensor.this.receiveLoop();
                    }
                });
            }
        }
    }

    @Override
    protected void onRequest(SensorConfig config, Object data) {
        Objects.requireNonNull(config);
        this.port = config.getPort();
        try {
            this.address = InetAddress.getByName(config.getHost());
            this.sendSocket = new DatagramSocket();
            this.sendSocket.connect(new InetSocketAddress(this.address, config.getPort()));
            // Built unbound, from a null address, so that SO_REUSEADDR can be set before bind, as
            // that option requires. A timeout of 0 makes receive block without limit. The buffer
            // size is only a hint to the system.
            this.receiveSocket = new DatagramSocket((SocketAddress) null);
            this.receiveSocket.setReuseAddress(true);
            this.receiveSocket.setSoTimeout(0);
            this.receiveSocket.setReceiveBufferSize(13);
            this.receiveSocket.bind(new InetSocketAddress(this.port));
            // The bound socket starts the receive loop.
            onMessage(Boolean.TRUE);
        } catch (SocketException e) {
            EventBus.getDefault().post(new SystemEvent(14, new DialogConfig(R.string.dialog_socket_error, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    ignoreDialogClick(dialogInterface, i);
                }
            }, null, null)));
        } catch (UnknownHostException e2) {
            EventBus.getDefault().post(new SystemEvent(14, new DialogConfig(R.string.dialog_unknown_host, R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    ignoreDialogClick2(dialogInterface, i);
                }
            }, null, null)));
        }
        // The active state is posted even when a socket or host error has shown the dialog.
        EventBus.getDefault().post(new ComponentStateEvent(getKey().getDisplayName(), true));
    }

    // Reads 13-byte packets until the receive socket is closed
    private void receiveLoop() {
        while (this.receiveSocket != null && !this.receiveSocket.isClosed()) {
            // A new buffer per packet keeps data already passed on from being overwritten by the
            // next receive. Longer datagrams are cut to 13 bytes. Shorter ones leave trailing
            // zeros, because getData returns the whole array.
            byte[] buf = new byte[13];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                this.receiveSocket.receive(packet);
                notifyDataListeners(packet.getData());
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }

    private static void ignoreDialogClick(DialogInterface dialog, int id) {
    }

    private static void ignoreDialogClick2(DialogInterface dialog, int id) {
    }

    @Override
    protected void onReset() {
        super.onReset();
        closeSocket(this.sendSocket);
        closeSocket(this.receiveSocket);
    }

    private void closeSocket(DatagramSocket socket) {
        // Null-safe, and each step runs only when needed, so calling it twice or before onRequest
        // does nothing.
        if (socket != null && socket.isConnected()) {
            socket.disconnect();
        }
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }

    @Override
    protected void handleData(Object data) {
        sendPacket((byte[]) data);
    }

    protected void sendPacket(byte[] bytes) {
        // Frames are dropped until onRequest has created a send socket. Send errors are only
        // printed.
        if (this.sendSocket != null) {
            try {
                this.sendSocket.send(new DatagramPacket(bytes, bytes.length, this.address, this.port));
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }
}
