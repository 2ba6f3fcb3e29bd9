/*
 * Checked exception raised when the camera permission has not been granted.
 */
package app.camera2;

public class CameraPermissionException extends Exception {
    CameraPermissionException() {
        super("Camera Permission not given");
    }
}
