package app.data;

import static org.junit.Assert.assertArrayEquals;

import app.config.CalibrationKey;
import app.sensor.OrientationData;
import org.junit.Test;

public class FrameTest {

    @Test
    public void csvRowHoldsTheKeysValueCountThenTheTimestamp() {
        Frame accel = new Frame(new OrientationData(new float[]{0.5f, -1f, 9.81f, 7f}, 5L, 0.02f),
                CalibrationKey.Accelerometer, 123L);
        assertArrayEquals(new String[]{"0.5", "-1.0", "9.81", "123"}, accel.getValues());
        Frame speed = new Frame(new float[]{2.25f}, CalibrationKey.Speed, 9L);
        assertArrayEquals(new String[]{"2.25", "9"}, speed.getValues());
    }
}
