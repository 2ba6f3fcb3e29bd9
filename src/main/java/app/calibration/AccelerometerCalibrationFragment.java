/*
 * Runs the accelerometer calibration page. A start/cancel button begins or stops the calibration
 * through the base class. A hidden three-image flipper and a fading instruction text guide the
 * user, and calibration events on the main thread advance the images, report failure or store
 * results. The `running` flag ties these paths together: the button reads it to choose between
 * start and cancel, onPageStop stops only a calibration it marks as running, and onResume leaves
 * the button label alone while it is set.
 */
package app.calibration;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.daldenia.serialsensor.R;
import events.CalibrationEvent;
import events.CalibrationEvent.CalibrationType;
import app.ui.DebouncedClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccelerometerCalibrationFragment extends BaseCalibrationFragment {
    private ViewFlipper imageFlipper;
    private TextSwitcher instructionSwitcher;
    private AppCompatButton startButton;
    private AppCompatButton nextButton;
    /**
     * Set to true only after a start press passes the volume check, and cleared by resetViews, by
     * a result or by onPageStop; the start button reads it to decide between starting and
     * cancelling.
     */
    private boolean running = false;

    /**
     * Bound to the next button only after the last step passes; it hands off to the base class's
     * cancelCalibration.
     */
    private void onNextClicked(View view) {
        this.cancelCalibration();
    }

    /**
     * Returns the page to its first prompt: images hidden, flipper back on its first child,
     * instruction text reset and button labelled start. Everything, including clearing `running`,
     * is skipped when the fragment has no context.
     */
    private void resetViews() {
        if (this.getContext() != null) {
            this.running = false;
            imageFlipper.setVisibility(View.GONE);
            imageFlipper.setDisplayedChild(0);
            instructionSwitcher.setText(this.getText(R.string.accelerometer_incline_phone_text));
            startButton.setText(this.requireContext().getResources().getString(R.string.button_text_start));
        }
    }

    /**
     * Each text change fades out and in over 100 ms, which keeps the short instruction swaps
     * quick.
     */
    private void setupTextAnimations(final TextSwitcher switcher) {
        Animation animIn = AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_in);
        animIn.setDuration(100);
        Animation animOut = AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_out);
        animOut.setDuration(100);
        switcher.setInAnimation(animIn);
        switcher.setOutAnimation(animOut);
    }

    /**
     * The flipper must hold at least three ImageView children, because children 0, 1 and 2 are
     * cast and each gets its animated drawable. Each drawable is started here while the flipper is
     * still hidden, and image swaps fade over 500 ms.
     */
    private void setupFlipperAnimations(final ViewFlipper imageFlipper) {
        Animation animIn = AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_in);
        animIn.setDuration(500);
        Animation animOut = AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_out);
        animOut.setDuration(500);

        imageFlipper.setInAnimation(animIn);
        imageFlipper.setOutAnimation(animOut);

        var drawable1 = AnimatedVectorDrawableCompat.create(this.requireContext(), R.drawable.accelerometer_anim_screen_side);
        ((ImageView) imageFlipper.getChildAt(0)).setImageDrawable(drawable1);
        if (drawable1 != null) drawable1.start();

        var drawable2 = AnimatedVectorDrawableCompat.create(this.requireContext(), R.drawable.accelerometer_anim_screen_down);
        ((ImageView) imageFlipper.getChildAt(1)).setImageDrawable(drawable2);
        if (drawable2 != null) drawable2.start();

        var drawable3 = AnimatedVectorDrawableCompat.create(this.requireContext(), R.drawable.accelerometer_anim_phone_spin);
        ((ImageView) imageFlipper.getChildAt(2)).setImageDrawable(drawable3);
        if (drawable3 != null) drawable3.start();
    }

    /**
     * ViewFlipper.showNext wraps to child 0 after the last child. The instruction text changes
     * only when the third image (index 2) comes up: the step from 0 to 1 keeps the current text,
     * and the step from 1 to 2 shows the rotate prompt.
     */
    public void showNextStep() {
        this.imageFlipper.showNext();
        if (this.imageFlipper.getDisplayedChild() == 2) {
            instructionSwitcher.setText(this.getText(R.string.accelerometer_rotate_phone_text));
        }
    }

    /**
     * The views are reset before the calibration is stopped, so the button already reads start.
     * The toast is shown only while the fragment is attached.
     */
    public void onCalibrationFailed() {
        this.resetViews();
        this.stopCalibration(CalibrationType.ACCELEROMETER_CALIBRATION);
        if (this.getContext() != null) {
            Toast toast = Toast.makeText(this.getContext(), this.requireContext().getResources().getString(R.string.accelerometer_calibration_failed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * The step is marked passed and the views are reset before the results go to completeStep.
     * `running` is cleared again here because resetViews skips everything when there is no
     * context.
     */
    public void onCalibrationResults(float[] results) {
        this.setStepPassed(true);
        this.resetViews();
        this.completeStep(CalibrationType.ACCELEROMETER_CALIBRATION, results);
        this.running = false;
        this.showPassedState();
        // On the final page the start button is swapped for the next button, which leaves the
        // calibration flow through onNextClicked.
        if (this.isLastFragment()) {
            this.startButton.setVisibility(View.GONE);
            this.nextButton.setVisibility(View.VISIBLE);
            this.nextButton.setOnClickListener(this::onNextClicked);
            Toast toast = Toast.makeText(this.getContext(), this.requireContext().getResources().getString(R.string.calibration_completed_all), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onPageStop() {
        // Only a calibration that this page started is stopped, so leaving an idle page sends no
        // stop.
        if (running) {
            running = false;
            this.stopCalibration(CalibrationType.ACCELEROMETER_CALIBRATION);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalibrationEvent(CalibrationEvent event) {
        // Both calibration fragments receive every CalibrationEvent on the default bus, so events
        // of any other calibration type are dropped here.
        if (!event.getType().equals(CalibrationType.ACCELEROMETER_CALIBRATION)) return;
        switch (event.getKind()) {
            case NEXT_STEP:
                this.showNextStep();
                break;
            case FAILED:
                this.onCalibrationFailed();
                break;
            case RESULTS:
                this.onCalibrationResults(event.getResults());
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once per page: its view is made again each time the pager brings it back.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_calibration_accelerometer, container, false);

        this.setIllustration(view.findViewById(R.id.imageView_calibration_illustration));
        this.instructionSwitcher = view.findViewById(R.id.textSwitcher_accelerometer_instructions);
        this.setupTextAnimations(this.instructionSwitcher);
        this.nextButton = view.findViewById(R.id.button_fragment_next);
        this.imageFlipper = view.findViewById(R.id.viewFlipper_background);
        this.setupFlipperAnimations(this.imageFlipper);
        this.startButton = view.findViewById(R.id.button_track_cancel);
        // A 250 ms debounce keeps a double tap from starting and then at once cancelling.
        this.startButton.setOnClickListener(new DebouncedClickListener(250) {
            @Override
            public void onDebouncedClick(View v) {
                if (!running) {
                    AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        // Start is blocked when the music stream is at or below 40% of its
                        // maximum. For example, with max 15, a current of 6 gives 0.40 and is
                        // blocked, while 7 gives about 0.47 and proceeds. If the AudioManager is
                        // null or max is 0, the check is skipped.
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                        if (max > 0) {
                            float ratio = (float) current / max;

                            if (ratio <= 0.40f) {
                                Toast toast = Toast.makeText(getContext(), "Please turn up the media volume!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }
                        }
                    }

                    // The instruction text and the images switch before the calibration starts,
                    // and `running` is set last, once the button already reads cancel.
                    AccelerometerCalibrationFragment.this.instructionSwitcher.setText(AccelerometerCalibrationFragment.this.getText(R.string.accelerometer_keep_phone_text));
                    imageFlipper.setVisibility(View.VISIBLE);
                    AccelerometerCalibrationFragment.this.startCalibration(CalibrationType.ACCELEROMETER_CALIBRATION);
                    startButton.setText(AccelerometerCalibrationFragment.this.requireContext().getResources().getString(R.string.button_text_cancel));
                    running = true;
                } else {
                    // resetViews also clears `running`, so the next press starts again.
                    AccelerometerCalibrationFragment.this.resetViews();
                    AccelerometerCalibrationFragment.this.stopCalibration(CalibrationType.ACCELEROMETER_CALIBRATION);
                }
            }
        });

        this.bindHelpButton(view, R.raw.help_calibration_accelerometer);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return to the page the passed or pending badge is refreshed. The start label is
        // restored only when no calibration is in progress, so a running one keeps its cancel
        // label.
        if (!isStepPassed()) {
            if (!this.running) {
                startButton.setText(this.requireContext().getResources().getString(R.string.button_text_start));
            }
            this.showPendingState();
        } else {
            this.showPassedState();
        }
    }
}
