package app.config;

import android.graphics.SurfaceTexture;

import java.util.Arrays;

import app.sensor2.SensorPreferences;

/**
 * The settings of one key, read from its preferences file on each call, plus the preview texture
 * a start hands on.
 */
public class SensorConfig {
    private final SensorPreferences preferences;
    private final String key;
    private final SurfaceTexture texture;

    public SensorConfig(SensorPreferences preferences, String key) {
        this(preferences, key, null);
    }

    public SensorConfig(SensorPreferences preferences, String key, SurfaceTexture texture) {
        this.preferences = preferences;
        this.key = key;
        this.texture = texture;
    }

    public String getKey() {
        return key;
    }

    public SurfaceTexture getTexture() {
        return texture;
    }

    public SurfaceTexture getSurfaceTexture() {
        return texture;
    }

    public Boolean isSelected() {
        return preferences.isAutoStart(key);
    }

    /**
     * Whether the key's calibration is done (SensorPreferences.setCalibrated).
     */
    public Boolean isCalibrated() {
        return preferences.isCalibrated(key);
    }

    public Boolean isCalibratable() {
        return preferences.isDebugMode(key);
    }

    public Boolean isForcedStationary() {
        return preferences.isDebugMode(key);
    }

    public Boolean getFirstFlag() {
        return preferences.isStrict(key);
    }

    public Boolean getSecondFlag() {
        return preferences.isMuted(key);
    }

    public Boolean getChecked() {
        return preferences.isFlashEnabled(key);
    }

    public Boolean isFlashEnabled() {
        return preferences.isFlashEnabled(key);
    }

    /**
     * Hidden unless the chosen camera has its calibration.
     */
    public Boolean isIndicatorHidden() {
        return !preferences.isFlagSelected(key);
    }

    public byte[] getValueBytes() {
        return preferences.getBytes(key);
    }

    public Integer getCameraIndex() {
        return preferences.getIndex(key);
    }

    public Integer getCameraId() {
        return preferences.getCalibratorId(key);
    }

    public Integer getValue() {
        return preferences.getCalibratorId(key);
    }

    /**
     * Microseconds between samples, 0 when none was chosen.
     */
    public Integer getSamplingRate() {
        return preferences.getLimit(key);
    }

    public Integer getRefreshRate() {
        return preferences.getLimit(key);
    }

    public Integer getPort() {
        return preferences.getPort(key);
    }

    public Integer getBaudRate() {
        return preferences.getBaudRate(key);
    }

    public String getIpAddress() {
        return preferences.getIpAddress(key);
    }

    public String getHost() {
        return preferences.getIpAddress(key);
    }

    /**
     * The calibration of the chosen camera: eight values.
     */
    public float[] getReferencePoint() {
        int offset = getCameraIndex() * 8;
        return Arrays.copyOfRange(preferences.getFiveVectors(key), offset, offset + 8);
    }

    public float[] getPosition() {
        return getReferencePoint();
    }

    /**
     * The calibration pattern's columns and rows.
     */
    public float[] getPatternSize() {
        return preferences.getVector(key);
    }

    public float[] getSensorSize() {
        return preferences.getVector(key);
    }

    /**
     * The calibration pattern's width and height, in millimetres.
     */
    public float[] getImageSize() {
        return preferences.getAltVector(key);
    }

    public float[] getDimensions() {
        return preferences.getAltVector(key);
    }

    /**
     * The camera's mounting height, in millimetres.
     */
    public float getHeight() {
        return preferences.getScalar(key);
    }

    public float getLength() {
        return preferences.getScalar(key);
    }
}
