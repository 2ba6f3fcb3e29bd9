/*
 * Gives EventBus a prebuilt table of which methods in each subscriber class receive which event
 * types, and on which thread. The static block fills one map keyed by subscriber class when the
 * class loads. getSubscriberInfo then answers lookups from that map. Each entry names its method
 * by string and its event by class, so renaming a method or changing its parameter breaks the
 * match when that subscriber registers.
 */
package app.renderscript;

import app.calibration.AccelerometerCalibrationFragment;
import app.calibration.CameraCalibrationFragment;
import app.calibration.GyroscopeCalibrationFragment;

import com.daldenia.serialsensor.MainActivity;
import com.daldenia.serialsensor.framework.ComponentManager;
import com.daldenia.serialsensor.framework.ComponentService;
import com.daldenia.serialsensor.framework.SensorBaseController;

import app.connection.ui.ConnectionViewHolder;
import app.sensor.PhoneSensor;
import app.usb.BluetoothSensor;

import events.BluetoothEvent;
import events.CalibrationEvent;
import events.ComponentStateEvent;
import events.ConfigurationChangedEvent;
import events.PermissionRequestEvent;
import events.PreviewEvent;
import events.SystemEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class SubscriberIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // The map is filled only in this static block and only read afterwards. A second putIndex
        // for the same class would replace the first entry, since the map keys on the class.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag makes EventBus also check the superclass's index entry. MAIN_ORDERED
        // always queues delivery on the main thread, even when the event is posted from it, so the
        // poster never runs the handler inline.
        putIndex(new SimpleSubscriberInfo(ComponentService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCalibrationEvent", CalibrationEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onSystemEvent", SystemEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(ConnectionViewHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSystemEvent", SystemEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onBluetoothEvent", BluetoothEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // BACKGROUND delivers off the main thread. It runs on the posting thread if that is
        // already a background thread, and otherwise on EventBus's background thread.
        putIndex(new SimpleSubscriberInfo(SensorBaseController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPreviewEvent", PreviewEvent.class, ThreadMode.BACKGROUND),
        }));

        // MAIN runs the handler on the main thread, inline when the event is posted from the main
        // thread, unlike MAIN_ORDERED.
        putIndex(new SimpleSubscriberInfo(AccelerometerCalibrationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCalibrationEvent", CalibrationEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(BluetoothSensor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBluetoothEvent", BluetoothEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(PhoneSensor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSystemEvent", SystemEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(GyroscopeCalibrationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCalibrationEvent", CalibrationEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CameraCalibrationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCalibrationEvent", CalibrationEvent.class, ThreadMode.MAIN),
        }));

        // The second method has no thread mode, so the two-argument constructor applies POSTING,
        // which runs the handler on whatever thread posts the event.
        putIndex(new SimpleSubscriberInfo(ComponentManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("componentConfigurationChanged", ConfigurationChangedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onComponentStateEvent", ComponentStateEvent.class),
        }));

        // MainActivity receives PreviewEvent on the main thread while SensorBaseController
        // receives the same event in the background; each subscriber gets its own delivery.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPermissionRequest", PermissionRequestEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onBluetoothEvent", BluetoothEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onPreviewEvent", PreviewEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onSystemEvent", SystemEvent.class, ThreadMode.MAIN_ORDERED),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
