/*
 * Runs the camera-matrix calibration page as a state machine. transitionTo runs the handler for a
 * requested CameraState, and that handler returns the state stored in `state`. A NEXT_STEP event
 * re-runs the stored state, so the steps chain: a start press opens the preview (OnFirstData), the
 * first frame info draws the upper guide (RectangleFound), the next step draws the lower guide
 * (ShowEstimationRunning), and the next opens a progress popup (Waiting). PROGRESS events then
 * draw red candidate quads or fill the bar, and RESULTS, taken only while a popup exists, are
 * graded by reprojection error before being submitted. Three stacked texture views carry the
 * camera image, the guide rectangle and the quad overlay, and both overlays are drawn through a
 * transform built from the stored frame info and rotation.
 */
package app.calibration;

import com.daldenia.serialsensor.R;

import app.camera.FrameInfo;

import app.ui.DialogConfig;

import app.camera2.SelectionHelper;
import app.camera2.CameraUtils;

import app.ui.ViewRotationUtils;
import app.ui.DebouncedClickListener;
import app.ui.DialogUtils;

import events.CalibrationEvent;
import events.CalibrationEvent.CalibrationType;
import events.SystemEvent;

import app.math.MathUtil;

import app.config.CalibrationKey;
import app.config.SensorConfig;

import calibration.CameraCalibrator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraCalibrationFragment extends BaseCalibrationFragment {
    private Spinner cameraSpinner;
    private TextView hintText;
    private LinearLayoutCompat buttonsLayout;
    private ConstraintLayout rootLayout;
    private AppCompatButton startButton;
    private LinearLayoutCompat controlsLayout;
    private AppCompatTextView estimateText;
    private TextureView cameraTexture;
    private TextureView rectangleTexture;
    private TextureView overlayTexture;

    /**
     * Set to true by startPreview and false only by a Waiting transition. onResume reads it to
     * keep the cancel label while a preview is open.
     */
    private boolean previewStarted = false;
    /**
     * Rotation in degrees from getCorrectedRotation, used for the camera texture, for the overlay
     * rotation and for the point transform.
     */
    private int sensorRotation;
    /**
     * A stroke of 1.6 dp in pixels, set in onCreateView; it is also used as the corner radius of
     * the guide rectangle.
     */
    private float strokeWidth;
    /**
     * Holds at most one open popup; every handler that opens a popup dismisses the previous one
     * first.
     */
    private PopupWindow popup;
    /**
     * The values serve both as requested transitions and as the stored state. TooManyCorners has
     * no case in transitionTo, so a CONDITIONS_NOT_MET event leaves the state as it is.
     */
    public enum CameraState {
        Waiting, OnFirstData, Failure, Error, Cancel, ShowEstimationRunning, Successes,
        TooManyCorners, Start, RectangleFound
    }
    private CameraState state;
    private FrameInfo frameInfo;

    /**
     * The cancel path: clears the quad overlay, closes any popup, restores the idle controls and
     * stops the calibration.
     */
    private CameraState enterWaitingState() {
        this.clearOverlay();
        this.dismissPopup();
        this.showIdleControls();
        return CameraState.Waiting;
    }

    /**
     * The quad's corners are mapped into view coordinates in place, then its edges are drawn as a
     * closed loop: 0-1, 1-2, 2-3, and 3 back to 0. If lockCanvas returns null because the surface
     * is not ready, nothing is drawn.
     */
    private void drawQuadOutline(int borderColor, CameraCalibrator.CandidateRect quad) {
        Canvas canvas = overlayTexture.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(strokeWidth);

            transformQuad(quad);

            for (int i = 0; i < 4; i++) {
                int last = i + 1;
                if (last >= 4) {
                    last = 0;
                }
                canvas.drawLine(quad.xs[i], quad.ys[i], quad.xs[last], quad.ys[last], paint);
            }
            overlayTexture.unlockCanvasAndPost(canvas);
        }
    }

    private void drawRoundedRect(int borderColor, Side side) {
        Canvas canvas = rectangleTexture.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(strokeWidth);

            // The bounds are already sorted to left, top, right and bottom, because RectF expects
            // them in that order and the transform can flip axes.
            float[] bounds = computeCornerBounds(side);
            RectF rect = new RectF(bounds[0], bounds[1], bounds[2], bounds[3]);
            canvas.drawRoundRect(rect, strokeWidth, strokeWidth, paint);

            rectangleTexture.unlockCanvasAndPost(canvas);
        }
    }

    enum Side {
        Upper, Lower
    }

    /**
     * Grades the results by results[7], shown as the reprojection error. For example, 2.8 submits
     * at once, 3.5 opens a continue-or-retry dialog, and 4.2 only shows an error toast. A gap of
     * more than 20 between results[0] and results[1] adds a warning toast but does not block
     * submission. Because that toast resets the controls and clears the passed flag, it has to run
     * before submitCalibration sets the flag again.
     */
    private CameraState onDetectionResult(Object payload) {
        this.clearOverlay();
        if (payload != null) {
            this.dismissPopup();
            float[] results = (float[])payload;
            float rmsError = results[7];
            String rmsVal = String.valueOf(MathUtil.formatNumber(rmsError));
            this.estimateText.setText(getResources().getString(R.string.reprojection_error).replace("---", rmsVal));

            boolean errInX = Math.abs(results[0] - results[1]) > 20.0F;
            if (errInX) {
                this.showErrorToast(this.requireContext().getResources().getString(R.string.inaccuracy_x_y));
            }

            if (rmsError <= 3.0F) {
                this.submitCalibration(results);
            } else if (rmsError > 3.0F && rmsError <= 4.0F) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), android.R.style.Theme_Material_Light_Dialog);
                builder.setMessage(this.getString(R.string.estimation_accuracy_medium_dialog_text));
                builder.setPositiveButton(this.requireContext().getString(R.string.positive_btn_continue), (dialog, which) -> this.onPositiveClick(payload, dialog, which));
                builder.setNegativeButton(this.requireContext().getString(R.string.negative_btn_retry), this::onNegativeClick);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                this.showErrorToast(this.requireContext().getResources().getString(R.string.estimation_accuracy_bad));
            }
            // The stored state is returned unchanged. A null payload stores Failure directly,
            // without running the Failure handler, so the next start press takes the cancel path
            // back to Waiting.
            return this.state;
        } else {
            return CameraState.Failure;
        }
    }

    private void transitionTo(CameraState state, Object payload) {
        // Start and OnFirstData ignore a null payload and keep the current state. Waiting only
        // clears previewStarted and keeps the state.
        switch (state) {
            case Waiting:
                this.previewStarted = false;
                break;
            case OnFirstData:
                if (payload != null) {
                    this.state = this.onFirstData(payload);
                }
                break;
            case Failure:
                this.state = this.showRetryState(true, null);
                break;
            case Error:
                // The too-many-corners dialog is not shown here; its config goes out on the event
                // bus with an OK button that does nothing.
                this.state = this.showRetryState(false, new DialogConfig(
                        R.string.too_many_corners_found_text,
                        R.string.ok,
                        CameraCalibrationFragment::ignoreDialogClick,
                        null, null));
                break;
            case Cancel:
                this.state = this.enterWaitingState();
                break;
            case ShowEstimationRunning:
                this.state = this.showProgress();
                break;
            case Successes:
                this.state = this.onDetectionResult(payload);
                break;
            case Start:
                if (payload != null) {
                    this.state = this.startPreview((LayoutInflater)payload);
                }
                break;
            case RectangleFound:
                this.state = this.showEstimationRunning();
                break;
            default:
        }
    }

    /**
     * Shared by Failure and Error. Only Failure shows the retry toast, and both reset the page to
     * idle and return Waiting.
     */
    private CameraState showRetryState(boolean isError, DialogConfig dialogConfig) {
        if (isError) {
            Toast toast = Toast.makeText(this.getContext(), this.requireContext().getResources().getString(R.string.camera_picture_retry_hint), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        this.clearOverlay();
        this.dismissPopup();
        this.showIdleControls();
        if (dialogConfig != null) {
            EventBus.getDefault().post(new SystemEvent(14, dialogConfig));
        }
        return CameraState.Waiting;
    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    private void onPositiveClick(Object payload, DialogInterface dialog, int which) {
        // Continue: the medium-accuracy results are submitted as they are.
        this.submitCalibration((float[])payload);
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        // Retry reopens the preview directly, because camera permission was already granted to get
        // this far.
        this.transitionTo(CameraState.Start, getLayoutInflater());
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    private void onPermissionResult(Boolean result) {
        // Only a granted permission opens the preview; a denial leaves the page idle.
        if (Boolean.TRUE.equals(result)) {
            this.transitionTo(CameraState.Start, getLayoutInflater());
        }
    }

    private void onHelpClick(View v) {
        // The help image opens the camera spinner's dropdown.
        this.cameraSpinner.performClick();
    }

    /**
     * Each corner is mapped with the same matrix as the guide rectangle and rounded by adding 0.5
     * before the int cast. For example, 12.6 becomes 13 and 12.4 becomes 12. The quad is
     * overwritten, so it must not be transformed twice.
     */
    private void transformQuad(CameraCalibrator.CandidateRect quad) {
        Matrix matrix = ViewRotationUtils.getTransformMatrix(this.rectangleTexture, this.sensorRotation, this.frameInfo);

        for (int i = 0; i < 4; i++) {
            float[] mapped = new float[]{quad.xs[i], quad.ys[i]};
            matrix.mapPoints(mapped);
            quad.xs[i] = (int) (mapped[0] + 0.5F);
            quad.ys[i] = (int) (mapped[1] + 0.5F);
        }
    }

    /**
     * Maps two fixed points through the view transform to get the guide rectangle. Upper uses
     * (10,10) to (230,100) and Lower uses (10,220) to (230,310), both before the transform. The
     * swaps keep left ≤ right and top ≤ bottom after a rotation; for example, mapped x values of
     * 300 and 80 become left 80 and right 300.
     */
    private float[] computeCornerBounds(Side side) {
        Matrix matrix = ViewRotationUtils.getTransformMatrix(this.rectangleTexture, this.sensorRotation, this.frameInfo);
        float[] corners = new float[2];
        float[] bounds = new float[4];

        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                if (side == Side.Upper) {
                    corners[0] = 10.0F;
                    corners[1] = 10.0F;
                } else {
                    corners[0] = 10.0F;
                    corners[1] = 220.0F;
                }
            } else if (side == Side.Upper) {
                corners[0] = 230.0F;
                corners[1] = 100.0F;
            } else {
                corners[0] = 230.0F;
                corners[1] = 310.0F;
            }

            matrix.mapPoints(corners);
            bounds[i * 2] = corners[0];
            bounds[i * 2 + 1] = corners[1];
        }

        if (bounds[0] > bounds[2]) {
            float temp = bounds[0];
            bounds[0] = bounds[2];
            bounds[2] = temp;
        }

        if (bounds[1] > bounds[3]) {
            float temp = bounds[1];
            bounds[1] = bounds[3];
            bounds[3] = temp;
        }

        return bounds;
    }

    private CameraState onFirstData(Object payload) {
        // frameInfo and sensorRotation must be set before drawRoundedRect, because the transform
        // matrix is built from both.
        this.frameInfo = (FrameInfo) payload;
        this.sensorRotation = ViewRotationUtils.getCorrectedRotation(requireActivity(), this.frameInfo.rotation);
        int color = ContextCompat.getColor(this.requireContext(), R.color.green);
        this.drawRoundedRect(color, Side.Upper);
        this.applyRotation();
        this.dismissPopup();
        this.cameraTexture.setVisibility(View.VISIBLE);
        // Returning RectangleFound makes the next NEXT_STEP draw the lower guide.
        return CameraState.RectangleFound;
    }

    /**
     * Besides the toast, this returns the page to idle, which clears the passed flag and stops the
     * calibration.
     */
    private void showErrorToast(String text) {
        Toast toast = Toast.makeText(this.getContext(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        this.showIdleControls();
    }

    private CameraState showEstimationRunning() {
        this.dismissPopup();
        Toast toast = Toast.makeText(this.getContext(), this.requireContext().getResources().getString(R.string.camera_calculating_estimation), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        int color = ContextCompat.getColor(this.requireContext(), R.color.green);
        this.drawRoundedRect(color, Side.Lower);
        return CameraState.ShowEstimationRunning;
    }

    /**
     * Every path back to idle goes through here, and each of them clears the passed flag and stops
     * the CAMERA_MATRIX calibration; this includes showProgress.
     */
    private void showIdleControls() {
        this.hintText.setVisibility(View.VISIBLE);
        this.controlsLayout.setVisibility(View.VISIBLE);
        this.buttonsLayout.setVisibility(View.VISIBLE);
        this.startButton.setText(this.requireContext().getResources().getString(R.string.button_text_start));
        this.cameraTexture.setVisibility(View.INVISIBLE);
        this.rectangleTexture.setVisibility(View.INVISIBLE);
        this.overlayTexture.setVisibility(View.INVISIBLE);
        this.setStepPassed(false);
        this.stopCalibration(CalibrationType.CAMERA_MATRIX);
    }

    private void clearOverlay() {
        Canvas canvas = this.overlayTexture.lockCanvas();
        if (canvas != null) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            this.overlayTexture.unlockCanvasAndPost(canvas);
        }
    }

    private void applyRotation() {
        this.cameraTexture.setRotation(this.sensorRotation);
        // The overlays are turned only for sideways rotations; for 0 or 180 their rotation is left
        // unchanged.
        if (this.sensorRotation == 90 || this.sensorRotation == 270) {
            this.rectangleTexture.setRotation(90.0F);
            this.overlayTexture.setRotation(90.0F);
        }
    }

    /**
     * Returns Waiting while the progress popup stays open. A start press then opens a new preview
     * instead of cancelling, and onResults still sees the popup.
     */
    private CameraState showProgress() {
        this.showIdleControls();
        this.dismissPopup();
        PopupWindow popupWindow = DialogUtils.showPopupWindow(this.getLayoutInflater(), R.layout.popup_camera_progress, this.rootLayout);
        this.popup = popupWindow;
        ProgressBar progressBar = popupWindow.getContentView().findViewById(R.id.progressBar_camera_progress);
        progressBar.setProgress(0);
        return CameraState.Waiting;
    }

    private CameraState startPreview(LayoutInflater inflater) {
        this.dismissPopup();
        this.controlsLayout.setVisibility(View.GONE);
        this.buttonsLayout.setVisibility(View.GONE);
        this.hintText.setVisibility(View.GONE);
        this.startButton.setText(this.requireContext().getResources().getString(R.string.button_text_cancel));
        this.cameraTexture.setVisibility(View.VISIBLE);
        this.rectangleTexture.setVisibility(View.VISIBLE);
        this.rectangleTexture.setOpaque(false);
        this.overlayTexture.setVisibility(View.VISIBLE);
        this.overlayTexture.setOpaque(false);

        // The preview popup is opened before the surfaces are checked, so it is up while the
        // calibration waits for them.
        this.popup = DialogUtils.showPopupWindow(inflater, R.layout.popup_camera_preview, this.rootLayout);
        TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Each surface callback checks all three textures, so the calibration starts only
                // once every surface is available. The camera is picked by the name selected in
                // the spinner.
                if (cameraTexture.isAvailable() && rectangleTexture.isAvailable() && overlayTexture.isAvailable()) {
                    startCameraCalibration(cameraTexture.getSurfaceTexture(), CameraUtils.tryFindCameraIndex(
                            CameraCalibrationFragment.this.getContext(), (String) cameraSpinner.getSelectedItem()
                    ));
                }
                // The camera texture stays hidden until onFirstData shows it again.
                if (cameraTexture.isAvailable()) cameraTexture.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };

        // If all three surfaces already exist, the calibration starts at once; otherwise the
        // shared listener waits for them.
        if (this.cameraTexture.isAvailable() && this.rectangleTexture.isAvailable() && this.overlayTexture.isAvailable()) {
            startCameraCalibration(this.cameraTexture.getSurfaceTexture(), CameraUtils.tryFindCameraIndex(CameraCalibrationFragment.this.getContext(), (String) cameraSpinner.getSelectedItem()));
        } else {
            this.cameraTexture.setSurfaceTextureListener(surfaceListener);
            this.rectangleTexture.setSurfaceTextureListener(surfaceListener);
            this.overlayTexture.setSurfaceTextureListener(surfaceListener);
        }

        this.previewStarted = true;
        // Returning OnFirstData makes the next NEXT_STEP read its payload as frame info.
        return CameraState.OnFirstData;
    }

    /**
     * A payload is a candidate quad drawn in red. Without one, the percent moves the progress bar,
     * and only when a popup is open.
     */
    public void onProgress(int percent, Object payload) {
        if (payload != null) {
            int color = ContextCompat.getColor(this.requireContext(), R.color.red);
            this.drawQuadOutline(color, (CameraCalibrator.CandidateRect) payload);
        } else if (this.popup != null) {
            ProgressBar progressBar = this.popup.getContentView().findViewById(R.id.progressBar_camera_progress);
            progressBar.setProgress(percent);
        }
    }

    public void onResults(float[] results) {
        // Results are taken only while a popup exists, so results that arrive after a cancel or a
        // retry reset are dropped.
        if (this.popup != null) {
            this.transitionTo(CameraState.Successes, results);
        }
    }

    @Override
    public void onPageStop() {
        this.stopCalibration(CalibrationType.CAMERA_MATRIX);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalibrationEvent(CalibrationEvent event) {
        if (!event.getType().equals(CalibrationType.CAMERA_MATRIX)) return;
        switch (event.getKind()) {
            case NEXT_STEP:
                // The stored state is run again with the event's payload, and each handler returns
                // the state for the next step.
                this.transitionTo(this.state, event.getPayload());
                break;
            case FAILED:
                this.transitionTo(CameraState.Failure, null);
                break;
            case ERROR:
                this.transitionTo(CameraState.Error, null);
                break;
            case CONDITIONS_NOT_MET:
                this.transitionTo(CameraState.TooManyCorners, null);
                break;
            case RESULTS:
                this.onResults(event.getResults());
                break;
            case PROGRESS:
                this.onProgress(event.getProgress(), event.getPayload());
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
        // Each new view starts in Waiting, because the pager rebuilds the view while the fragment
        // and its stored state live on.
        this.state = CameraState.Waiting;
        View view = inflater.inflate(R.layout.fragment_calibration_camera, container, false);

        this.setIllustration(view.findViewById(R.id.imageView_calibration_illustration));
        this.estimateText = view.findViewById(R.id.textView_camera_results);
        this.rootLayout = view.findViewById(R.id.constraintLayout_camera_root);
        this.startButton = view.findViewById(R.id.button_camera_start_cancel);
        this.controlsLayout = view.findViewById(R.id.linearLayout_camera_controls);
        this.buttonsLayout = view.findViewById(R.id.linearLayout_background_buttons);
        this.hintText = view.findViewById(R.id.textView_camera_hint);
        this.cameraTexture = view.findViewById(R.id.textureView_camera_in_background);
        this.rectangleTexture = view.findViewById(R.id.textureView_rectangle_in_background);
        this.overlayTexture = view.findViewById(R.id.textureView_overlay_in_background);

        ActivityResultLauncher<String> permissionLauncher = this.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onPermissionResult
        );

        // A 1000 ms debounce. Without camera permission, a press only asks for it. With
        // permission, Waiting opens the preview and any other state cancels.
        this.startButton.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                // Request camera permission if needed
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionLauncher.launch(Manifest.permission.CAMERA);
                }
                // Start or stop calibration
                else if (CameraCalibrationFragment.this.state == CameraState.Waiting) {
                    CameraCalibrationFragment.this.transitionTo(CameraState.Start, getLayoutInflater());
                } else {
                    CameraCalibrationFragment.this.transitionTo(CameraState.Cancel, null);
                }
            }
        });

        this.cameraSpinner = view.findViewById(R.id.spinner_camera_choice);
        // The spinner lists only back-camera names, and the first is selected by default.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                CameraUtils.getBackCameraNames(getContext())
        );
        this.cameraSpinner.setAdapter(adapter);
        this.cameraSpinner.setSelection(0);

        ImageView help = view.findViewById(R.id.imageView_camera_help_button);
        help.setOnClickListener(this::onHelpClick);
        this.bindHelpButton(view, R.raw.help_calibration_camera);
        this.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.6F, this.getResources().getDisplayMetrics());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching runs the cancel path, which closes the popup and stops the calibration.
        this.transitionTo(CameraState.Cancel, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A passed step shows the camera saved in the sensor config again; a lookup result of -1
        // means no match, and the selection is left alone.
        if (this.isStepPassed()) {
            int index = CameraUtils.findCameraNameIndex(this.getContext(),
                    (Integer) SelectionHelper.lookupValue(CalibrationKey.Camera_Calibrator_Internal, SensorConfig::getCameraId));
            if (index != -1) this.cameraSpinner.setSelection(index);
            this.showPassedState();
        } else {
            // The start label is restored only when no preview is open.
            if (!previewStarted) {
                startButton.setText(this.requireContext().getResources().getString(R.string.button_text_start));
            }
            this.showPendingState();
        }
    }

    void submitCalibration(float[] results) {
        this.showPassedState();
        this.setStepPassed(true);
        // The payload is the results with the camera index appended as a float; for example, 8
        // results give 9 values, the last being the index of the spinner's camera.
        float[] payload = new float[results.length + 1];
        System.arraycopy(results, 0, payload, 0, results.length);
        payload[payload.length - 1] = CameraUtils.tryFindCameraIndex(this.getContext(), (String) cameraSpinner.getSelectedItem());
        this.completeStep(CalibrationType.CAMERA_MATRIX, payload);
        if (this.isLastFragment()) {
            Toast toast = Toast.makeText(this.getContext(), this.requireContext().getResources().getString(R.string.calibration_completed_all), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
