package sensor;

import events.SystemEvent;

/**
 * Hears that every started sensor runs (SystemEvent 10); SubscriberIndex lists its method.
 */
public interface SensorStartListener {
    void onAllComponentsStarted(SystemEvent event);
}
