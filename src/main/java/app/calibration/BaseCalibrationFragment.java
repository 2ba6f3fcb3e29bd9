/*
 * Base class for calibration wizard pages. It keeps a per-page passed flag that survives
 * recreation through the saved-state bundle or the fragment arguments, and it blinks the page
 * illustration when that flag first turns true. It also plays a help video in a popup dialog.
 * Subclasses start, stop and finish calibrations by posting CalibrationEvent objects on the
 * default EventBus, and completeStep also saves the results and tells the host activity to reload.
 * On destroy the page releases its controller, unregisters from the bus if a subclass registered
 * it, and calls onPageStop so a subclass can stop a running calibration.
 */
package app.calibration;

import app.camera2.CalibrationStore;
import app.camera2.SelectionHelper;

import app.config.CalibrationKey;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;

import com.daldenia.serialsensor.R;
import com.daldenia.serialsensor.userinterface.customviews.CustomFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.Objects;

import events.CalibrationEvent;

public abstract class BaseCalibrationFragment extends CustomFragment {

    /**
     * Indicates whether this step has passed.
     */
    private boolean stepPassed = false;
    /**
     * Toggled on each touch of the help video. It starts false even though showVideoDialog starts
     * playback, so the first touch pauses and later touches alternate between resuming and
     * pausing.
     */
    private boolean videoPlaying;
    /**
     * Subclasses set this through setIllustration, and it stays null until they do, so every use
     * of it checks for null first.
     */
    private AppCompatImageView illustrationView;
    private boolean lastFragment = false;

    private void onHelpClick(int videoId, View view) {
        showVideoDialog(videoId);
    }

    /**
     * Returning false leaves the touch unconsumed, so the VideoView still handles it as well.
     */
    private boolean onVideoTouch(final VideoView video, View v, MotionEvent event) {
        if (!videoPlaying)
            video.pause();
        else
            video.start();
        videoPlaying = !videoPlaying;
        return false;
    }

    /**
     * Only the back key stops playback and dismisses the dialog, but returning true for every key
     * means the dialog consumes all key events while the video is shown.
     */
    private static boolean onVideoKey(VideoView video, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            video.stopPlayback();
            dialog.dismiss();
        }
        return true;
    }

    private static void onVideoCompletion(final VideoView video, final Dialog dialog, final MediaPlayer mp) {
        video.stopPlayback();
        dialog.dismiss();
    }

    /**
     * Fades from opaque to transparent over 200 ms, repeated 5 times in reverse mode. That makes 6
     * passes and 1.2 s in total, and the last pass fades back in.
     */
    private void blinkIllustration() {
        if (illustrationView != null) {
            // onStart may have hidden the view, so it is made visible before the animation starts.
            illustrationView.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(200);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(5);
            animation.setRepeatMode(Animation.REVERSE);
            illustrationView.startAnimation(animation);
        }
    }

    private void showVideoDialog(int videoId) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_video_popup);
        dialog.setCanceledOnTouchOutside(true);
        VideoView video = dialog.findViewById(R.id.video);
        video.setOnTouchListener((view, event) -> onVideoTouch(video, view, event));
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> onVideoKey(video, dialogInterface, keyCode, event));
        dialog.show();

        // An android.resource URI built from the package name and the raw resource id lets the
        // VideoView load a clip bundled in the app.
        Uri uri = Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + videoId);
        video.setVideoURI(uri);
        video.requestFocus();
        video.setOnCompletionListener(mp -> onVideoCompletion(video, dialog, mp));
        // A dim amount of zero leaves the screen behind the dialog undimmed. getWindow is wrapped
        // in requireNonNull because the dialog has already been shown here.
        final WindowManager.LayoutParams lp = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        lp.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(lp);
        video.start();
    }

    /**
     * Gets the step passed result for this fragment.
     *
     * @return True if the step passed, otherwise, false.
     */
    boolean isStepPassed() {
        return stepPassed;
    }

    /**
     * Saves the results first, then posts a stop event of the step's type, and lets the host
     * reload the stored values.
     */
    protected void completeStep(CalibrationEvent.CalibrationType type, float[] results) {
        CalibrationStore.save(type, results);
        CalibrationEvent event = new CalibrationEvent(type, CalibrationEvent.EventStatus.STOP_CALIBRATION);
        // After posting, the host activity is cast to CalibrationHost, so a host that does not
        // implement it throws ClassCastException.
        EventBus.getDefault().post(event);
        ((CustomFragment.CalibrationHost) requireActivity()).onCalibrationLoaded();
    }

    /**
     * Sets the step passed result for this fragment.
     *
     * @param stepPassed True if the step passed, otherwise, false.
     */
    void setStepPassed(boolean stepPassed) {
        // Blinks only on a change from false to true, so setting true twice, or setting false,
        // never blinks.
        if (stepPassed && !this.stepPassed) {
            blinkIllustration();
        }

        this.stepPassed = stepPassed;
    }

    protected void startCameraCalibration(final SurfaceTexture previewTexture, int internalCameraId) {
        // The camera id is stored under the calibrator key before the start event is posted. The
        // preview texture travels inside the event itself.
        SelectionHelper.getStore().setValue(CalibrationKey.Camera_Calibrator_Internal.getKey(), internalCameraId);
        CalibrationEvent event = new CalibrationEvent(CalibrationEvent.CalibrationType.CAMERA_MATRIX, CalibrationEvent.EventStatus.START_CALIBRATION, previewTexture);
        EventBus.getDefault().post(event);
    }

    protected void startCalibration(CalibrationEvent.CalibrationType type) {
        CalibrationEvent event = new CalibrationEvent(type, CalibrationEvent.EventStatus.START_CALIBRATION);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle takes priority over the arguments, so a recreated page keeps the passed
        // state it had reached rather than the one it was created with. requireArguments throws
        // IllegalStateException if no arguments were set.
        if (savedInstanceState != null) {
            stepPassed = savedInstanceState.getBoolean("persistentVariableIsStepPassed", false);
        } else {
            stepPassed = requireArguments().getBoolean("persistentVariableIsStepPassed");
        }

        // Always read from the arguments, because it is never written to the saved state.
        lastFragment = requireArguments().getBoolean("isLastFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getController().release();

        // Only subscribing subclasses register, so the check skips unregistering a page that never
        // registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        // onPageStop runs after unregistering, so a subclass can still post a stop event here but
        // no longer receives events.
        onPageStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // Read back under the same key in onCreate.
        savedState.putBoolean("persistentVariableIsStepPassed", stepPassed);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!stepPassed && (illustrationView != null)) {
            // hide the illustration until the step has passed
            illustrationView.setVisibility(View.GONE);
        }
    }

    /**
     * Helper method that posts a calibration event to stop the calibration of the given type.
     *
     */
    @SuppressWarnings("WeakerAccess")
    protected void stopCalibration(CalibrationEvent.CalibrationType type) {
        CalibrationEvent event = new CalibrationEvent(type, CalibrationEvent.EventStatus.STOP_CALIBRATION);
        EventBus.getDefault().post(event);
    }

    protected void cancelCalibration() {
        getController().cancel();
    }

    void setIllustration(final AppCompatImageView illustration) {
        illustrationView = illustration;
    }

    void bindHelpButton(View rootView, int videoId) {
        // Layouts without a help view get no handler. videoId is a raw resource id that is passed
        // on to showVideoDialog.
        View helpButton = rootView.findViewById(R.id.help);
        if (helpButton != null)
            helpButton.setOnClickListener(v -> onHelpClick(videoId, v));

    }

    boolean isLastFragment() {
        return lastFragment;
    }
}
