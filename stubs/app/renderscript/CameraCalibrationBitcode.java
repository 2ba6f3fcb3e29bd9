package app.renderscript;

/**
 * Stand-in for the compiled "cameracalibration" kernel, which the first commit lacks: no kernel source and no
 * RenderScript compiler are here to rebuild it. The bitcode is empty, so a ScriptC made from it
 * doesn't load on a device, and Robolectric runs no ScriptC at all.
 */
public class CameraCalibrationBitcode {
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
