package com.daldenia.serialsensor.framework;

import android.app.Notification;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.daldenia.serialsensor.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.CalibrationEvent;
import events.SystemEvent;

/**
 * Runs the sessions. A start asks the screen for its preview (SystemEvent 2) and runs in the
 * foreground until every component has stopped (SystemEvent 11); calibrations run while bound.
 */
public class ComponentService extends GeneratedComponentService {
    private static final String CHANNEL_ID = "session";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Set by ComponentServiceInjector before onCreate returns.
     */
    ComponentManager session;
    private boolean running = false;
    private boolean ending = false;
    private boolean linked = false;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification());
        EventBus.getDefault().post(new SystemEvent(2));
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.session_channel))
                        .build());
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.session_running))
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        session.release();
        super.onDestroy();
    }

    /**
     * True while the link to a USB or Bluetooth device is up.
     */
    public boolean isLinked() {
        return linked;
    }

    /**
     * True from a session's start until all its components have stopped.
     */
    public boolean isCalibrating() {
        return running;
    }

    /**
     * The screen's answer to SystemEvent 2: starts the session on the preview, which may be null.
     */
    public void setPreviewTexture(SurfaceTexture texture) {
        running = true;
        session.onSurfaceAvailable(texture);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onCalibrationEvent(CalibrationEvent event) {
        switch (event.getStatus()) {
            case START_CALIBRATION:
                running = true;
                session.switchCalibration(event.getType(), (SurfaceTexture) event.getPayload());
                break;
            case STOP_CALIBRATION:
                session.stopCalibration();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSystemEvent(SystemEvent event) {
        switch (event.getType()) {
            case 3:
                linked = true;
                break;
            case 4:
            case 5:
                linked = false;
                // A lost link (board pulled out, Bluetooth off) ends the session, as GPS off does.
            case 13:
            case 0:
                // A cancel ends the session; the rest end it once, since the link's own stop at
                // the session's end posts 4 again.
                if (running && (!ending || event.getType() == 0)) {
                    ending = true;
                    session.endSession();
                }
                break;
            case 11:
                running = false;
                ending = false;
                stopForeground(true);
                stopSelf();
                break;
            default:
                break;
        }
    }
}
