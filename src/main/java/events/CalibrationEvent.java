/*
 * Travels over the event bus between the calibration screens and ComponentService, which acts only
 * on START_CALIBRATION, casting the payload to a SurfaceTexture and switching to the type, and on
 * STOP_CALIBRATION. Each constructor fills at most one of results, progress or payload; the rest
 * keep null or 0.
 */
package events;

/**
 * A calibration command or report. The payload carries a SurfaceTexture with a camera start, or
 * the data that goes with a step or progress report.
 */
public class CalibrationEvent {
    public enum CalibrationType {
        CAMERA_MATRIX,
        GYROSCOPE_CALIBRATION,
        ACCELEROMETER_CALIBRATION,
        CAMERA_CALIBRATION_PATTERN,
        MOUNTING_HEIGHT,
        FULL_CALIBRATION_SUCCESS
    }

    public enum EventStatus {
        START_CALIBRATION,
        STOP_CALIBRATION,
        NEXT_STEP,
        FAILED,
        ERROR,
        CONDITIONS_NOT_MET,
        RESULTS,
        PROGRESS
    }

    private final CalibrationType type;
    private final EventStatus status;
    private float[] results;
    private int progress;
    private Object payload;

    /**
     * Leaves the type null, which a stop can carry since ComponentService stops without reading
     * it.
     */
    public CalibrationEvent(EventStatus status) {
        this(null, status);
    }

    public CalibrationEvent(CalibrationType type, EventStatus status) {
        this.type = type;
        this.status = status;
    }

    public CalibrationEvent(CalibrationType type, EventStatus status, float[] results) {
        this(type, status);
        this.results = results;
    }

    /**
     * An int argument picks this overload over the Object one without boxing, so progress 42 lands
     * in progress, not payload.
     */
    public CalibrationEvent(CalibrationType type, EventStatus status, int progress) {
        this(type, status);
        this.progress = progress;
    }

    public CalibrationEvent(CalibrationType type, EventStatus status, Object payload) {
        this(type, status);
        this.payload = payload;
    }

    public CalibrationType getType() {
        return type;
    }

    public EventStatus getStatus() {
        return status;
    }

    public EventStatus getKind() {
        return getStatus();
    }

    public float[] getResults() {
        return results;
    }

    public int getProgress() {
        return progress;
    }

    public Object getPayload() {
        return payload;
    }
}
