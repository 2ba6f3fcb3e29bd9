/*
 * Tests the camera sources against Robolectric's camera shadows. It checks that a camera1 source
 * leaves the torch off, that a camera2 source closes its device and ends its acquisition and
 * processing threads on stop or on disconnect, and that describing a camera releases it when its
 * parameters fail. The shared listener records each callback as a word in `calls`, in call order,
 * so a test can compare the whole sequence. `whenOpened` lets a test act inside the opened
 * callback. startCamera2 leaves a camera2 source open and configured with "opened" already
 * recorded, and private fields are read by reflection to reach the device, its callback and the
 * processor's handler.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.Range;
import android.view.Surface;

import app.camera2.CameraUtils;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera sources on Robolectric's cameras. The YUV allocation's input surface, which only a
 * device's RenderScript gives, is a plain surface here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSourceTest.ShadowInputAllocation.class)
public class CameraSourceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so callbacks made on the sources' threads can add while the test thread reads
     * and compares the list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Does nothing by default; a test swaps it in before start. It runs on whichever thread calls
     * onCameraOpened, so Looper.myLooper() inside it is that thread's looper.
     */
    private Runnable whenOpened = () -> { };
    private final ImageSource.Listener listener = new ImageSource.Listener() {
        @Override
        public void onCameraClosed() {
            calls.add("stopped");
        }

        @Override
        public void showCameraFailedDialog() {
            calls.add("failed");
        }

        @Override
        public void onCameraError() {
            calls.add("error");
        }

        @Override
        public void onCameraOpened(Allocation allocation, int rotation, int width, int height) {
            calls.add("opened");
            whenOpened.run();
        }

        // Frames are not recorded, so they never disturb the checked callback sequence.
        @Override
        public void onFrame(long timestamp) {
        }
    };

    @Implements(Allocation.class)
    public static class ShadowInputAllocation {
        @Implementation
        protected Surface getSurface() {
            return new Surface(new SurfaceTexture(0));
        }
    }

    /**
     * A back camera at the full hardware level without flash, started and configured.
     */
    private Camera2Source startCamera2() {
        // The camera permission is granted before the source opens anything.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        // A single frame-rate range, fixed at 30 to 30, is all the source can choose from.
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(30, 30)});
        // Camera "0" is the only camera the shadow manager knows, so it is the one the source
        // opens.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        Camera2Source source = new Camera2Source(app, listener);
        source.start(RenderScript.create(app), new SurfaceTexture(0), 0, false);
        // Opening, then the session's configuration.
        shadowOf(source.handlerThread.getLooper()).idle();
        shadowOf(source.handlerThread.getLooper()).idle();
        // Exactly one callback by now; tests that call this therefore expect "opened" first in
        // `calls`.
        assertEquals(List.of("opened"), calls);
        return source;
    }

    @Test
    public void camera1LeavesTheTorchOffWhereTheCameraHasNone() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        // The supported flash modes are off and auto only, with no torch mode, while the source is
        // started with true as its last argument.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO);
        Camera1Source source = new Camera1Source(listener);
        source.start(RenderScript.create(app), new SurfaceTexture(0), 0, true);
        // Runs the source's queued work so the camera is configured before the flash mode is read.
        shadowOf(source.handlerThread.getLooper()).idle();
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        source.stop();
    }

    @Test
    public void camera2StopClosesTheCameraAndEndsItsThreads() throws Exception {
        Camera2Source source = startCamera2();
        CameraDevice device = ReflectionHelpers.getField(source, "cameraDevice");
        Looper acquisition = source.handlerThread.getLooper();
        Handler processing = ReflectionHelpers.getField(ReflectionHelpers.getField(source, "processor"), "handler");
        // The shadow clock is moved 300 ms after stop so delayed posts on the acquisition looper
        // come due; each join waits at most 5 s and does not fail by itself, so the isAlive check
        // below does that.
        source.stop();
        shadowOf(acquisition).idleFor(Duration.ofMillis(300));
        acquisition.getThread().join(5000);
        processing.getLooper().getThread().join(5000);
        assertEquals(List.of("opened", "stopped"), calls);
        assertFalse(processing.getLooper().getThread().isAlive());
        // A closed CameraDevice throws IllegalStateException on createCaptureRequest, which is how
        // the test sees that the camera was closed.
        assertThrows(IllegalStateException.class, () -> device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }

    @Test
    public void camera2ClosesTheCameraItLoses() {
        Camera2Source source = startCamera2();
        CameraDevice device = ReflectionHelpers.getField(source, "cameraDevice");
        // The disconnect reaches the source's device callback only once its acquisition looper
        // runs, hence the idle.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
        shadowOf(source.handlerThread.getLooper()).idle();
        assertThrows(IllegalStateException.class, () -> device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }

    @Test
    public void camera2LostBeforeItsSessionIsConfiguredEndsItsThreads() throws Exception {
        Camera2Source source = startCamera2();
        Looper first = source.handlerThread.getLooper();
        source.stop();
        shadowOf(first).idleFor(Duration.ofMillis(300));
        // The first session is fully ended before the second start, so the second session's
        // threads are the only ones left.
        first.getThread().join(5000);
        // The loss reaches the acquisition thread before the new session's configuration.
        whenOpened = () -> {
            CameraDevice.StateCallback deviceCallback = ReflectionHelpers.getField(source, "deviceCallback");
            CameraDevice device = ReflectionHelpers.getField(source, "cameraDevice");
            // Posting from inside the opened callback queues the loss on that thread ahead of the
            // configuration step.
            new Handler(Looper.myLooper()).post(() -> deviceCallback.onDisconnected(device));
        };
        source.start(RenderScript.create(app), new SurfaceTexture(0), 0, false);
        // start makes a new handler thread, so it is read after start to join the second session's
        // thread, not the first's.
        Thread acquisition = source.handlerThread;
        acquisition.join(5000);
        Handler processing = ReflectionHelpers.getField(ReflectionHelpers.getField(source, "processor"), "handler");
        processing.getLooper().getThread().join(5000);
        // The loss alone, with no stop, must end both threads; only one "stopped" is expected, the
        // one from the first stop.
        assertEquals(List.of("opened", "stopped", "opened"), calls);
        assertFalse(acquisition.isAlive());
        assertFalse(processing.getLooper().getThread().isAlive());
    }

    @Test
    public void describingACameraReleasesItWhenItsParametersFail() {
        // No camera info is added here; removing the picture sizes makes describeCamera throw
        // NullPointerException, and the camera must still end up released.
        Camera camera = Camera.open(0);
        camera.getParameters().remove("picture-size-values");
        assertThrows(NullPointerException.class, () -> CameraUtils.describeCamera(camera));
        assertTrue(shadowOf(camera).isReleased());
    }
}
