/*
 * Writes settings through SensorPreferences setters, as the app's screens do, and reads each back
 * through a SensorConfig built on the same preferences and key. Each block covers one screen's
 * settings. The setters and getters pair by position, not by name: limit reads back as sampling
 * rate, flash as checked, index as camera index and value as camera id. `config` is built before
 * the calibration writes and read after each of them, so its reference point reflects the
 * preferences at read time, not at construction or at an earlier read.
 */
package app.sensor2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.CalibrationKey;
import app.config.SensorConfig;

@RunWith(RobolectricTestRunner.class)
public class SensorPreferencesTest {

    @Test
    public void whatTheScreensWriteReadsBackThroughSensorConfig() {
        SensorPreferences prefs = new SensorPreferences(RuntimeEnvironment.getApplication());
        String usb = CalibrationKey.Usb.getKey();
        String network = CalibrationKey.Network.getKey();
        String position = CalibrationKey.Position.getKey();
        String calibrator = CalibrationKey.Camera_Calibrator_Internal.getKey();

        // Connection panel and the enable switch.
        prefs.setBaudRate(usb, 9600);
        prefs.setPort(network, 5005);
        prefs.setIpAddress(network, "10.0.2.2");
        prefs.setAutoStart(network, true);
        assertEquals(9600, (int) new SensorConfig(prefs, usb).getBaudRate());
        assertEquals(5005, (int) new SensorConfig(prefs, network).getPort());
        assertEquals("10.0.2.2", new SensorConfig(prefs, network).getHost());
        // Auto-start set on the network key reads back as selected; the USB key, never given it,
        // reads back false.
        assertTrue(new SensorConfig(prefs, network).isSelected());
        assertFalse(new SensorConfig(prefs, usb).isSelected());

        // Sensor details screen.
        prefs.setLimit(position, 20000);
        prefs.setFlashEnabled(position, true);
        prefs.setIndex(position, 2);
        prefs.setBytes(position, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, -56});
        SensorConfig config = new SensorConfig(prefs, position);
        assertEquals(20000, (int) config.getSamplingRate());
        assertTrue(config.getChecked());
        assertEquals(2, (int) config.getCameraIndex());
        // The last byte is negative, so this checks that a signed byte survives the round trip.
        assertEquals(-56, config.getValueBytes()[11]);

        // The camera chosen for calibration, and the camera2 failure flag.
        prefs.setValue(calibrator, 0);
        assertEquals(0, (int) new SensorConfig(prefs, calibrator).getCameraId());
        prefs.setProcessingFailed(true);
        assertTrue(prefs.isCalibrationEnabled());

        // The chosen camera's slot of the camera calibrations.
        float[] slots = new float[40];
        slots[16] = 700f;
        prefs.setFiveVectors(position, slots);
        assertArrayEquals(new float[]{700f, 0, 0, 0, 0, 0, 0, 0}, config.getReferencePoint(), 0f);
        // A shorter vector fills the chosen slot and is padded with zeros.
        prefs.setFiveVectorSlot(position, new float[]{1f, 2f});
        assertArrayEquals(new float[]{1f, 2f, 0, 0, 0, 0, 0, 0}, config.getReferencePoint(), 0f);
    }
}
