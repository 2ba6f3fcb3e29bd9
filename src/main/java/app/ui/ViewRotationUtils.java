package app.ui;

import app.camera.FrameInfo;

import app.camera2.CameraUtils;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Build;
import android.view.TextureView;

import java.util.Objects;

/**
 * This class is related to rotation.
 */
public abstract class ViewRotationUtils {

    /**
     * Get the Right Rotation FOR Display
     */
    public static int getCorrectedRotation(Activity activity, float orientation) {
        // Display rotation is 0..3 in quarter turns. Activity.getDisplay exists from API 30; older
        // versions read the default display.
        int rotation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                Objects.requireNonNull(activity.getDisplay()).getRotation() :
                activity.getWindowManager().getDefaultDisplay().getRotation();
        // The cast truncates toward zero. E.g. orientation 45 on rotation 3 gives 45 - 270 = -225,
        // which is corrected below to 135.
        int rotate = (int) orientation - (rotation * 90);
        // Only one correction is made, so the result stays in 0..359 only when orientation is in
        // 0..359.
        if (rotate < 0) {
            // Force angle to be positive number.
            rotate = 360 + rotate;
        }

        return rotate;
    }

    /**
     * Returns the camera's orientation relative to the current display rotation.
     */
    public static int getCameraOrientation(Activity activity, int cameraId) {
        int rotation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                Objects.requireNonNull(activity.getDisplay()).getRotation() :
                activity.getWindowManager().getDefaultDisplay().getRotation();
        // E.g. sensor 90 on rotation 1 gives 0; sensor 0 on rotation 3 gives -270, corrected to
        // 90.
        int degrees = rotation * 90;
        int orientation =
                CameraUtils.getCameraOrientation(activity.getApplicationContext(), cameraId)
                        - degrees;
        // Force angle to be positive number.
        if (orientation < 0) {
            orientation = 360 + orientation;
        }

        return orientation;
    }

    /**
     * Function is called to get the scale factor based on screen.
     */
    public static float[] getScaleFactors(
            final TextureView textureView, final FrameInfo previewSize, int sensorOrientation) {
        // Both are 0 before the view is laid out, which makes both scales 0.
        final int viewWidth = textureView.getWidth();
        final int viewHeight = textureView.getHeight();

        // Calculate the scales; the preview dimensions are swapped when the sensor is rotated by 90 or 270 degrees.
        float widthScale = 1, heightScale = 1;
        // Preview sides are swapped for a sideways sensor. E.g. view 1080x1920 with preview
        // 1920x1080 gives scales 1 and 1. A zero preview side gives an infinite scale, not an
        // exception.
        if (sensorOrientation == 90 || sensorOrientation == 270) {
            widthScale = (float) (viewWidth) / (previewSize.height);
            heightScale = (float) (viewHeight) / previewSize.width;
        } else {
            widthScale = (float) (viewWidth) / previewSize.width;
            heightScale = (float) (viewHeight) / previewSize.height;
        }

        return new float[] {widthScale, heightScale};
    }

    /**
     * Configure the transform matrix for the camera preview.
     */
    public static Matrix getTransformMatrix(
            final TextureView textureView, int sensorOrientation, final FrameInfo previewSize) {
        final Matrix matrix = new Matrix();

        // Must use the same angle test as getScaleFactors, so rotation and scale agree.
        if (sensorOrientation == 90 || sensorOrientation == 270) {
            // Rotate around the center of the preview and shift it back into place.
            matrix.setRotate(-90, previewSize.width / 2.0f, previewSize.height / 2.0f);
            // After the -90 turn about the centre, the box spans 0..height across and 0..width
            // down, which is the layout getScaleFactors divides by.
            matrix.postTranslate((previewSize.height - previewSize.width) / 2.0f,
                    -(previewSize.height - previewSize.width) / 2.0f);
        } else {
            // Otherwise, keep the same orientation for the matrix.
            matrix.setScale(1, 1);
        }

        // Finally scale the entire viewport to match the original size.
        float[] scaleFactors = getScaleFactors(textureView, previewSize, sensorOrientation);
        // Post-multiplied, so the scaling acts on the already rotated preview.
        matrix.postScale(scaleFactors[0], scaleFactors[1]);

        return matrix;
    }
}
