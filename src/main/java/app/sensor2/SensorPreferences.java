/*
 * Stores per-name sensor settings through SettingsHelper, one private SharedPreferences file per
 * name, with each key taken from a resource string or a SettingsHelper lookup. A name never
 * written reads back as each getter's default. Scalar settings are single put or get calls with
 * fixed defaults. Five indexed slots, each an eight-float vector plus a flag, live under keys
 * built from indices 0 to 4. The integer under the sensor-delay key picks the slot that
 * isFlagSelected, setSelectedFlag and setFiveVectorSlot use; setIndex and setValue write it and
 * getIndex reads it.
 */
package app.sensor2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import app.ui.SettingsHelper;
import com.daldenia.serialsensor.R;

/**
 * Each method opens the SharedPreferences file named by its argument in MODE_PRIVATE, except
 * setCalibrationEnabled and isCalibrationEnabled, which use the fixed status_pref file. Keys come
 * from string resources.
 */
public class SensorPreferences {
    /**
     * Used to open preference files and to resolve key resources on every call.
     */
    private final Context context;

    public SensorPreferences(Context context) {
        this.context = context;
    }

    /**
     * Default calibrator id when none is stored: 1 if the name contains "Calibrator"
     * (case-sensitive), else 0. For example, "Gyro_Calibrator" gives 1 and "Gyro" gives 0.
     */
    private int getCalibratorIndex(String sensorName) {
        if (sensorName.contains("Calibrator"))
            return 1;
        else
            return 0;
    }

    /**
     * Shares R.string.str_key with isStrict, so isStrict reads back this value.
     */
    public void setStrict(String prefsName, boolean value) {
        SettingsHelper.putBoolean(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), context.getString(R.string.str_key), value);
    }

    public void setAutoStart(String prefsName, boolean value) {
        SettingsHelper.putBoolean(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getSlOutput(context), value);
    }

    /**
     * Shares R.string.str_mute with isMuted; isMuted reports false when nothing is stored.
     */
    public void setMuted(String prefsName, boolean value) {
        SettingsHelper.putBoolean(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), context.getString(R.string.str_mute), value);
    }

    public void setIpAddress(String prefsName, String value) {
        SettingsHelper.putString(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getSlInput(context), value);
    }

    public void setPort(String prefsName, int value) {
        SettingsHelper.putInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getComms(context), value);
    }

    public void setSamplingRate(String prefsName, int value) {
        // Written under the logging key that getLimit also reads, so setSamplingRate and setLimit
        // store the same value.
        SettingsHelper.putInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getLogging(context), value);
    }

    /**
     * The sampling rate in microseconds, read back by getLimit.
     */
    public void setLimit(String prefsName, int value) {
        setSamplingRate(prefsName, value);
    }

    public int getLimit(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // 0 when nothing has been stored for this name.
        return SettingsHelper.getInt(SettingsHelper.getLogging(context), preferences, 0);
    }

    /**
     * The camera a key uses; it shares its key with setIndex, and getCalibratorId reads it too.
     */
    public void setValue(String prefsName, int value) {
        setIndex(prefsName, value);
    }

    public void setFlashEnabled(String prefsName, boolean value) {
        SettingsHelper.putBoolean(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getOutput(context), value);
    }

    public void setCalibrationEnabled(boolean value) {
        // Every caller sets the same global flag, whatever sensor it is working on.
        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.status_pref), Context.MODE_PRIVATE);
        SettingsHelper.putBoolean(preferences, SettingsHelper.getSensorsTitle(context), value);
    }

    /**
     * Writes the same key as setCalibrationEnabled, so the two setters overwrite each other.
     */
    public void setProcessingFailed(boolean value) {
        setCalibrationEnabled(value);
    }

    public void setBytes(String prefsName, byte[] data) {
        // The key depends on the array length. getBytes reads the key built from 12, so a 12-byte
        // array lands where getBytes looks, while other lengths go under other keys.
        SettingsHelper.putBytes(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getIndexedStringArray(context, data.length), data);
    }

    public void setAltVector(String prefsName, float[] vector) {
        // Like setOffsets, setScales, setScalar and setVector, this shares its key with the
        // matching getter, so the getter returns the last value written here.
        SettingsHelper.putFloats(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getDisplayOptions(context), vector);
    }

    public void setOffsets(String prefsName, float[] values) {
        SettingsHelper.putFloats(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getMotionSensorNames(context), values);
    }

    public void setScales(String prefsName, float[] values) {
        SettingsHelper.putFloats(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getPlaybackModes(context), values);
    }

    public void setScalar(String prefsName, float value) {
        SettingsHelper.putFloat(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getAnalogFilter(context), value);
    }

    public void setBaudRate(String prefsName, int baudRate) {
        SettingsHelper.putInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getAnimation(context), baudRate);
    }

    public void setGravityValue(String prefsName, float value) {
        // Read by getGravity, which returns 9.81F when nothing is stored.
        SettingsHelper.putFloat(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getGps(context), value);
    }

    public boolean isMuted(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getBoolean(context.getString(R.string.str_mute), preferences, false);
    }

    public int getIndex(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // 0 when unset, so slot 0 is in use until setIndex or setValue stores another index.
        return SettingsHelper.getInt(SettingsHelper.getSensorDelay(context), preferences, 0);
    }

    public int getBaudRate(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // 115200 when no baud rate is stored under str_baudRate.
        return SettingsHelper.getInt(context.getString(R.string.str_baudRate), preferences, 115200);
    }

    public float[] getVector(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getFloats(SettingsHelper.getMinMax(context), preferences, 0f);
    }

    public float[] getAltVector(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getFloats(SettingsHelper.getDisplayOptions(context), preferences, 0f);
    }

    public float getScalar(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getFloat(SettingsHelper.getAnalogFilter(context), preferences, 0f);
    }

    public float[] getFiveVectors(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Five slots of eight floats: slot i fills indices 8*i to 8*i+7, so slot 3 fills 24 to 31.
        float[] vectorSet = new float[8 * 5];
        for (int i = 0; i < 5; i++) {
            float[] vector = SettingsHelper.getFloats(SettingsHelper.getFormattedStringArray(context, i), preferences, 0f);
            // Copies exactly eight floats: a shorter stored vector makes arraycopy throw
            // IndexOutOfBoundsException, and a longer one is cut to eight.
            System.arraycopy(vector, 0, vectorSet, 8 * i, 8);
        }
        return vectorSet;
    }

    public boolean[] getFlagArray(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // One flag per slot 0 to 4, false when unset.
        boolean[] flags = new boolean[5];
        for (int i = 0; i < 5; i++) {
            flags[i] = SettingsHelper.getBoolean(SettingsHelper.getFormattedStringResource(context, i), preferences, false);
        }
        return flags;
    }

    public String getIpAddress(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Falls back to a fixed address string when none is stored.
        return SettingsHelper.getString(context.getString(R.string.str_ipAddress), preferences, "192.168.0.0");
    }

    public byte[] getBytes(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getBytes(SettingsHelper.getIndexedStringArray(context, 12), preferences, (byte) 0);
    }

    public int getPort(String key) {
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // 8888 when no port is stored under str_udpPort.
        return SettingsHelper.getInt(context.getString(R.string.str_udpPort), preferences, 8888);
    }

    public int getCalibratorId(String key) {
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // A stored id always wins; only when none exists does the file name decide, through
        // getCalibratorIndex.
        return SettingsHelper.getInt(context.getString(R.string.str_calibratorId), preferences, getCalibratorIndex(key));
    }

    public float[] getOffsets(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getFloats(SettingsHelper.getMotionSensorNames(context), preferences, 0f);
    }

    public float[] getScales(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getFloats(SettingsHelper.getPlaybackModes(context), preferences, 0f);
    }

    public float getGravity(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getFloat(SettingsHelper.getGps(context), preferences, 9.81F);
    }


    public boolean isCalibrationEnabled() {
        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.status_pref), Context.MODE_PRIVATE);
        return SettingsHelper.getBoolean(context.getString(R.string.str_enableCalibrate), preferences, false);
    }

    public boolean isFlagSelected(String prefsName) {
        boolean[] flags = getFlagArray(prefsName);
        int selectedIndex = getIndex(prefsName);
        // Throws ArrayIndexOutOfBoundsException when the stored index is outside 0 to 4. With no
        // index stored, it returns slot 0's flag.
        return flags[selectedIndex];
    }

    public boolean isCalibrated(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Shares the analog-input key with setCalibrated; false when unset.
        return SettingsHelper.getBoolean(SettingsHelper.getAnalogInput(context), preferences, false);
    }

    /**
     * Whether the key's calibration is done, as setCalibrated stored it.
     */
    public boolean isSensorNameEnabled(String sensorName) {
        return isCalibrated(sensorName);
    }

    public boolean isFlashEnabled(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getBoolean(context.getString(R.string.str_invertScale), preferences, false);
    }

    public boolean isStrict(String keyName) {
        SharedPreferences preferences = context.getSharedPreferences(keyName, Context.MODE_PRIVATE);
        return SettingsHelper.getBoolean(context.getString(R.string.str_key), preferences, false);
    }

    public boolean isAutoStart(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getBoolean(context.getString(R.string.str_autoStart), preferences, false);
    }

    public boolean isDebugMode(String prefsName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return SettingsHelper.getBoolean(context.getString(R.string.str_debug_mode), preferences, false);
    }

    public void setVector(String prefsName, float[] vector) {
        SettingsHelper.putFloats(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getMinMax(context), vector);
    }

    public void setDebugMode(String prefsName, boolean value) {
        SettingsHelper.putBoolean(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getCalibration(context), value);
    }

    public void setSelectedFlag(String prefsName, boolean value) {
        // Writes the flag of the slot that getIndex currently selects. An index outside 0 to 4
        // writes a key that getFlagArray never reads.
        SettingsHelper.putBoolean(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getFormattedStringResource(context, getIndex(prefsName)), value);
    }

    public void setFiveVectorSlot(String prefsName, float[] vector) {
        // Arrays.copyOf pads or cuts the vector to eight floats. A three-float vector is stored as
        // those three values and five zeros; a ten-float one loses its last two.
        SettingsHelper.putFloats(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getFormattedStringArray(context, getIndex(prefsName)), Arrays.copyOf(vector, 8));
        int offset = getIndex(prefsName) * 8;
        float[] source = getFiveVectors(prefsName);
        System.arraycopy(Arrays.copyOf(vector, 8), 0, source, offset, 8);
    }

    public void setIndex(String prefsName, int index) {
        // Selects the slot for isFlagSelected, setSelectedFlag and setFiveVectorSlot; nothing here
        // checks that the index lies within 0 to 4.
        SettingsHelper.putInt(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getSensorDelay(context), index);
    }

    public void setCalibrated(String prefsName, boolean value) {
        SettingsHelper.putBoolean(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), SettingsHelper.getAnalogInput(context), value);
    }

    public void setFlagArray(String prefsName, boolean[] values) {
        // Read only for its length, five, which values must match.
        boolean[] flags = getFlagArray(prefsName);
        // Any other length writes nothing and raises no error.
        if (values.length == flags.length) {
            SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            for (int i = 0; i < flags.length; i++) {
                SettingsHelper.putBoolean(preferences, SettingsHelper.getFormattedStringResource(context, i), values[i]);
            }
        }
    }

    public void setFiveVectors(String prefsName, float[] values) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        for (int i = 0; i < 5; i++) {
            float[] vector = new float[8];
            // values must hold at least 40 floats. Otherwise arraycopy throws
            // IndexOutOfBoundsException partway, after the earlier slots were already passed to
            // putFloats. Slot i takes values[8*i] to values[8*i+7], and anything past index 39 is
            // ignored.
            System.arraycopy(values, i * 8, vector, 0, vector.length);
            SettingsHelper.putFloats(preferences, SettingsHelper.getFormattedStringArray(context, i), vector);
        }
    }

}
