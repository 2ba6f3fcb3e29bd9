/*
 * Drives each output controller the way a session would: USB serial, Bluetooth, UDP network and
 * CSV logger. They run against Robolectric's USB, Bluetooth, broadcast and clock shadows and
 * against real loopback sockets. The test subscribes itself on the default EventBus and records
 * every system, component-state, Bluetooth and configuration event in `events`; await polls that
 * list while advancing the shadow clock. Controllers made go through add, so tearDown stops and
 * destroys them, and tearDown also quits every handler thread started. Data goes either through a
 * FrameFactory linked in front of the output or straight to onData, and output is compared with
 * `message`.
 */
package app.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.data.Frame;
import app.sensor2.SensorPreferences;
import app.ui.DialogConfig;

import com.daldenia.serialsensor.framework.FrameFactory;
import com.daldenia.serialsensor.framework.SensorBaseController;

import events.BluetoothEvent;
import events.ComponentStateEvent;
import events.ConfigurationChangedEvent;
import events.SystemEvent;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each output as a session drives it: handler threads by the key's thread names, started with the
 * key's settings, then fed frames through the frame factory (13-byte messages; frames for CSV).
 */
@RunWith(RobolectricTestRunner.class)
public class OutputsTest {
    private static final String HOST = "127.0.0.1";
    /**
     * A fixed Bluetooth address, used for both the paired device and the discovered one.
     */
    private static final String BOARD = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorPreferences prefs = new SensorPreferences(app);
    /**
     * Never cleared during a test; subscribers may add from other threads, and copy-on-write lets
     * await iterate while they do.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final List<SensorBaseController> outputs = new ArrayList<>();
    private final List<HandlerThread> threads = new ArrayList<>();
    private final Frame frame = new Frame(new float[]{0.5f, -1.25f, 0f}, CalibrationKey.Accelerometer, 3000);
    /**
     * The factory's encoding of `frame`: the exact bytes every output test expects to come out.
     */
    private final byte[] message = FrameFactory.encode(frame);

    /**
     * EventBus picks the handler by parameter type; all four handlers feed the same list.
     */
    @Subscribe
    public void onEvent(SystemEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(ComponentStateEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(BluetoothEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(ConfigurationChangedEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Registered before any output starts, so events posted during start are not missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        for (SensorBaseController output : outputs) {
            // Stop comes before destroy for each controller, factories included, because add
            // tracked them too.
            output.stop();
            output.destroy();
        }
        // quitSafely lets messages already due run first, and it comes after the outputs are
        // stopped so their stop work can still run on those threads.
        threads.forEach(HandlerThread::quitSafely);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Records the controller for tearDown and hands it back with its own type, so calls can be
     * chained.
     */
    private <T extends SensorBaseController> T add(T output) {
        outputs.add(output);
        return output;
    }

    /** As ComponentManager starts a component: one handler thread per thread name, then start. */
    private <T extends SensorBaseController> T start(T output) throws InterruptedException {
        List<Handler> handlers = new ArrayList<>();
        // One thread per name the key lists; the handlers are passed on in that same order.
        for (String name : output.getKey().getThreadNames()) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            threads.add(thread);
            handlers.add(new Handler(thread.getLooper()));
        }
        output.setHandlers(handlers);
        // The config is read from prefs for the output's own key, so settings written before
        // start, such as baud rate, host and port, reach it; the second argument is null.
        output.start(new SensorConfig(prefs, output.getKey().getKey()), null);
        // Any started event satisfies this, including one recorded earlier in the same test,
        // because `events` is never cleared.
        await(ComponentStateEvent.class, ComponentStateEvent::isStarted);
        return output;
    }

    /** Waits for the event; the clock moves on meanwhile, for what the outputs post delayed. */
    /** The frame factory in front of the output, as ComponentManager links them. */
    private FrameFactory factoryOf(SensorBaseController output) {
        // FrameFactory is itself a SensorBaseController, so add tracks it for tearDown like the
        // outputs.
        FrameFactory factory = add(new FrameFactory(app));
        factory.addListener(output);
        return factory;
    }

    /**
     * Real time bounds the wait at 5 s; each pass sleeps 10 ms and moves the shadow clock 10 ms.
     * The scan starts at the oldest event, so one recorded before the call matches too, and the
     * first match found is returned.
     */
    private <T> T await(Class<T> type, Predicate<T> match) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (Object event : events) {
                if (type.isInstance(event) && match.test(type.cast(event))) {
                    return type.cast(event);
                }
            }
        }
        fail("no " + type.getSimpleName());
        return null;
    }

    private SystemEvent awaitSystemEvent(int type) throws InterruptedException {
        return await(SystemEvent.class, event -> event.getType() == type);
    }

    /**
     * The payload must be a DialogConfig; the cast fails on any other payload.
     */
    private int dialogMessage(SystemEvent event) {
        return ((DialogConfig) event.getPayload()).messageResId;
    }

    /**
     * Waits up to 5 s for count bytes to be available, asserts they are, then reads exactly count
     * bytes in one call.
     */
    private static byte[] read(InputStream in, int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (in.available() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(in.available() >= count);
        byte[] bytes = new byte[count];
        assertEquals(count, in.read(bytes));
        return bytes;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to receivers before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerUsbPermission(boolean granted) {
        // The permission answer is sent as a broadcast with the request's action, addressed to
        // this app's package, carrying the granted flag.
        broadcast(new Intent("com.android.example.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    /** A CDC-ACM board: a communication interface and a data interface with bulk IN and OUT. */
    private UsbDevice attachSerialBoard() {
        UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new UsbEndpoint[0]);
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        // Endpoint 0x81 is bulk IN 1 and 0x02 is bulk OUT 2, each with 64-byte packets.
        data.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "cdc", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{control, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x43, 0, 0, 0, "maker", "board",
                "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // Added without permission, so access comes only through the permission broadcast.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        return device;
    }

    @Test
    public void usbWritesTheMessagesToTheGrantedDeviceUntilItIsDetached() throws Exception {
        UsbDevice device = attachSerialBoard();
        prefs.setBaudRate(CalibrationKey.Usb.getKey(), 9600);
        UsbConnection output = add(new UsbConnection(app));
        // Permission is granted before start, and the type-3 system event must arrive before the
        // output is started.
        answerUsbPermission(true);
        awaitSystemEvent(3);
        start(output);

        // The frame goes through the factory; the shadow connection's outgoing stream must then
        // hold exactly the encoded message.
        factoryOf(output).onData(frame);
        UsbDeviceConnection connection = ReflectionHelpers.getField(output, "connection");
        assertArrayEquals(message, read(shadowOf(connection).getOutgoingDataStream(), message.length));

        // Detaching the same device must bring a type-4 system event.
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        awaitSystemEvent(4);
    }

    @Test
    public void usbWithoutPermissionStillStartsAndOpensNothing() throws Exception {
        attachSerialBoard();
        UsbConnection output = add(new UsbConnection(app));
        answerUsbPermission(false);
        // start still sees a started event even though permission was refused.
        start(output);
        output.onData(message);
        // The message goes straight to onData; right after, no type-3 event has been recorded and
        // the connection field is still null.
        assertTrue(events.stream().noneMatch(event -> event instanceof SystemEvent && ((SystemEvent) event).getType() == 3));
        assertEquals(null, ReflectionHelpers.getField(output, "connection"));
    }

    @Test
    public void bluetoothWritesToThePairedDeviceChosenAndLetsGoWhenTheAdapterTurnsOff() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice board = adapter.getRemoteDevice(BOARD);
        shadowOf(board).setName("board");
        shadowOf(adapter).setBondedDevices(Set.of(board));
        // With one bonded device, starting posts a "bluetoothSelected" event whose device set
        // holds just that board.
        BluetoothSensor output = start(add(new BluetoothSensor(app)));
        BluetoothEvent paired = await(BluetoothEvent.class, event -> "bluetoothSelected".equals(event.getAction()));
        assertEquals(Set.of(new BluetoothEvent.BluetoothDeviceInfo(BOARD, "board")), paired.getDevices());

        // Choosing the board by event must bring a type-3 system event whose payload is the
        // board's address and name.
        EventBus.getDefault().post(new BluetoothEvent().select(BOARD, "board"));
        assertEquals(new BluetoothEvent.BluetoothDeviceInfo(BOARD, "board"), awaitSystemEvent(3).getPayload());
        factoryOf(output).onData(frame);
        BluetoothSocket socket = ReflectionHelpers.getField(output, "socket");
        // The socket's output sink must receive the encoded frame.
        assertArrayEquals(message, read(shadowOf(socket).getOutputStreamSink(), message.length));

        // Turning the adapter off must bring a type-5 event and a disabled configuration change
        // for the component named "Bluetooth", and the socket must be disconnected.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        awaitSystemEvent(5);
        assertEquals("Bluetooth", await(ConfigurationChangedEvent.class, event -> !event.isEnabled()).getComponentName());
        assertFalse(socket.isConnected());
        // With the link let go, what comes next asks for a device again.
        output.onData(message);
        assertEquals(2131820782, dialogMessage(awaitSystemEvent(14)));
    }

    @Test
    public void bluetoothSearchReportsWhatItFinds() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        start(add(new BluetoothSensor(app)));
        EventBus.getDefault().post(new BluetoothEvent().startDiscovery());
        long end = System.currentTimeMillis() + 5000;
        // Discovery is started by an event handled on the output's thread, so the test polls the
        // adapter for up to 5 s of real time.
        while (!adapter.isDiscovering() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = adapter.getRemoteDevice(BOARD);
        shadowOf(found).setName("board");
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // A found broadcast for the named board must come back as a "deviceFound" event carrying
        // its address and name; the finished broadcast then brings "discoveryFinished".
        BluetoothEvent event = await(BluetoothEvent.class, e -> "deviceFound".equals(e.getAction()));
        assertEquals(new BluetoothEvent.BluetoothDeviceInfo(BOARD, "board"), event.getDevice());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        await(BluetoothEvent.class, e -> "discoveryFinished".equals(e.getAction()));
    }

    @Test
    public void bluetoothWithNoDeviceConnectedAsksForOne() throws Exception {
        // With no device chosen, the first message must bring the same type-14 dialog as after the
        // adapter turned off.
        start(add(new BluetoothSensor(app))).onData(message);
        assertEquals(2131820782, dialogMessage(awaitSystemEvent(14)));
    }

    @Test
    public void networkSendsToTheConfiguredHostAndReceivesOnItsPort() throws Exception {
        DatagramSocket listener = new DatagramSocket(null);
        // Address reuse is set before bind so the output can take the same port once this socket
        // closes. Port 0 picks a free port, and the 5 s timeout makes receive throw instead of
        // hanging.
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName(HOST), 0));
        listener.setSoTimeout(5000);
        prefs.setIpAddress(CalibrationKey.Network.getKey(), HOST);
        int port = listener.getLocalPort();
        prefs.setPort(CalibrationKey.Network.getKey(), port);
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        NetworkSensor output = add(new NetworkSensor(app));
        // An Orientation-keyed input whose only action is to queue each message it gets; it is
        // attached before start.
        output.addInput(new SensorBaseController(CalibrationKey.Orientation, app) {
            protected void onRequest(SensorConfig config, Object data) {}
            protected void onMessage(Object message) {
                received.add(message);
            }
            protected void onEvent(Object data) {}
            protected void onReset() {}
            protected void onStop() {}
        });
        start(output);

        factoryOf(output).onData(frame);
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        listener.receive(packet);
        // The datagram must carry the encoded frame and nothing more; the 64-byte buffer leaves
        // room beyond the message.
        assertArrayEquals(message, Arrays.copyOf(packet.getData(), packet.getLength()));
        listener.close();

        // With the listener gone, the port is the output's own: what arrives there goes to its inputs.
        try (DatagramSocket device = new DatagramSocket()) {
            device.send(new DatagramPacket(message, message.length, InetAddress.getByName(HOST), port));
        }
        // poll returns null after 5 s if nothing came, and the array comparison then fails.
        assertArrayEquals(message, (byte[]) received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void networkWithAnUnknownHostSaysSo() throws Exception {
        // Names under .invalid never resolve, so sending must fail with a type-14 dialog carrying
        // this message id.
        prefs.setIpAddress(CalibrationKey.Network.getKey(), "no-such-host.invalid");
        start(add(new NetworkSensor(app))).onData(message);
        assertEquals(2131820787, dialogMessage(awaitSystemEvent(14)));
    }

    @Test
    public void csvWritesOneFilePerKeyWithAHeaderAndARowPerFrame() throws Exception {
        CsvLogger output = start(add(new CsvLogger(app)));
        FrameFactory factory = factoryOf(output);
        factory.onData(frame);
        factory.onData(new Frame(new float[]{12.5f}, CalibrationKey.Speed, 3010));
        factory.onData(new Frame(new float[]{0.25f, 0f, 1f}, CalibrationKey.Accelerometer, 3020));
        output.stop();
        // Waits for a stopped event, so the files are closed before they are read.
        await(ComponentStateEvent.class, event -> !event.isStarted());

        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles();
        Arrays.sort(files);
        // Frames of two keys make two files; in name order, the accelerometer file comes first.
        assertEquals(2, files.length);
        assertTrue(files[0].getName().endsWith(" Accelerometer.csv"));
        // Each file starts with a header of key_index columns plus key_timeStamp, then one row per
        // frame in arrival order. Floats use Java's default text form, so 0 shows as 0.0.
        assertEquals(List.of("Accelerometer_0,Accelerometer_1,Accelerometer_2,Accelerometer_timeStamp",
                "0.5,-1.25,0.0,3000", "0.25,0.0,1.0,3020"), Files.readAllLines(files[0].toPath()));
        assertEquals(List.of("Speed_0,Speed_timeStamp", "12.5,3010"), Files.readAllLines(files[1].toPath()));
    }

    @Test
    public void csvSessionStartedRightAfterAStopKeepsAllItsRows() throws Exception {
        CsvLogger output = start(add(new CsvLogger(app)));
        FrameFactory factory = factoryOf(output);
        factory.onData(frame);
        output.stop();
        // The next session starts in a later second, before the last one's files are closed.
        for (long second = System.currentTimeMillis() / 1000; System.currentTimeMillis() / 1000 == second; Thread.sleep(10)) {
        }
        // Restarted directly on the existing handlers, without new threads.
        output.start(new SensorConfig(prefs, CalibrationKey.CSV.getKey()), null);
        factory.onData(new Frame(new float[]{0.25f, 0f, 1f}, CalibrationKey.Accelerometer, 3020));
        // Moving the shadow clock 300 ms makes delayed work due, and drain waits for it to run
        // before the next frame.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        drain(output);
        factory.onData(new Frame(new float[]{1f, 2f, 3f}, CalibrationKey.Accelerometer, 3040));
        output.stop();
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        drain(output);

        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles();
        Arrays.sort(files);
        // Two accelerometer files, one per session; the second in name order must hold the new
        // session's header and both of its rows.
        assertEquals(2, files.length);
        assertEquals(List.of("Accelerometer_0,Accelerometer_1,Accelerometer_2,Accelerometer_timeStamp",
                "0.25,0.0,1.0,3020", "1.0,2.0,3.0,3040"), Files.readAllLines(files[1].toPath()));
    }

    /** Waits until the output's handler has run what is due. */
    private static void drain(SensorBaseController output) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A message posted now runs only after those already due on the same looper, so its
        // countdown marks that they have run.
        output.getHandler().post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void csvThatCannotCreateItsFileSaysSo() throws Exception {
        File documents = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // Replacing the Documents directory with a plain file makes the CSV file impossible to
        // create, and the first frame must then bring a type-14 dialog with this message id.
        assertTrue(documents.delete() && documents.createNewFile());
        start(add(new CsvLogger(app))).onData(new Frame(new float[]{12.5f}, CalibrationKey.Speed, 3010));
        assertEquals(2131820784, dialogMessage(awaitSystemEvent(14)));
    }
}
