package app.data;

import app.camera.FrameInfo;
import app.config.CalibrationKey;
import app.sensor.OrientationData;

/**
 * One timed sample that a component hands to its listeners. The data is a float[], an
 * OrientationData, the camera's tracking result or the Parameter key's stored bytes; a frame
 * stands for one instant.
 */
public class Frame {
    private final Object data;
    private final CalibrationKey key;
    private final long timestamp;
    private FrameInfo frameInfo;

    public Frame(Object data, CalibrationKey key, long timestamp) {
        this.data = data;
        this.key = key;
        this.timestamp = timestamp;
    }

    public CalibrationKey getKey() {
        return key;
    }

    public CalibrationKey getType() {
        return key;
    }

    public Object getData() {
        return data;
    }

    public Object getSamples() {
        return data;
    }

    public Object getTrackingData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getStartTime() {
        return timestamp;
    }

    public long getEndTime() {
        return timestamp;
    }

    public void setFrameInfo(FrameInfo frameInfo) {
        this.frameInfo = frameInfo;
    }

    public void applyInfo(FrameInfo frameInfo) {
        setFrameInfo(frameInfo);
    }

    public FrameInfo getFrameInfo() {
        return frameInfo;
    }

    public FrameInfo getExtra() {
        return frameInfo;
    }

    /**
     * The key's value count of values, then the timestamp: one CSV row. Bytes count from 0 to
     * 255, as the details screen edits them.
     */
    public String[] getValues() {
        Object values = data instanceof OrientationData ? ((OrientationData) data).values : data;
        int count = key.getValueCount();
        String[] row = new String[count + 1];
        for (int i = 0; i < count; i++) {
            row[i] = values instanceof byte[] ? String.valueOf(((byte[]) values)[i] & 0xFF) : String.valueOf(((float[]) values)[i]);
        }
        row[count] = String.valueOf(timestamp);
        return row;
    }
}
