/*
 * Pins the byte layout that FrameFactory.encode gives a Frame: a key byte that depends on the
 * CalibrationKey, followed by the sample's values. Ordinary sensor frames carry up to three
 * big-endian floats. Position carries four signed 24-bit fixed-point values with 16 fraction bits.
 * The last test checks that visible input keys never share a key byte.
 */
package com.daldenia.serialsensor.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.CalibrationKey;
import app.data.Frame;
import app.sensor.OrientationData;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class FrameFactoryTest {

    @Test
    public void encodesKeyByteAndUpToThreeFloats() {
        ByteBuffer message = ByteBuffer.wrap(FrameFactory.encode(new Frame(new float[]{1013.25f}, CalibrationKey.Pressure, 0L)));
        assertEquals(6, message.get());
        assertEquals(1013.25f, message.getFloat(), 0f);
        // After one float, 8 bytes remain and read as a long of 0, so a one-value frame is padded
        // to the same 13 bytes as a three-value frame.
        assertEquals(0, message.getLong());
        // A fourth value is left out.
        OrientationData sample = new OrientationData(new float[]{0.5f, -9.81f, 200f, 7f}, 0L, 0f);
        message = ByteBuffer.wrap(FrameFactory.encode(new Frame(sample, CalibrationKey.Accelerometer, 0L)));
        // 13 bytes are 1 key byte plus 3 floats of 4 bytes each.
        assertEquals(13, message.capacity());
        assertEquals(1, message.get());
        assertArrayEquals(new float[]{0.5f, -9.81f, 200f}, new float[]{message.getFloat(), message.getFloat(), message.getFloat()}, 0f);
    }

    @Test
    public void encodesPositionAsFourSignedQ16Values() {
        // 1.5 = 0x018000; -1.5 is its two's complement in 24 bits; 200 clamps to 0x7FFFFF.
        byte[] message = FrameFactory.encode(new Frame(new float[]{1.5f, -1.5f, 200f, -0.5f}, CalibrationKey.Position, 0L));
        // The key byte 102 is followed by four 3-byte values; -0.5 is -32768/65536, which is
        // 0xFF8000 in 24 bits.
        assertArrayEquals(new byte[]{102, 0x01, (byte) 0x80, 0x00, (byte) 0xFE, (byte) 0x80, 0x00,
                0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x80, 0x00}, message);
    }

    @Test
    public void everySensorHasAKeyByteOfItsOwn() {
        Set<Byte> keyBytes = new HashSet<>();
        for (CalibrationKey key : CalibrationKey.values()) {
            // Output and hidden keys are exempt; a frame with no values still yields its key byte
            // at index 0.
            if (key.isVisible() && !key.isOutput()) {
                // add returns false on a repeated byte, and the key's name labels the failure.
                assertTrue(key.name(), keyBytes.add(FrameFactory.encode(new Frame(new float[0], key, 0L))[0]));
            }
        }
    }
}
