/*
 * Streams camera frames through RenderScript. The camera writes YUV 4:2:0 buffers into an input
 * allocation; a processor thread reports each frame's time to the listener, then converts the
 * frame to RGBA and sends it to the texture passed to start. start creates an acquisition thread
 * and runs openCamera on it. openCamera reads flash, frame rate and sensor orientation, allocates
 * the buffers and opens the device. onOpened hands the input allocation to the listener and builds
 * a session with one output, and onConfigured starts a repeating preview request. stop turns the
 * torch off, then closes session, processor and device 300 ms later, and the session's onClosed
 * ends the acquisition thread and informs the listener.
 */
package app.camera;

import app.camera2.CameraUtils;
import app.camera2.SelectionHelper;
import app.concurrent.LooperExecutor;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Range;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Objects;

public class Camera2Source extends ImageSource {

    /**
     * Drains the YUV input allocation on its own looper thread. The constructor registers this
     * object as the allocation's buffer listener and makes the allocation the input of the
     * YUV-to-RGB intrinsic, so yuvToRgb must already exist when it runs, as allocateBuffers
     * ensures.
     */
    class FrameProcessor implements Runnable, Allocation.OnBufferAvailableListener {
        private final Allocation allocation;
        private final Handler handler;
        /**
         * Buffers signalled but not yet received. It is read and written only under this object's
         * lock, by onBufferAvailable and run.
         */
        private int pendingCount = 0;
        private boolean stopped = false;
        /**
         * Fallback frame time in elapsedRealtime milliseconds, used when the allocation carries no
         * timestamp of its own.
         */
        private long lastTimestamp;

        FrameProcessor(Allocation allocation, Handler handler) {
            this.allocation = allocation;
            this.allocation.setOnBufferAvailableListener(this);
            this.handler = handler;
            Camera2Source.this.yuvToRgb.setInput(allocation);
        }

        /**
         * Boxed so it can serve as the supplier result for requireNonNullElseGet in run.
         */
        private Long getLastTimestamp() {
            return this.lastTimestamp;
        }

        /**
         * After this, run returns at once and the looper no longer runs, so a processor is used
         * for one open only; allocateBuffers builds a new one each time.
         */
        void cancel() {
            this.stopped = true;
            this.handler.removeCallbacks(this);
            // The processor thread started with this processor ends with it.
            this.handler.getLooper().quit();
        }

        Allocation getAllocation() {
            return this.allocation;
        }

        @Override
        public void onBufferAvailable(Allocation allocation) {
            synchronized (this) {
                // Records the signal time, shifted back by 40 ms, as the fallback timestamp.
                this.lastTimestamp = SystemClock.elapsedRealtime() - 40;
                ++this.pendingCount;
                // Each signal posts a run, but the first run to execute handles every buffer
                // counted so far and removes the other queued posts.
                this.handler.post(this);
            }
        }

        @Override
        public void run() {
            if (this.stopped) {
                return;
            }

            int pending;

            // Count and reset happen under the lock, so a buffer signalled while this run is
            // working adds to a fresh count and posts a new run. Example: three signals before the
            // run gives pending 3, and the already-queued posts for them are dropped.
            synchronized (this) {
                pending = this.pendingCount;
                this.pendingCount = 0;
                this.handler.removeCallbacks(this);
            }

            // Each ioReceive latches the next queued buffer, so after receiving all pending ones
            // the allocation holds the newest frame and older ones are skipped.
            for (int i = 0; i < pending; i++) {
                this.allocation.ioReceive();
            }

            // The buffer timestamp is in nanoseconds and is turned into milliseconds, e.g.
            // 5,000,000,000 ns becomes 5000. A zero or negative value gives null, and the fallback
            // lastTimestamp is used instead.
            Long timestamp = this.allocation.getTimeStamp() > 0 ? ((long) (this.allocation.getTimeStamp() / 1e6)) : null;
            this.allocation.syncAll(Allocation.USAGE_SCRIPT);

            try {
                // Only an Error thrown by onFrame is caught: the failure is flagged in the
                // SelectionHelper store and the listener gets onCameraError. The RGBA conversion
                // below still runs afterwards.
                Camera2Source.this.listener.onFrame(Objects.requireNonNullElseGet(timestamp, () -> Camera2Source.FrameProcessor.this.getLastTimestamp()));
            } catch (Error error) {
                SelectionHelper.getStore().setProcessingFailed(true);
                Camera2Source.this.listener.onCameraError();
            }

            // Converts the latched YUV frame into the RGBA allocation and pushes it to the preview
            // texture's surface.
            yuvToRgb.forEach(outputAllocation);
            outputAllocation.syncAll(Allocation.USAGE_SCRIPT);
            outputAllocation.ioSend();
        }
    }

    /**
     * Device callbacks arrive on the acquisition handler, because openCamera passes this.handler.
     */
    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        // Builds a session whose only output is the YUV allocation's surface. Both API branches
        // deliver sessionCallback on the acquisition thread, and both handle failure the same way.
        private void createSession(CameraDevice camera) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SessionConfiguration sessionConfiguration = new SessionConfiguration(
                        SessionConfiguration.SESSION_REGULAR,
                        Collections.singletonList(
                                new OutputConfiguration(surface)
                        ),
                        new LooperExecutor(handler.getLooper()), // ensures callbacks get called on handlerThread
                        sessionCallback);

                try {
                    camera.createCaptureSession(sessionConfiguration);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    camera.close();
                    // No session was made, so no onClosed ends the threads.
                    processor.cancel();
                    handlerThread.quit();
                    listener.showCameraFailedDialog();
                }
            } else {
                try {
                    camera.createCaptureSession(Collections.singletonList(surface), sessionCallback, handler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    camera.close();
                    // No session was made, so no onClosed ends the threads.
                    processor.cancel();
                    handlerThread.quit();
                    listener.showCameraFailedDialog();
                }
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closing the device closes its session too, whose onClosed quits the acquisition
            // thread. With no session yet, no onClosed comes, so the threads end here.
            camera.close();
            // Cleared so closeCamera does not close the device a second time.
            cameraDevice = null;
            if (captureSession == null) {
                processor.cancel();
                handlerThread.quit();
            }
        }

        // Handled like a disconnect; the error code is not examined.
        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            if (captureSession == null) {
                processor.cancel();
                handlerThread.quit();
            }
        }

        @Override
        public void onOpened(CameraDevice camera) {
            // Stored before the session is built, because onConfigured uses it to create the
            // capture request.
            Camera2Source.this.cameraDevice = camera;
            // Passes the sizes after setRotation may have swapped them.
            Camera2Source.this.listener.onCameraOpened(
                    Camera2Source.this.processor.getAllocation(),
                    Camera2Source.this.rotation, Camera2Source.this.width, Camera2Source.this.height);

            createSession(camera);
        }
    };
    /**
     * Kept after onConfigured so stop can resend the request with the torch off.
     */
    private CaptureRequest.Builder requestBuilder = null;
    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onClosed(CameraCaptureSession session) {
            super.onClosed(session);
            // Pending work is dropped before the acquisition thread quits. start creates a fresh
            // thread for the next start.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
            handlerThread = null;
            // The next start begins with no session, as stop() and the device callbacks expect.
            captureSession = null;
            listener.onCameraClosed();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            // captureSession stays null here, so a later stop() returns at once.
            listener.showCameraFailedDialog();
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            try {
                // Uses the preview template with auto control and AE on. Torch mode is set only
                // when flashAvailable, and a target frame range only when selectFpsRange found
                // one.
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

                if (flashAvailable) {
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                }

                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                if (fpsRange != null) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
                }
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                requestBuilder.addTarget(surface);
                // Repeats on the acquisition handler. captureCallback takes no action on start or
                // completion.
                session.setRepeatingRequest(requestBuilder.build(), captureCallback, handler);
                // stop() does nothing while this is null.
                captureSession = session;
            } catch (CameraAccessException e) {
                e.printStackTrace();
                // Kept all the same, so stop() closes the session and the camera.
                captureSession = session;
                listener.showCameraFailedDialog();
            }
        }
    };
    private CameraCaptureSession captureSession;
    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        }
    };
    /**
     * Null until onOpened, and again after a disconnect or error.
     */
    private CameraDevice cameraDevice;
    private final CameraManager cameraManager;
    /**
     * Read only in start, to look up the camera id.
     */
    private final WeakReference<Context> contextRef;
    private Allocation outputAllocation;
    private FrameProcessor processor;
    private ScriptIntrinsicYuvToRGB yuvToRgb;
    private RenderScript renderScript;
    /**
     * Input surface of the YUV allocation, the one output target of the capture session.
     */
    private Surface surface;
    /**
     * Null when no fixed range exists; then no AE target range is requested.
     */
    private Range<Integer> fpsRange;
    /**
     * True only when flash was requested and the camera reports a flash unit.
     */
    private boolean flashAvailable;

    Camera2Source(Context context, Listener listener) {
        super(listener);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        contextRef = new WeakReference<>(context);
    }

    /**
     * Picks the fixed range (lower equals upper) with the highest upper bound; strict comparison
     * keeps the first on ties. Example: [15,30], [30,30], [24,24] gives [30,30]; only [15,30]
     * leaves bestScore 0 and returns null.
     */
    private Range<Integer> selectFpsRange(Range<Integer>[] frameRateChoices) {
        int bestScore = 0;
        int index = 0;
        for (int i = 0; i < frameRateChoices.length; i++) {
            if (frameRateChoices[i].getUpper() > bestScore && frameRateChoices[i].getUpper() - frameRateChoices[i].getLower() == 0) {
                bestScore = frameRateChoices[i].getUpper();
                index = i;
            }
        }

        return bestScore > 0 ? frameRateChoices[index] : null;
    }

    /**
     * Needs captureSession set, which stop checks before scheduling this.
     */
    private void closeCamera() {
        // Closing the session triggers onClosed, which quits the acquisition thread. The device
        // is closed too, unless it was lost and closed already.
        this.captureSession.close();
        this.processor.cancel();
        if (this.cameraDevice != null) {
            this.cameraDevice.close();
        }
    }

    /**
     * Runs on the acquisition thread. The frame rate ranges must be reported, since requireNonNull
     * throws if they are absent.
     */
    private void openCamera(String cameraId, boolean useFlash, SurfaceTexture outputTexture) {
        try {
            CameraCharacteristics characteristics = this.cameraManager.getCameraCharacteristics(cameraId);
            Boolean flashAvailability = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

            if (flashAvailability != null) {
                // A null flash characteristic is treated as no flash.
                this.flashAvailable = useFlash && flashAvailability;
            } else {
                this.flashAvailable = false;
            }

            Range<Integer>[] frameRateRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            this.fpsRange = selectFpsRange(Objects.requireNonNull(frameRateRanges));

            // setRotation runs before allocateBuffers, so the allocations get the possibly swapped
            // width and height.
            setRotation(characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));

            // Buffers must exist before the device opens, because onOpened reads the processor's
            // allocation and createSession uses surface.
            allocateBuffers(outputTexture);

            this.cameraManager.openCamera(cameraId, deviceCallback, this.handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // No device callback comes, so the threads end here.
            if (this.processor != null) {
                this.processor.cancel();
            }
            this.handlerThread.quit();
        }
    }

    /**
     * Both allocations are width by height. The YUV one is an IO input that gives the camera a
     * Surface; the RGBA one is an IO output bound to the preview texture.
     */
    private void allocateBuffers(SurfaceTexture outputTexture) {
        Type.Builder yuvBuilder = new Type.Builder(this.renderScript, Element.YUV(this.renderScript))
                .setX(width).setY(height);
        yuvBuilder.setYuvFormat(ImageFormat.YUV_420_888);
        Allocation yuvAllocation = Allocation.createTyped(this.renderScript, yuvBuilder.create(),
                Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);

        Type.Builder outputBuilder = new Type.Builder(this.renderScript, Element.RGBA_8888(this.renderScript))
                .setX(width).setY(height);
        this.outputAllocation = Allocation.createTyped(this.renderScript, outputBuilder.create(),
                Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT);
        this.outputAllocation.setSurface(new Surface(outputTexture));

        this.yuvToRgb = ScriptIntrinsicYuvToRGB.create(this.renderScript, Element.RGBA_8888(this.renderScript));

        // A new processor thread per open; FrameProcessor.cancel quits it.
        HandlerThread processorThread = new HandlerThread("ImageProcessor");
        processorThread.start();
        this.processor = new FrameProcessor(yuvAllocation, new Handler(processorThread.getLooper()));
        this.surface = yuvAllocation.getSurface();
    }

    @Override
    public void stop() {
        // No configured session means nothing to close.
        if (this.captureSession == null) {
            return;
        }

        // With the torch on, the repeating request is resent with flash off first; a failure here
        // is ignored and closing still goes ahead.
        if (this.flashAvailable && this.requestBuilder != null) {
            this.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
            this.requestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
            try {
                this.captureSession.setRepeatingRequest(this.requestBuilder.build(), null, null);
            } catch (CameraAccessException e) {
            }
        }
        // Closing runs 300 ms later on the acquisition handler, after the torch-off request was
        // issued.
        this.handler.postDelayed(() -> closeCamera(), 300);
    }

    @Override
    public void start(RenderScript script, SurfaceTexture surfaceTexture, int cameraId, boolean useFlash) {
        this.renderScript = script;
        // A new acquisition thread is started on every call; it is quit again when no camera id
        // is found.
        this.handlerThread = new HandlerThread("ImageAcquisition");
        this.handlerThread.start();
        String currentId = CameraUtils.getCameraId(this.contextRef.get(), cameraId);
        if (!currentId.isEmpty()) {
            // handler is replaced only on success, and openCamera then runs on the new thread.
            this.handler = new Handler(this.handlerThread.getLooper());
            this.handler.post(() -> openCamera(currentId, useFlash, surfaceTexture));
        } else {
            this.handlerThread.quit();
            this.listener.showCameraFailedDialog();
        }
    }
}
