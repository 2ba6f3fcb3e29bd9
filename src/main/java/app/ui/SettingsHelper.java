/*
 * Static helpers for two jobs: reading and writing SharedPreferences values, singly or as arrays
 * matched to key arrays, and fetching UI label strings from resources. Some labels have a number
 * put in place of each "X". Every write commits its own editor with apply, so an array write
 * issues one apply per key rather than one batch.
 */
package app.ui;

import com.daldenia.serialsensor.R;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SettingsHelper {
    /**
     * Each call opens and applies its own editor. apply returns at once and writes to disk in the
     * background, while in-memory reads see the new value immediately.
     */
    public static void putInt(final SharedPreferences sharedPreferences, String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public static void putString(final SharedPreferences sharedPreferences, String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static void putBoolean(final SharedPreferences sharedPreferences, String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void putBytes(final SharedPreferences sharedPreferences, String[] keys, byte[] values) {
        // When the key and value arrays differ in length, nothing is written and no error is
        // raised.
        if (keys.length == values.length) {
            for (int i = 0; i < keys.length; i++) {
                // Bytes are widened to ints, so a byte -16 is stored as the int -16; getBytes
                // casts it back and recovers it.
                sharedPreferences.edit().putInt(keys[i], values[i]).apply();
            }
        }
    }

    public static void putFloats(final SharedPreferences sharedPreferences, String[] keys, float[] values) {
        // Same all-or-nothing length check as putBytes.
        if (keys.length == values.length) {
            for (int i = 0; i < keys.length; i++) {
                sharedPreferences.edit().putFloat(keys[i], values[i]).apply();
            }
        }
    }

    /**
     * Uses context.getString, which reads the same resource as the getResources().getString calls
     * used elsewhere.
     */
    public static String getSensorDelay(Context context) {
        return context.getString(R.string.sensor_delay);
    }

    public static String getAnimation(Context context) {
        return context.getResources().getString(R.string.animation);
    }

    /**
     * The parameter order is key, preferences, default, unlike the put methods, which take the
     * preferences first.
     */
    public static boolean getBoolean(String key, final SharedPreferences sharedPreferences, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Reads one int per key and narrows it to a byte. A stored int outside the byte range keeps
     * only its low 8 bits, e.g. 300 becomes 44.
     */
    public static byte[] getBytes(String[] keys, final SharedPreferences sharedPreferences, byte defaultValue) {
        byte[] values = new byte[keys.length];

        for (int i = 0; i < keys.length; i++) {
            values[i] = (byte) sharedPreferences.getInt(keys[i], defaultValue);
        }

        return values;
    }

    public static String getSensorsTitle(Context context) {
        return context.getResources().getString(R.string.title_sensors);
    }

    /**
     * The order is fixed: display_raw first, then display.
     */
    public static String[] getDisplayOptions(Context context) {
        String spinnerList0 = context.getResources().getString(R.string.display_raw);
        String spinnerList1 = context.getResources().getString(R.string.display);
        return new String[] { spinnerList0, spinnerList1 };
    }

    /**
     * Returns eight labels in a fixed order, so their positions matter to any code that reads them
     * by index. String.replace swaps every capital X in each string, not just the first; e.g.
     * device 3 turns each X into 3.
     */
    public static String[] getFormattedStringArray(Context context, int deviceNumber) {
        String[] values = new String[8];
        values[0] = context.getString(R.string.reset_analog_input_pins).replace("X", Integer.toString(deviceNumber));
        values[1] = context.getString(R.string.reset_digital_input_pins).replace("X", Integer.toString(deviceNumber));
        values[2] = context.getString(R.string.reset_digital_output_pull).replace("X", Integer.toString(deviceNumber));
        values[3] = context.getString(R.string.reset_digital_output_shift).replace("X", Integer.toString(deviceNumber));
        values[4] = context.getString(R.string.reset_analog_output_pull).replace("X", Integer.toString(deviceNumber));
        values[5] = context.getString(R.string.reset_digital_output_bits).replace("X", Integer.toString(deviceNumber));
        values[6] = context.getString(R.string.reset_digital_output_high).replace("X", Integer.toString(deviceNumber));
        values[7] = context.getString(R.string.reset_digital_output_low).replace("X", Integer.toString(deviceNumber));

        return values;
    }

    public static String getCalibration(Context context) {
        return context.getResources().getString(R.string.calibration);
    }

    public static String getAnalogFilter(Context context) {
        return context.getResources().getString(R.string.analog_filter);
    }

    public static float getFloat(String key, final SharedPreferences sharedPreferences, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * An empty key array gives an empty result, and a key missing from the preferences gets
     * defaultValue. A key stored as another type throws ClassCastException.
     */
    public static float[] getFloats(String[] keys, final SharedPreferences sharedPreferences, float defaultValue) {
        float[] values = new float[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = sharedPreferences.getFloat(keys[i], defaultValue);
        }

        return values;
    }

    public static String getGps(Context context) {
        return context.getResources().getString(R.string.gps);
    }

    public static int getInt(String key, final SharedPreferences sharedPreferences, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static String getSlInput(Context context) {
        return context.getResources().getString(R.string.sl_input);
    }

    /**
     * The order is accel, gyro, magneto.
     */
    public static String[] getMotionSensorNames(Context context) {
        String accel = context.getString(R.string.accel);
        String gyro = context.getString(R.string.gyro);
        String magneto = context.getString(R.string.magneto);
        return new String[] { accel, gyro, magneto };
    }

    /**
     * Makes one label per index from 0 to arrayLength - 1; e.g. 3 gives labels with X replaced by
     * 0, 1 and 2. A negative length throws NegativeArraySizeException.
     */
    public static String[] getIndexedStringArray(Context context, int arrayLength) {
        String[] labels = new String[arrayLength];
        for(int i = 0; i < arrayLength; i++) {
            labels[i] = context.getString(R.string.calibrate_analog_input_pin).replace("X", Integer.toString(i));
        }

        return labels;
    }

    /**
     * Min comes first, then max.
     */
    public static String[] getMinMax(Context context) {
        String min = context.getString(R.string.min);
        String max = context.getString(R.string.max);
        return new String[] { min, max };
    }

    public static String getComms(Context context) {
        return context.getResources().getString(R.string.comms);
    }

    public static String getLogging(Context context) {
        return context.getResources().getString(R.string.logging);
    }

    public static String getString(String key, final SharedPreferences sharedPreferences, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public static String getOutput(Context context) {
        return context.getResources().getString(R.string.output);
    }

    /**
     * The order is stop, play, repeat.
     */
    public static String[] getPlaybackModes(Context context) {
        String stop = context.getString(R.string.stop);
        String play = context.getString(R.string.play);
        String repeat = context.getString(R.string.repeat);
        return new String[] { stop, play, repeat };
    }

    public static String getAnalogInput(Context context){
        return context.getResources().getString(R.string.analog_input);
    }

    /**
     * Replaces every X in the resource text with the pin number.
     */
    public static String getFormattedStringResource(Context context, int pin) {
        return context.getResources().getString(R.string.digital_input_pullup).replace("X", Integer.toString(pin));
    }

    public static String getSlOutput(Context context){
        return context.getResources().getString(R.string.sl_output);
    }

    /**
     * Writes a single float with its own apply, like putInt.
     */
    public static void putFloat(final SharedPreferences sharedPreferences, String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }
}
