package events;

/**
 * A system-wide notice on the EventBus. Type codes: 0 cancel, 2 service asks for preview,
 * 3 connected, 4 disconnected, 5 Bluetooth off, 6 Bluetooth connect failed, 7 configuration
 * blocked, 8 ask to enable Bluetooth, 9 refresh, 10 all started, 11 all stopped, 12 and 14 show
 * the DialogConfig payload, 13 GPS off.
 */
public class SystemEvent {
    private final int type;
    private final Object payload;

    public SystemEvent(int type) {
        this(type, null);
    }

    public SystemEvent(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }
}
