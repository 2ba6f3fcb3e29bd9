package widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.daldenia.serialsensor.R;
import com.github.mikephil.charting.charts.LineChart;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

import app.camera2.ItemBuilder;
import app.camera2.SelectionHelper;
import app.ui.ChartPresenter;
import app.ui.PreviewHolder;
import events.PreviewEvent;
import sensor.info.SensorInfo;

/**
 * Shown while a session starts and runs. With a camera sensor selected it shows the camera
 * preview, and announces the preview's surface with a PreviewEvent; otherwise, once the session
 * runs, it plots the values of the first enabled sensor, whose controllers reach its ChartPresenter
 * through a PreviewEvent. Cancelling it ends the session.
 */
public class LoadingDialog extends Dialog {

    public interface Listener {
        /**
         * The dialog is on screen.
         */
        void onStart();

        void onCancel();
    }

    private final int layoutId;
    private final Listener listener;
    private final int rotation;

    /**
     * @param rotation the camera's rotation against the display, in degrees
     */
    public LoadingDialog(Context context, int layoutId, Listener listener, int rotation) {
        super(context);
        this.layoutId = layoutId;
        this.listener = listener;
        this.rotation = rotation;
        setOnCancelListener(dialog -> listener.onCancel());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        findViewById(R.id.loading_cancel).setOnClickListener(view -> cancel());
        if (SelectionHelper.hasItemsWithEnabledChildren()) {
            TextureView preview = findViewById(R.id.loading_preview);
            preview.setVisibility(View.VISIBLE);
            preview.setRotation(rotation);
            preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    EventBus.getDefault().post(new PreviewEvent(PreviewEvent.Source.Camera, new PreviewHolder(preview)));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        listener.onStart();
    }

    /**
     * Every component of the session runs.
     */
    public void start() {
        findViewById(R.id.loading_progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.loading_status)).setText(R.string.loadingRunning);
        List<SensorInfo> enabled = ItemBuilder.createEnabledViews(getContext());
        LineChart chart = findViewById(R.id.loading_chart);
        if (!SelectionHelper.hasItemsWithEnabledChildren() && !enabled.isEmpty() && chart.getVisibility() != View.VISIBLE) {
            chart.setVisibility(View.VISIBLE);
            List<AppCompatTextView> values = Arrays.asList(findViewById(R.id.loading_value_0),
                    findViewById(R.id.loading_value_1), findViewById(R.id.loading_value_2), findViewById(R.id.loading_value_3));
            // Buffer sizes in microseconds: the chart redraws up to 10 times a second, the values 4 times.
            ChartPresenter presenter = new ChartPresenter(values, chart, enabled.get(0), 100000, 250000);
            EventBus.getDefault().post(new PreviewEvent(PreviewEvent.Source.Chart, presenter));
        }
    }
}
