/*
 * Describes one sensor entry for display and sampling setup, built from a CalibrationKey and a
 * Context. The constructor first fills fixed per-key defaults: labels, ranges, units, resource ids
 * and layout flags. It then asks the SensorManager for hardware details, which overwrite the first
 * resolution and range strings, the name and the vendor, and set availability and the delay
 * bounds. Keys with children get their delays combined recursively across the children; a key
 * without children reads them from its single default sensor. The object travels between
 * components as a Parcel, so writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package sensor.info;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import app.config.CalibrationKey;
import com.daldenia.serialsensor.R;

import java.util.List;
import java.util.Locale;

public class SensorInfo implements Parcelable {

    /**
     * Stores key.label(), the key's text label, rather than the key itself, so a parceled copy
     * carries only the string.
     */
    private final String key;
    private int sensorType;
    private boolean hasExtraInfo;
    private boolean hasGraph;
    private boolean isWide;
    private boolean multiComponent;

    /**
     * One slot per value component. Most keys fill only slot 0; Position fills all three slots,
     * and Orientation fills three labels but only two range and resolution strings. Slots that are
     * never filled stay null and are parceled as they are.
     */
    private String[] labels = new String[3];
    /**
     * Four resource ids per label set. getLabelResIds picks among this array and the alt, short
     * and extra arrays by position, and any entry a key never sets stays 0.
     */
    private int[] labelResIds = new int[4];
    private String[] maxRanges = new String[3];
    /**
     * Numeric display range set only by applyTypeDefaults. Hardware never overrides it; the
     * device's reported maximum range goes only into the text in maxRanges[0].
     */
    private float minRange;
    private float maxRange;
    /**
     * Comes from key.valueMode() for every key except Parameter, which forces it to 1.
     */
    private int valueMode;
    private String[] units = new String[3];
    private String[] resolutions = new String[3];
    private int[] altLabelResIds = new int[4];
    private int[] shortLabelResIds = new int[4];
    private int[] extraLabelResIds = new int[4];
    private int titleResId;
    private int iconResId;
    private int detailIconResId;

    /**
     * Defaults to true and is cleared for Speed, Parameter, Line, Position and Orientation.
     */
    private boolean scalar;
    private String sensorName;
    private String vendor;
    /**
     * Stays false unless loadSensorDetails finds a usable continuous sensor, or child sensors that
     * yield a nonzero max delay.
     */
    private boolean available;
    private boolean batched;
    /**
     * Delay bounds in microseconds, in the unit the Sensor API uses for its delays. Both stay 0
     * when no sensor is found.
     */
    private int minDelay;
    private int maxDelay;
    private boolean multiAxis;

    /**
     * Order matters here: loadSensorDetails reads the sensorType set by applyTypeDefaults and
     * overwrites resolutions[0] and maxRanges[0]. applyTypeDefaults tolerates a null context by
     * using empty strings, but loadSensorDetails calls context.getSystemService without a check,
     * so a null context throws a NullPointerException there.
     */
    public SensorInfo(CalibrationKey key, Context context) {
        this.key = key.label();
        applyTypeDefaults(context, key);
        loadSensorDetails(context, key);
    }

    /**
     * Resets the layout flags to their defaults, then fills the key-specific fields in one switch.
     * Every branch writes the same kinds of field, so a new key needs a full branch; anything a
     * branch leaves unset keeps its Java default (0, null or false).
     */
    private void applyTypeDefaults(Context context, CalibrationKey key) {
        sensorType = key.sensorType();
        isWide = false;
        multiAxis = false;
        scalar = true;
        hasGraph = true;
        batched = key.supportsBatching();
        valueMode = key.valueMode();
        multiComponent = false;

        switch (key) {
            case Heart_rate:
                // Heart rate gets its labels, range and resources only on API 24 (N) and later. On
                // older devices the title, icon and ranges keep their defaults of 0, while
                // sensorType still comes from the key.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    labels[0] = (context != null ? context.getString(R.string.heartrate) : "");
                    minRange = 0;
                    maxRange = 200;
                    units[0] = "bpm";
                    titleResId = R.string.title_heartrate;
                    iconResId = R.drawable.ic_action_hr_dark;
                    labelResIds[0] = R.string.short_title_heartrate;
                    labelResIds[1] = R.string.magnitude;
                    labelResIds[2] = R.string.unit;
                    labelResIds[3] = R.string.units_ms2;
                }
                break;
            case Light:
                labels[0] = (context != null ? context.getString(R.string.light) : "");
                minRange = 0;
                maxRange = 1000;
                units[0] = "lx";
                titleResId = R.string.title_light;
                iconResId = R.drawable.ic_action_light_dark;
                labelResIds[0] = R.string.short_title_light;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                break;
            case Magnetic_Field:
                labels[0] = (context != null ? context.getString(R.string.magnetic_field) : "");
                minRange = -100;
                maxRange = 100;
                units[0] = "\u03bcT";
                titleResId = R.string.title_magnetic_field;
                iconResId = R.drawable.ic_action_magnetic_field_dark;
                labelResIds[0] = R.string.short_title_magnetic_field;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                altLabelResIds[0] = R.string.magnetic_vector;
                altLabelResIds[1] = R.string.magnitude;
                altLabelResIds[2] = R.string.unit;
                altLabelResIds[3] = R.string.units_ms2;
                shortLabelResIds[0] = R.string.magnetic_field_axes;
                shortLabelResIds[1] = R.string.magnitude;
                shortLabelResIds[2] = R.string.unit;
                shortLabelResIds[3] = R.string.units_ms2;
                multiComponent = true;
                detailIconResId = R.drawable.ic_action_axes;
                break;
            case Temperature:
                labels[0] = (context != null ? context.getString(R.string.temperature) : "");
                minRange = -20;
                maxRange = 50;
                units[0] = "\u00b0C";
                titleResId = R.string.title_temperature;
                iconResId = R.drawable.ic_action_temperature_dark;
                labelResIds[0] = R.string.short_title_temperature;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                break;
            case Speed:
                labels[0] = (context != null ? context.getString(R.string.speed) : "");
                scalar = false;
                minRange = 0;
                maxRange = 90;
                units[0] = "m/s";
                maxRanges[0] = context != null ? context.getString(R.string.max_range_speed) : "";
                resolutions[0] = context != null ? context.getString(R.string.resolution_speed) : "";
                titleResId = R.string.title_speed;
                iconResId = R.drawable.ic_action_speed;
                labelResIds[0] = R.string.speed;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                break;
            case Bluetooth:
                minRange = 0;
                maxRange = 0;
                units[0] = "";
                titleResId = R.string.bluetooth;
                iconResId = R.drawable.ic_action_bluetooth;
                break;
            case NFC_Disabled:
                minRange = 0;
                maxRange = 0;
                units[0] = "";
                titleResId = R.string.nfc_disabled;
                iconResId = R.drawable.ic_action_nfc;
                break;
            case Network:
                minRange = 0;
                maxRange = 0;
                units[0] = "";
                titleResId = R.string.network;
                iconResId = R.drawable.ic_action_network;
                break;
            case Parameter:
                // Parameter overrides the key's value mode and turns off the graph; its resource
                // ids describe name, value and seconds columns, not a unit.
                valueMode = 1;
                hasGraph = false;
                labelResIds[0] = R.string.parameter_values;
                labelResIds[1] = R.string.parameter_name;
                labelResIds[2] = R.string.seconds;
                labelResIds[3] = R.string.units_ms2;
                minRange = 0;
                maxRange = 0;
                units[0] = "";
                scalar = false;
                titleResId = R.string.title_sensor_parameters;
                iconResId = R.drawable.ic_action_device_info;
                break;
            case Usb:
                minRange = 0;
                maxRange = 0;
                units[0] = "";
                titleResId = R.string.title_usb_devices;
                iconResId = R.drawable.ic_action_usb;
                break;
            case CSV:
                minRange = 0;
                maxRange = 0;
                units[0] = "";
                titleResId = R.string.file;
                iconResId = R.drawable.ic_action_file;
                break;
            case Line:
                labels[0] = (context != null ? context.getString(R.string.proximity) : "");
                // Line reuses the proximity label text, gets a symmetric range from -30 to 30 in
                // metres, and fills its range and resolution strings with the derived-value text
                // instead of hardware numbers.
                minRange = -30;
                maxRange = 30;
                units[0] = "m";
                maxRanges[0] = context != null ? context.getString(R.string.derived_value) : "";
                resolutions[0] = context != null ? context.getString(R.string.derived_value) : "";
                titleResId = R.string.title_line;
                iconResId = R.drawable.ic_action_line_dark;
                scalar = false;
                labelResIds[0] = R.string.line;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                altLabelResIds[0] = R.string.line_length;
                altLabelResIds[1] = R.string.magnitude;
                altLabelResIds[2] = R.string.unit;
                altLabelResIds[3] = R.string.units_ms2;
                shortLabelResIds[0] = R.string.short_title_line;
                shortLabelResIds[1] = R.string.magnitude;
                shortLabelResIds[2] = R.string.unit;
                shortLabelResIds[3] = R.string.units_ms2;
                // Line is the only key besides Position that sets multiAxis and isWide; like the
                // axis sensors it also gets a detail icon.
                multiAxis = true;
                isWide = true;
                multiComponent = true;
                detailIconResId = R.drawable.ic_line_long;
                break;

            case Pressure:
                labels[0] = (context != null ? context.getString(R.string.pressure) : "");
                minRange = 0;
                maxRange = 1200;
                units[0] = "mbar";
                titleResId = R.string.title_pressure;
                iconResId = R.drawable.ic_action_barometer_dark;
                labelResIds[0] = R.string.pressure;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                break;
            case Gyroscope:
                labels[0] = (context != null ? context.getString(R.string.gyroscope) : "");
                minRange = -6;
                maxRange = 6;
                units[0] = "rad/s";
                titleResId = R.string.title_gyroscope;
                iconResId = R.drawable.ic_action_gyroscope_dark;
                labelResIds[0] = R.string.short_title_gyroscope;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                altLabelResIds[0] = R.string.short_title_rotation;
                altLabelResIds[1] = R.string.magnitude;
                altLabelResIds[2] = R.string.unit;
                altLabelResIds[3] = R.string.units_ms2;
                shortLabelResIds[0] = R.string.angular_speed;
                shortLabelResIds[1] = R.string.magnitude;
                shortLabelResIds[2] = R.string.unit;
                shortLabelResIds[3] = R.string.units_ms2;
                multiComponent = true;
                detailIconResId = R.drawable.ic_action_axes;
                break;
            case Gravity:
                labels[0] = (context != null ? context.getString(R.string.acceleration) : "");
                minRange = -10;
                maxRange = 10;
                units[0] = "m/s\u00B2";
                titleResId = R.string.title_gravity;
                iconResId = R.drawable.ic_action_gravity_dark;
                labelResIds[0] = R.string.short_title_gravity;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                altLabelResIds[0] = R.string.gravity_vector;
                altLabelResIds[1] = R.string.magnitude;
                altLabelResIds[2] = R.string.unit;
                altLabelResIds[3] = R.string.units_ms2;
                shortLabelResIds[0] = R.string.gravity_axes;
                shortLabelResIds[1] = R.string.magnitude;
                shortLabelResIds[2] = R.string.unit;
                shortLabelResIds[3] = R.string.units_ms2;
                multiComponent = true;
                detailIconResId = R.drawable.ic_action_axes;
                break;
            case Humidity:
                labels[0] = (context != null ? context.getString(R.string.humidity) : "");
                minRange = 0;
                maxRange = 100;
                units[0] = "%";
                titleResId = R.string.title_humidity;
                iconResId = R.drawable.ic_action_humidity;
                labelResIds[0] = R.string.humidity;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                break;
            case Proximity:
                labels[0] = (context != null ? context.getString(R.string.proximity) : "");
                minRange = 0;
                maxRange = 10;
                units[0] = "cm";
                titleResId = R.string.title_proximity;
                iconResId = R.drawable.ic_action_proximity;
                labelResIds[0] = R.string.proximity;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                break;
            // Position is the only key that fills all three component slots and all four label-id
            // arrays, including extraLabelResIds. Its range strings come from resources because no
            // single hardware sensor describes them.
            case Position:
                labels[0] = (context != null ? context.getString(R.string.proximity) : "");
                labels[1] = (context != null ? context.getString(R.string.speed) : "");
                labels[2] = (context != null ? context.getString(R.string.heading) : "");
                minRange = -30;
                maxRange = 30;
                units[0] = "m";
                units[1] = "m/s";
                units[2] = "rad";
                maxRanges[0] = context != null ? context.getString(R.string.max_range_position_speed) : "";
                maxRanges[1] = context != null ? context.getString(R.string.max_range_position_speed) : "";
                maxRanges[2] = context != null ? context.getString(R.string.max_range_position_direction) : "";
                resolutions[0] = context != null ? context.getString(R.string.resolution_position_speed_direction) : "";
                resolutions[1] = context != null ? context.getString(R.string.resolution_position_speed_direction) : "";
                resolutions[2] = context != null ? context.getString(R.string.resolution_position_speed_direction) : "";
                titleResId = R.string.title_position;
                iconResId = R.drawable.ic_action_position_xyz;
                multiAxis = true;
                scalar = false;
                labelResIds[0] = R.string.short_title_position;
                labelResIds[1] = R.string.xyz_coordinates;
                labelResIds[2] = R.string.values;
                labelResIds[3] = R.string.text;
                altLabelResIds[0] = R.string.position_speed;
                altLabelResIds[1] = R.string.xyz_coordinates;
                altLabelResIds[2] = R.string.values;
                altLabelResIds[3] = R.string.text;
                shortLabelResIds[0] = R.string.distance;
                shortLabelResIds[1] = R.string.xyz_coordinates;
                shortLabelResIds[2] = R.string.values;
                shortLabelResIds[3] = R.string.text;
                extraLabelResIds[0] = R.string.meters_second_rad;
                extraLabelResIds[1] = R.string.xyz_coordinates;
                extraLabelResIds[2] = R.string.values;
                extraLabelResIds[3] = R.string.text;
                isWide = true;
                multiComponent = true;
                detailIconResId = R.drawable.ic_vector_coordinates;
                break;
            case Accelerometer:
                labels[0] = (context != null ? context.getString(R.string.acceleration) : "");
                minRange = -20;
                maxRange = 20;
                units[0] = "m/s\u00B2";
                titleResId = R.string.title_accelerometer;
                iconResId = R.drawable.ic_action_accelerometer_dark;
                labelResIds[0] = R.string.short_title_accelerometer;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                altLabelResIds[0] = R.string.short_title_movement;
                altLabelResIds[1] = R.string.magnitude;
                altLabelResIds[2] = R.string.unit;
                altLabelResIds[3] = R.string.units_ms2;
                shortLabelResIds[0] = R.string.axis_rotation_lowercase;
                shortLabelResIds[1] = R.string.magnitude;
                shortLabelResIds[2] = R.string.unit;
                shortLabelResIds[3] = R.string.units_ms2;
                multiComponent = true;
                detailIconResId = R.drawable.ic_action_axes;
                break;
            case Orientation:
                labels[0] = context != null ? context.getString(R.string.orientation) : "";
                labels[1] = context != null ? context.getString(R.string.rotation_speed) : "";
                labels[2] = context != null ? context.getString(R.string.direction) : "";
                // Orientation draws in a narrow range from -0.5 to 0.5. Its third maxRanges and
                // resolutions entries are never assigned and stay null.
                minRange = -.5f;
                maxRange = .5f;
                units[0] = "rad";
                units[1] = "rad/s";
                units[2] = "rad";
                maxRanges[0] = context != null ? context.getString(R.string.derived_value) : "";
                maxRanges[1] = context != null ? context.getString(R.string.derived_value) : "";
                resolutions[0] = context != null ? context.getString(R.string.derived_value) : "";
                resolutions[1] = context != null ? context.getString(R.string.derived_value) : "";
                titleResId = R.string.title_orientation;
                iconResId = R.drawable.ic_action_compass_dark;
                scalar = false;
                labelResIds[0] = R.string.short_title_orientation;
                labelResIds[1] = R.string.magnitude;
                labelResIds[2] = R.string.unit;
                labelResIds[3] = R.string.units_ms2;
                altLabelResIds[0] = R.string.rotations;
                altLabelResIds[1] = R.string.magnitude;
                altLabelResIds[2] = R.string.unit;
                altLabelResIds[3] = R.string.units_ms2;
                shortLabelResIds[0] = R.string.orientation_angles;
                shortLabelResIds[1] = R.string.magnitude;
                shortLabelResIds[2] = R.string.unit;
                shortLabelResIds[3] = R.string.units_ms2;
                break;

            default:
                // Any key without its own branch is forced to sensor type 0, which
                // loadSensorDetails then passes to getDefaultSensor when the key has no children.
                sensorType = 0;
                minRange = 0;
                maxRange = 0;
                units[0] = "";
                titleResId = R.string.title_default;
                iconResId = R.drawable.ic_action_traffic_dark;
                break;
        }
        // Set after the switch so that every key, including the default branch, takes this flag
        // from the key.
        hasExtraInfo = key.hasExtraInfo();
    }

    /**
     * Sets a fallback name (the key label) and a fallback vendor (a string resource) first. Both
     * survive only when no hardware sensor is found for a key without children; a key with
     * children always keeps them.
     */
    private void loadSensorDetails(Context context, CalibrationKey key) {
        SensorManager sensorManager = (SensorManager)
                context.getSystemService(Context.SENSOR_SERVICE);

        sensorName = key.label();
        vendor = context.getResources().getString(R.string.vendor_name);

        // A key with children gets no single sensor's name, vendor, resolution or range. Its
        // availability depends only on whether the combined max delay came out nonzero.
        if (key.hasChildren()) {
            int[] delays = findMinDelays(key, sensorManager);
            minDelay = delays[0];
            maxDelay = delays[1];
            available = maxDelay != 0;
        } else {
            // Uses the type stored by applyTypeDefaults, which is 0 for keys handled by the
            // default branch.
            Sensor sensor = sensorManager.getDefaultSensor(sensorType);
            if (sensor != null) {
                // Locale.ENGLISH keeps a dot as the decimal separator on every device. For
                // example, a resolution of 0.0012 gives "0.0012" and a maximum range of 19.6133
                // gives "19.61".
                resolutions[0] = String.format(Locale.ENGLISH, "%.4f", sensor.getResolution());
                maxRanges[0] = String.format(Locale.ENGLISH, "%.2f", sensor.getMaximumRange());
                sensorName = sensor.getName();
                vendor = sensor.getVendor();
                minDelay =
                        sensor.getMinDelay();

                // Marked available before applyDelays because that method can only clear the flag,
                // never set it.
                available = true;


                applyDelays(sensor);
            }
        }

    }

    /**
     * Works out maxDelay and may revoke availability. A min delay of 0 or any reporting mode other
     * than continuous makes the sensor unavailable with maxDelay 0, while minDelay keeps the value
     * read earlier. Otherwise a max delay of zero or less falls back to ten times the min delay,
     * so a 5000 µs min delay gives 50000.
     */
    private void applyDelays(Sensor sensor) {
        if (sensor.getMinDelay() == 0) {
            // no delay - Not a continuous sensor
            available = false;
            maxDelay = 0;
        } else if (sensor.getReportingMode() != Sensor.REPORTING_MODE_CONTINUOUS) {
            available = false;
            maxDelay = 0;
        } else if (sensor.getMaxDelay() <= 0) {
            maxDelay = sensor.getMinDelay() * 10;
        } else {
            maxDelay = sensor.getMaxDelay();
        }
    }

    /**
     * Returns a pair {smallest min delay, matching max delay} over the children that
     * key.contains() accepts. The max delay always belongs to whichever source supplied the
     * current smallest min delay, not to the largest max delay seen. It starts at
     * {Integer.MAX_VALUE, 0} so that the first contributing child always wins.
     */
    private int[] findMinDelays(CalibrationKey key, SensorManager sensorManager) {
        // A fresh array on each call, so a nested call's result can be adopted whole without
        // sharing state with the caller.
        int[] delays = new int[]{Integer.MAX_VALUE, 0};
        List<CalibrationKey> children = key.children();
        for (CalibrationKey child : children) {
            if (key.contains(child)) {
                if (!child.hasChildren()) {
                    int prev = delays[0];
                    Sensor sensor = sensorManager.getDefaultSensor(child.sensorType());
                    // A child whose sensor the device lacks adds no delays.
                    if (sensor == null) {
                        continue;
                    }
                    // Compares against the value saved before this child. The max delay is
                    // replaced only when the minimum actually drops, so a tie keeps the earlier
                    // sensor's max delay. Example: child A with min 10000 and max 200000 gives
                    // {10000, 200000}; child B with min 5000 and max 0 then gives {5000, 50000}.
                    delays[0] = Math.min(sensor.getMinDelay(), prev);
                    if (delays[0] != prev) {
                        delays[1] = resolveMaxDelay(sensor);
                    }
                } else {
                    // A child marked unlimited-rate has no sensor lookup; it just widens the pair
                    // to include 33000 µs. For example, {50000, 500000} becomes {33000, 500000},
                    // and the starting {MAX_VALUE, 0} becomes {33000, 33000}.
                    if (child.isUnlimitedRate()) {
                        // 33 ms, in microseconds
                        if (delays[0] > 33000) {
                            delays[0] = 33000;
                        }
                        if (delays[1] < 33000) {
                            delays[1] = 33000;
                        }
                    } else {
                        // A nested key's delays count as one sensor's: they win on a smaller min
                        // delay, and add nothing when none of its children contributed.
                        int[] childDelays = findMinDelays(child, sensorManager);
                        // The child's pair replaces the current one only when its max delay is
                        // nonzero and its minimum is strictly smaller. A nested key that found no
                        // sensors returns {0, 0} and is skipped.
                        if (childDelays[1] != 0 && childDelays[0] < delays[0]) {
                            delays = childDelays;
                        }
                    }
                }
            }
        }
        // When no child contributed, the untouched sentinel becomes 0 so the caller sees {0, 0};
        // loadSensorDetails then treats the key as unavailable because the max delay is 0.
        if (delays[0] == Integer.MAX_VALUE) {
            delays[0] = 0;
        }
        return delays;
    }

    /**
     * Applies the same max-delay fallback as applyDelays (ten times the min delay when the max
     * delay is zero or less), but without the reporting-mode or zero-min-delay checks. A sensor
     * with min delay 0 and no max delay therefore yields 0.
     */
    private int resolveMaxDelay(final Sensor sensor) {
        int maxDelay;
        if (sensor.getMaxDelay() <= 0) {
            maxDelay = sensor.getMinDelay() * 10;
        } else {
            maxDelay = sensor.getMaxDelay();
        }
        return maxDelay;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans come back from single
     * bytes, where any nonzero byte means true. The label strings were already resolved when this
     * object was built, so no Context is needed here.
     */
    private SensorInfo(Parcel in) {
        key = in.readString();
        iconResId = in.readInt();
        sensorType = in.readInt();
        valueMode = in.readInt();
        minRange = in.readFloat();
        maxRange = in.readFloat();
        // The created arrays take the length that was written, so they keep the three- and
        // four-slot sizes of the sending object.
        units = in.createStringArray();
        resolutions = in.createStringArray();
        labelResIds = in.createIntArray();
        altLabelResIds = in.createIntArray();
        shortLabelResIds = in.createIntArray();
        extraLabelResIds = in.createIntArray();
        titleResId = in.readInt();
        detailIconResId = in.readInt();
        labels = in.createStringArray();
        maxRanges = in.createStringArray();
        sensorName = in.readString();
        vendor = in.readString();
        available = in.readByte() != 0;
        minDelay = in.readInt();
        maxDelay = in.readInt();
        hasExtraInfo = in.readByte() != 0;
        multiAxis = in.readByte() != 0;
        isWide = in.readByte() != 0;
        scalar = in.readByte() != 0;
        hasGraph = in.readByte() != 0;
        batched = in.readByte() != 0;
        multiComponent = in.readByte() != 0;
    }

    public boolean isBatched() {
        return batched;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Positions 0 to 3 return the label, alt, short or extra id array itself, so any change a
     * caller makes to it changes this object. Any other position, including a negative one, falls
     * through and gets a new array of four zeros.
     */
    public int[] getLabelResIds(int position) {
        int[] out = new int[4];
        if (position < 4) {
            switch (position) {
                case 0:
                    out = labelResIds;
                    break;
                case 1:
                    out = altLabelResIds;
                    break;
                case 2:
                    out = shortLabelResIds;
                    break;
                case 3:
                    out = extraLabelResIds;
                    break;
            }
        }
        return out;
    }

    /**
     * Returns the stored array itself, not a copy, as the other array getters do.
     */
    public String[] getUnits() {
        return units;
    }

    public int getDetailIconResId() {
        return detailIconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    /**
     * Returns 0 because the parceled fields include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String[] getLabels() {
        return labels;
    }

    public String getKey() {
        return key;
    }

    public float getMaxRange() {
        return maxRange;
    }

    public float getMinRange() {
        return minRange;
    }

    /**
     * 1 for Parameter and the key's own value mode for every other key.
     */
    public int getValueMode() {
        return valueMode;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * 0 when the sensor is missing or unusable. For a key with children it comes from the child
     * that supplied the smallest min delay, or is at least 33000 when an unlimited-rate child was
     * seen.
     */
    public int getMaxDelay() {
        return maxDelay;
    }

    public String[] getMaxRanges() {
        return maxRanges;
    }

    /**
     * For a key with children this is the smallest contributing min delay, clamped to at most
     * 33000 by an unlimited-rate child; for a missing sensor it is 0.
     */
    public int getMinDelay() {
        return minDelay;
    }

    public String getSensorName() {
        return sensorName;
    }

    public String[] getResolutions() {
        return resolutions;
    }

    public int getSensorType() {
        return sensorType;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isMultiAxis() {
        return multiAxis;
    }

    public boolean isMultiComponent() {
        return multiComponent;
    }

    /**
     * Field order must match the Parcel constructor exactly. A new field has to be written and
     * read at the same position in both, or every field after it is read from the wrong offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(iconResId);
        dest.writeInt(sensorType);
        dest.writeInt(valueMode);
        dest.writeFloat(minRange);
        dest.writeFloat(maxRange);
        dest.writeStringArray(units);
        dest.writeStringArray(resolutions);
        dest.writeIntArray(labelResIds);
        dest.writeIntArray(altLabelResIds);
        dest.writeIntArray(shortLabelResIds);
        dest.writeIntArray(extraLabelResIds);
        dest.writeInt(titleResId);
        dest.writeInt(detailIconResId);
        dest.writeStringArray(labels);
        dest.writeStringArray(maxRanges);
        dest.writeString(sensorName);
        dest.writeString(vendor);
        // Booleans go out as one byte each, 1 or 0, and the constructor reads them back as nonzero
        // means true.
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeInt(minDelay);
        dest.writeInt(maxDelay);
        dest.writeByte((byte) (hasExtraInfo ? 1 : 0));
        dest.writeByte((byte) (multiAxis ? 1 : 0));
        dest.writeByte((byte) (isWide ? 1 : 0));
        dest.writeByte((byte) (scalar ? 1 : 0));
        dest.writeByte((byte) (hasGraph ? 1 : 0));
        dest.writeByte((byte) (batched ? 1 : 0));
        dest.writeByte((byte) (multiComponent ? 1 : 0));
    }

    public boolean isScalar() {
        return scalar;
    }

    public boolean hasGraph() {
        return hasGraph;
    }

    public boolean isWide() {
        return isWide;
    }

    /**
     * Android uses this to rebuild instances from a Parcel. createFromParcel hands off to the
     * private constructor, and newArray returns an array whose slots are all null.
     */
    public static final Creator<SensorInfo> CREATOR = new Creator<SensorInfo>() {
        @Override
        public SensorInfo createFromParcel(Parcel in) {
            return new SensorInfo(in);
        }

        @Override
        public SensorInfo[] newArray(int size) {
            return new SensorInfo[size];
        }
    };
}
