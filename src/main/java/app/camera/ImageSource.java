/*
 * Base for camera frame sources. It holds the frame size, 320 by 240 by default, the sensor
 * rotation, and the acquisition thread and handler that a subclass sets up in start, plus the
 * listener that gets open, frame, error and close callbacks.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public abstract class ImageSource {
    int width = 320;
    int height = 240;
    int rotation;
    HandlerThread handlerThread;
    final Listener listener;
    Handler handler;

    ImageSource(Listener l) {
        this.listener = l;
    }

    /**
     * Swaps width and height for rotation 0 or 180 and leaves them for 90 or 270. Example: 320x240
     * at 0 becomes 240x320, and each further call swaps again.
     */
    void setRotation(Integer rotation) {
        this.rotation = rotation;
        if (rotation == 0 || rotation == 180) {
            int w = this.width;
            this.width = this.height;
            this.height = w;
        }
    }

    public abstract void stop();

    public abstract void start(RenderScript rs, SurfaceTexture surfaceTexture, int cameraId, boolean useFlash);

    public interface Listener {
        void onCameraClosed();

        void showCameraFailedDialog();

        void onCameraError();

        void onCameraOpened(Allocation allocation, int rotation, int width, int height);

        void onFrame(long timestamp);
    }
}
