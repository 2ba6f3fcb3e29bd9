/*
 * Checks under Robolectric that the app's string and layout resources are built and reachable
 * through R. The app name resolves, and the camera progress popup inflates with its progress bar.
 */
package com.daldenia.serialsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void generatedResourcesResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Serial Sensor", context.getString(R.string.app_name));
        // A null root inflates the layout without attaching it to any parent.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_camera_progress, null);
        assertNotNull(view.findViewById(R.id.progressBar_camera_progress));
    }
}
