/*
 * Drives a legacy android.hardware.Camera preview into a RenderScript YUV allocation and reports
 * each frame to the ImageSource listener. start must run first: it creates a worker HandlerThread,
 * reads the sensor orientation, builds the NV21 allocation and posts openCamera to that thread.
 * Each onPreviewFrame copies the bytes into the shared allocation, signals the listener, then
 * hands its single buffer back. stop releases the camera and the thread, and notifies the listener
 * only when a camera was opened.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Camera1Source extends ImageSource {
    private static final Camera.AutoFocusCallback autoFocusCallback = Camera1Source::onAutoFocus;
    private final Camera.PreviewCallback previewCallback  = this::onPreviewFrame;
    private Allocation outputAllocation;
    private Camera camera = null;
    private Camera.Parameters cameraParameters;
    Camera1Source(Listener listener) {
        super(listener);
    }

    /**
     * Picks the fixed-rate range (min equal to max) with the highest rate, or returns null when
     * none is fixed; for [15000,30000], [24000,24000], [30000,30000] it returns [30000,30000], and
     * a tie keeps the earlier entry.
     */
    private int[] findBestFpsRange(List<int[]> list) {
        int best = 0;
        int bestIndex = 0;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j)[1] > best &&
                    ((list.get(j)[0] - list.get(j)[1]) == 0)) {
                best = list.get(j)[1];
                bestIndex = j;
            }
        }
        return best > 0 ? list.get(bestIndex) : null;
    }

    /**
     * The timestamp is read first and moved back 40 ms. The frame is synced for script use before
     * the listener hears of it, and re-adding the buffer last is what lets the camera deliver the
     * next frame.
     */
    private void onPreviewFrame(byte[] data, Camera camera) {
        long timestamp = SystemClock.elapsedRealtime()-40;
        outputAllocation.copyFrom(data);
        outputAllocation.syncAll(Allocation.USAGE_SCRIPT);
        listener.onFrame(timestamp);

        camera.addCallbackBuffer(data);
    }

    private void openCamera(int cameraIndex, SurfaceTexture surface, boolean useFlash) {
        camera = Camera.open(cameraIndex);
        // The listener gets the allocation and dimensions before the preview is configured or
        // started.
        listener.onCameraOpened(outputAllocation, rotation, width, height);
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            e.printStackTrace();
            listener.showCameraFailedDialog();
        }

        camera.setPreviewCallbackWithBuffer(previewCallback);
        // NV21 takes 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 = 460800 bytes.
        byte[] buffer = new byte[width*height* ImageFormat.getBitsPerPixel(ImageFormat.NV21)/8];
        camera.addCallbackBuffer(buffer);
        cameraParameters = camera.getParameters();
        cameraParameters.setPreviewSize(width, height);
        cameraParameters.setPreviewFormat(ImageFormat.NV21);
        List<String> modes = cameraParameters.getSupportedFlashModes();
        // Torch turns on whenever useFlash is set and the camera reports torch among its modes.
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH) && useFlash) {
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        int[] selectedFpsRange = findBestFpsRange(cameraParameters.getSupportedPreviewFpsRange());
        if (selectedFpsRange != null) {
            cameraParameters.setPreviewFpsRange(selectedFpsRange[0], selectedFpsRange[1]);
        } else {
            Log.i("Camera1: ", "no suitable fps range found, use default");
        }
        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (cameraParameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // Focus areas use the camera's -1000..1000 coordinate space, so this rectangle covers
            // the lower half of the sensor image at the maximum weight of 1000.
            focusAreas.add(new Camera.Area(new Rect(-1000, 0, 1000, 1000), 1000));
            cameraParameters.setFocusAreas(focusAreas);
        }
        // A rejected parameter set or a failed preview start shows the failure dialog instead of
        // throwing on the worker thread.
        try {
            camera.setParameters(cameraParameters);
            camera.startPreview();
        }
        catch(RuntimeException e) {
            listener.showCameraFailedDialog();
        }
        try {
            camera.cancelAutoFocus();
            camera.autoFocus(autoFocusCallback);
        }
        catch(Exception e){
            // ignore
        }

    }

    private static void onAutoFocus(boolean success, Camera camera) {
    }

    /**
     * Must run before openCamera, since onCameraOpened hands outputAllocation on and every preview
     * frame is copied into it; its size matches the one given to setPreviewSize.
     */
    private void createAllocation(RenderScript rs) {
        Type.Builder yuvBuilder = new Type.Builder(rs,
                Element.createPixel(rs, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV))
                .setX(width)
                .setY(height);
        yuvBuilder.setYuvFormat(ImageFormat.NV21);
        outputAllocation = Allocation.createTyped(rs, yuvBuilder.create(),
                Allocation.USAGE_SCRIPT);
    }

    /**
     * A second call finds both camera and handlerThread null and does nothing.
     */
    @Override
    public void stop() {
        // Pending posts are removed before the thread quits.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
            handlerThread = null;
            listener.onCameraClosed();
        } else if (handlerThread != null) {
            // Stopped before openCamera ran: the open is dropped and the thread ends.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
            handlerThread = null;
        }
    }

    @Override
    public void start(RenderScript rs, SurfaceTexture surface, int cameraIndex, boolean useFlash) {
        handlerThread = new HandlerThread("ImageAcquisition");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        setRotation(info.orientation);
        createAllocation(rs);
        // Camera.open runs on the worker thread, so the blocking open stays off the caller's
        // thread.
        handler.post(() -> openCamera(cameraIndex, surface, useFlash));
    }
}
