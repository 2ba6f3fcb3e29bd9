/*
 * Static factory that builds an OutputConfiguration for a single Surface.
 */
package app.camera;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

public abstract class SurfaceOutputConfigs {
  public static OutputConfiguration createOutputConfiguration(Surface surface) {
    return new OutputConfiguration(surface);
  }
}
