package com.daldenia.serialsensor.framework;

import app.config.CalibrationKey;
import app.config.SensorConfig;
import app.frames.FrameListener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.RenderScript;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.ChartPresenter;
import events.PreviewEvent;

/**
 * Base of every session component. ComponentManager links components as listeners (they get
 * this component's frames in onEvent) and inputs (they get its messages in onMessage), gives
 * them handlers, starts them (onRequest), stops them (onReset) and destroys them (onStop). Each
 * subclass posts one started and one stopped ComponentStateEvent itself.
 */
public abstract class SensorBaseController implements FrameListener {
    private final CalibrationKey key;
    private final Context context;
    private final List<FrameListener> listeners = new ArrayList<>();
    private final List<SensorBaseController> inputs = new ArrayList<>();
    private final List<PreviewEvent.Listener> previewListeners = new CopyOnWriteArrayList<>();
    private final RateLimiter rateLimiter = new RateLimiter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<Handler> handlers = new ArrayList<>();
    private SensorConfig sensorConfig;

    /**
     * Registers on the bus at once, so a preview posted while the session is set up reaches it.
     */
    protected SensorBaseController(CalibrationKey key, Context context) {
        this.key = key;
        this.context = context;
        EventBus.getDefault().register(this);
    }

    protected abstract void onRequest(SensorConfig config, Object data);

    protected abstract void onMessage(Object message);

    protected abstract void onEvent(Object data);

    protected abstract void onReset();

    protected abstract void onStop();

    public CalibrationKey getKey() {
        return key;
    }

    public CalibrationKey getSensor() {
        return key;
    }

    public CalibrationKey getCalibrationKey() {
        return key;
    }

    public Context getContext() {
        return context;
    }

    public SensorConfig getSensorConfig() {
        return sensorConfig;
    }

    public Handler getHandler() {
        return handlers.isEmpty() ? null : handlers.get(0);
    }

    public Handler getHandlerAt(int index) {
        return handlers.get(index);
    }

    public void setHandlers(List<Handler> handlers) {
        this.handlers = handlers;
    }

    public void addListener(FrameListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void addInput(SensorBaseController input) {
        inputs.add(input);
    }

    public List<FrameListener> getListeners() {
        return listeners;
    }

    public List<SensorBaseController> getDataListeners() {
        return inputs;
    }

    /**
     * The frame-factory listener is throttled to the sampling period the config gives, in
     * microseconds.
     */
    public void start(SensorConfig config, RenderScript renderScript) {
        sensorConfig = config;
        rateLimiter.setPeriodMicros(config.getSamplingRate());
        runOnHandler(() -> onRequest(config, renderScript));
    }

    public void stop() {
        onReset();
    }

    public void reset() {
        onReset();
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
        onStop();
    }

    /**
     * A frame or message from a component this one listens to, handled on this one's handler.
     */
    @Override
    public void onData(Object data) {
        runOnHandler(() -> onEvent(data));
    }

    @Override
    public void setSensitivity(Object sensitivity) {
        onMessage(sensitivity);
    }

    protected void notifyListeners(Object frame) {
        for (FrameListener listener : listeners) {
            if (rateLimiter.accepts(listener)) {
                listener.onData(frame);
            }
        }
    }

    protected void notifyDataListeners(Object message) {
        for (SensorBaseController input : inputs) {
            input.onMessage(message);
        }
    }

    protected void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    protected void updateDialog(Object data) {
        for (PreviewEvent.Listener listener : previewListeners) {
            listener.onEvent(data);
        }
    }

    protected void stopListeners() {
        for (PreviewEvent.Listener listener : previewListeners) {
            listener.dismiss();
        }
        previewListeners.clear();
    }

    /**
     * A chart gets the display updates of the component of the sensor it plots.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPreviewEvent(PreviewEvent event) {
        if (event.getPayload() instanceof ChartPresenter && key.label().equals(((ChartPresenter) event.getPayload()).getKey())) {
            previewListeners.add((PreviewEvent.Listener) event.getPayload());
        }
    }

    private void runOnHandler(Runnable runnable) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
