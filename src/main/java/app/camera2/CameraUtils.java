/*
 * Lists back-facing cameras as labels and converts between camera indexes and positions in that
 * label list. useCamera2 throws CameraPermissionException when the camera permission is missing;
 * most helpers catch it and fall back to a message label, an empty id, orientation 90 or -1, while
 * findCameraIndexByName passes it on. Cameras and list positions are matched by comparing the
 * label strings built by describeCharacteristics or describeCamera, so cameras with identical
 * labels resolve to the first of them.
 */
package app.camera2;

import com.daldenia.serialsensor.R;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Each helper picks the camera2 path or the legacy Camera path according to useCamera2.
 */
public abstract class CameraUtils {
    /**
     * Labels read "<megapixels>MP @ <fps>FPS". Both branches keep back-facing cameras.
     */
    public static String[] getBackCameraNames(Context context) {
        // Stays empty, giving a zero-length array, when permission is granted but no back-facing
        // camera exists.
        ArrayList<String> names = new ArrayList<>();
        try {
            if (useCamera2(context)) {
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                Objects.requireNonNull(cameraManager);
                // Only back-facing ids get a label, so a label's position in the result can differ
                // from its camera's position in getCameraIdList when a front camera comes first.
                for (String cameraId : cameraManager.getCameraIdList()) {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                    if (Objects.equals(cameraCharacteristics.get(CameraCharacteristics.LENS_FACING), CameraCharacteristics.LENS_FACING_BACK)) {
                        names.add(describeCharacteristics(cameraCharacteristics));
                    }
                }
            } else {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        // Camera.open reserves the camera, and describeCamera releases it in its
                        // finally block before the next one is opened.
                        names.add(describeCamera(Camera.open(i)));
                    }
                }
            }
        } catch (CameraAccessException | CameraPermissionException e) {
            names.clear();
            names.add(context.getString(R.string.no_permissions_camera));
        } catch (RuntimeException e) {
            names.clear();
            names.add(context.getString(R.string.camera_opening_failed));
        }
        return names.toArray(new String[0]);
    }

    /**
     * cameraIndex counts every camera id, front-facing ones included. The empty string comes back
     * on the legacy path or when permission or access fails; an index past the end of the list
     * raises an exception that this method does not catch.
     */
    public static String getCameraId(Context context, int cameraIndex) {
        try {
            if (useCamera2(context)) {
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                Objects.requireNonNull(cameraManager);
                return cameraManager.getCameraIdList()[cameraIndex];
            }
        } catch (CameraAccessException | CameraPermissionException e) {
        }
        return "";
    }

    public static int getCameraOrientation(Context context, int cameraIndex) {
        // 90 applies when the camera service is null, on permission or access failure, or when the
        // characteristic is absent.
        Integer defaultOrientation = 90;
        Integer orientation;
        try {
            if (useCamera2(context)) {
                String cameraId = getCameraId(context, cameraIndex);
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                // get can return null here; the orDefault call below turns that into the default.
                orientation = cameraManager != null ? cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_ORIENTATION) : defaultOrientation;
            } else {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraIndex, cameraInfo);
                orientation = cameraInfo.orientation;
            }
        } catch (CameraAccessException | CameraPermissionException e) {
            orientation = defaultOrientation;
        }
        return (Integer) DefaultValues.orDefault(orientation, defaultOrientation);
    }

    public static String describeCamera(Camera camera) {
        int maxFps = 0;
        try {
            // Legacy preview rates are scaled by 1000, so a top range of 30000 is printed as
            // 30FPS.
            for (int[] range : camera.getParameters().getSupportedPreviewFpsRange()) {
                if (range[1] > maxFps) {
                    maxFps = range[1];
                }
            }
            List<Camera.Size> supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
            // Throws if the size list is empty; the camera is released all the same.
            Camera.Size largest = supportedPictureSizes.get(0);
            for (Camera.Size size : supportedPictureSizes) {
                // The largest area wins; when areas are equal, the earlier size stays.
                if (size.height * size.width > largest.width * largest.height) {
                    largest = size;
                }
            }
            // Rounded to one decimal: 4032×3024 = 12192768 pixels, ×10/1e6 = 121.93, which rounds
            // to 122, and /10 gives 12.2MP.
            float megapixels = Math.round(((float) largest.height) * largest.width * 10.0f / 1000000.0f) / 10.0f;
            return megapixels + "MP @ " + Math.round(((float) maxFps) / 1000.0f) + "FPS";
        } finally {
            camera.release();
        }
    }

    public static String describeCharacteristics(CameraCharacteristics cameraCharacteristics) {
        int maxFps = 0;
        // Takes the highest upper bound across all auto-exposure target ranges; a missing key
        // throws NullPointerException.
        for (Range<Integer> range : Objects.requireNonNull(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES))) {
            if (range.getUpper() > maxFps) {
                maxFps = range.getUpper();
            }
        }
        // The megapixel figure comes from the full sensor pixel array, not from an output size.
        Size size = Objects.requireNonNull(cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE));
        float megapixels = Math.round(((float) size.getHeight()) * size.getWidth() * 10.0f / 1000000.0f) / 10.0f;
        // Values above 1000 are treated as scaled by 1000, so 30000 prints 30FPS, while a plain 30
        // also prints 30FPS.
        if (maxFps > 1000) {
            return megapixels + "MP @ " + Math.round(((float) maxFps) / 1000.0f) + "FPS";
        }
        return megapixels + "MP @ " + maxFps + "FPS";
    }

    /**
     * Gives the position of camera cameraIndex's label in getBackCameraNames, or -1. With
     * duplicate labels the first match wins.
     */
    public static int findCameraNameIndex(Context context, int cameraIndex) {
        // Goes camera index → label → position among the back-camera labels, so a front camera
        // yields -1 unless its label equals a back camera's label.
        try {
            String cameraName;
            if (useCamera2(context)) {
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                Objects.requireNonNull(cameraManager);
                cameraName = describeCharacteristics(cameraManager.getCameraCharacteristics(getCameraId(context, cameraIndex)));
            } else {
                // On the legacy path the camera is opened and released here, and then
                // getBackCameraNames opens each back camera again.
                cameraName = describeCamera(Camera.open(cameraIndex));
            }
            String[] backCameraNames = getBackCameraNames(context);
            for (int index = 0; index < backCameraNames.length; index++) {
                if (backCameraNames[index].equals(cameraName)) {
                    return index;
                }
            }
            return -1;
        } catch (CameraPermissionException | CameraAccessException | RuntimeException unused) {
            return -1;
        }
    }

    /**
     * nameIndex indexes the label list outside the try, so an out-of-range nameIndex throws.
     */
    public static int getCameraIndex(Context context, int nameIndex) {
        // Reverses findCameraNameIndex: position in the label list → label → camera index.
        String name = getBackCameraNames(context)[nameIndex];
        try {
            return findCameraIndexByName(context, name);
        } catch (CameraPermissionException | CameraAccessException | RuntimeException unused) {
            return -1;
        }
    }

    /**
     * Returns the position of the first camera whose label equals name, and 0 when none matches.
     */
    public static int findCameraIndexByName(Context context, String name) throws CameraPermissionException, CameraAccessException {
        if (useCamera2(context)) {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            Objects.requireNonNull(cameraManager);
            // i counts every camera id, front-facing ones included, so the result indexes
            // getCameraIdList rather than the back-camera label list.
            int i = 0;
            for (String cameraId : cameraManager.getCameraIdList()) {
                if (name.equals(describeCharacteristics(cameraManager.getCameraCharacteristics(cameraId)))) {
                    return i;
                }
                i++;
            }
        } else {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                // Opens cameras one by one until a label matches; each one is released inside
                // describeCamera.
                if (name.equals(describeCamera(Camera.open(i)))) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Failures give -1, but when nothing matches, findCameraIndexByName still gives 0.
     */
    public static int tryFindCameraIndex(Context context, String name) {
        try {
            return findCameraIndexByName(context, name);
        } catch (CameraPermissionException | CameraAccessException | RuntimeException unused) {
            return -1;
        }
    }

    /**
     * Permission is checked before the SDK level, so a denied permission throws even below Android
     * M. Below M the legacy API is chosen. Otherwise the first back-facing camera whose hardware
     * level is not LEGACY decides, and camera2 is used only when calibration is disabled in the
     * store. If there is no such camera, or access fails, the legacy API is used.
     */
    public static boolean useCamera2(Context context) throws CameraPermissionException {
        if (isCameraPermissionDenied(context)) {
            throw new CameraPermissionException();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            try {
                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                // A null camera service iterates an empty array and falls through to false.
                for (String cameraId : cameraManager != null ? cameraManager.getCameraIdList() : new String[0]) {
                    // A back-facing camera above the legacy hardware level decides by the stored setting
                    if (Objects.equals(cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING), CameraCharacteristics.LENS_FACING_BACK) && !Objects.equals(cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL), CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)) {
                        return !SelectionHelper.getStore().isCalibrationEnabled();
                    }
                }
                return false;
            } catch (CameraAccessException unused) {
                return false;
            }
        }
    }

    /**
     * Treats a missing permission as the legacy path instead of throwing.
     */
    public static boolean useCamera2Safe(Context context) {
        try {
            return useCamera2(context);
        } catch (CameraPermissionException unused) {
            return false;
        }
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as denied.
     */
    public static boolean isCameraPermissionDenied(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }
}
