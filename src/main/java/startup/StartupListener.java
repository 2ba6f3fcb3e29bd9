package startup;

import events.SystemEvent;

/**
 * Hears that every started component runs (SystemEvent 10); SubscriberIndex lists its method.
 */
public interface StartupListener {
    void onAllComponentsStarted(SystemEvent event);
}
