/*
 * Wraps the SessionConfiguration constructor in a static factory that passes the session type,
 * output configurations, executor and state callbacks through unchanged.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.List;
import java.util.concurrent.Executor;

public abstract class SessionConfigs {
  public static SessionConfiguration createSessionConfiguration(
      int sessionType,
      List<OutputConfiguration> outputConfigs,
      Executor executor,
      CameraCaptureSession.StateCallback callbacks) {
    return new SessionConfiguration(sessionType, outputConfigs, executor, callbacks);
  }
}
