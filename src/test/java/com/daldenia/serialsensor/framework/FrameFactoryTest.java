package com.daldenia.serialsensor.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.config.CalibrationKey;
import app.data.Frame;
import app.sensor.OrientationData;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class FrameFactoryTest {

    @Test
    public void encodesKeyByteAndFourSignedQ16Values() {
        // 1.5 = 0x018000; -1.5 is its two's complement in 24 bits; 200 clamps to 0x7FFFFF; the
        // fourth value is missing.
        OrientationData sample = new OrientationData(new float[]{1.5f, -1.5f, 200f}, 0L, 0f);
        byte[] message = FrameFactory.encode(new Frame(sample, CalibrationKey.Gyroscope, 0L));
        assertArrayEquals(new byte[]{4, 0x01, (byte) 0x80, 0x00, (byte) 0xFE, (byte) 0x80, 0x00,
                0x7F, (byte) 0xFF, (byte) 0xFF, 0, 0, 0}, message);
        // A fifth value is left out.
        message = FrameFactory.encode(new Frame(new float[]{0f, 0f, 0f, -0.5f, 9f}, CalibrationKey.Light, 0L));
        assertArrayEquals(new byte[]{5, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0x80, 0x00}, message);
    }

    @Test
    public void everySensorHasAKeyByteOfItsOwn() {
        Set<Byte> keyBytes = new HashSet<>();
        for (CalibrationKey key : CalibrationKey.values()) {
            if (key.isVisible() && !key.isOutput()) {
                assertTrue(key.name(), keyBytes.add(FrameFactory.encode(new Frame(new float[0], key, 0L))[0]));
            }
        }
    }
}
