/*
 * Turns GPS fixes into one-value speed frames for the sensor framework. onRequest registers this
 * listener for GPS updates on the handler's looper. Each fix goes through onLocationChanged or
 * onEvent into onLocationUpdate, which posts an active state event on the first fix after a start
 * and then sends the speed to listeners and the dialog. onReset removes the updates, unregisters
 * the provider receiver and posts the inactive event. The stopped flag keeps receiver registration
 * and unregistration paired across repeated starts and stops.
 */
package app.sensor;

import app.config.CalibrationKey;
import app.config.SensorConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.daldenia.serialsensor.framework.SensorBaseController;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.data.Frame;
import events.ComponentStateEvent;
import events.ConfigurationChangedEvent;
import events.SystemEvent;

public class SpeedSensor extends SensorBaseController implements LocationListener {

    private final LocationManager locationManager;
    private boolean firstFix = true;
    private boolean stopped = false;

    private final BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Every provider change lands here, but events are posted only when the GPS provider is
        // off, so a change to another provider alone posts nothing.
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            // GPS provider was switched off
            EventBus.getDefault().post(new SystemEvent(13));
            EventBus.getDefault().post(new ConfigurationChangedEvent(SpeedSensor.this.getSensorType().getId(), false));
        }
        }
    };

    public SpeedSensor(Context context)
    {
        super(CalibrationKey.Speed, context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Registered here and again on each start after a stop; unregistered in onReset.
        context.registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private Looper currentLooper()
    {
        final Handler handler = getHandler();
        // With no handler, null is handed to requestLocationUpdates as the looper.
        return handler != null ? handler.getLooper() : null;
    }

    public static boolean isLocationAvailable(Context context)
    {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // LocationManager.isLocationEnabled exists only from API 28, so older versions check the
        // GPS provider instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm != null && lm.isLocationEnabled();
        } else {
            return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }

    @Override
    protected void onMessage(Object message){

    }

    @Override
    protected void onRequest(SensorConfig config, Object callback) {
        // A start after a stop registers the receiver that the stop unregistered.
        if(stopped)
            getContext().registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        stopped = false;
        // Reset so that the first fix after this start posts the active state event again.
        firstFix = true;

        // request updates
        locationManager.removeUpdates(this);
        // Removing first replaces any earlier registration of this listener. A zero minimum time
        // and distance asks for every fix.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this, currentLooper());
    }

    @Override
    protected void onReset()
    {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // block runs at most once per start.
        if(!stopped)
        {
            firstFix = true;
            stopped = true;
            locationManager.removeUpdates(this);

            final Context context = getContext();
            context.unregisterReceiver(providerReceiver);

            EventBus.getDefault().post(new ComponentStateEvent(this.getSensorType().getId(), false));
        }
    }

    protected void onLocationUpdate(Location location)
    {
        // Fixes that arrive after a stop are dropped.
        if(stopped)
            return;

        if(firstFix)
        {
            EventBus.getDefault().post(new ComponentStateEvent(this.getSensorType().getId(), true));
            firstFix = false;
        }

        // Speed in meters per second as reported by the fix; Android gives 0 when the fix carries
        // no speed.
        final float speed = location.getSpeed();

        // The timestamp is the receive time on the elapsedRealtime clock, not the time of the fix.
        Frame frame = new Frame(new float[]{speed}, this.getSensorType(), SystemClock.elapsedRealtime());
        notifyListeners(frame);

        updateDialog(new float[] { speed });
    }

    @Override
    public void onFlushComplete(int requestCode) {
        LocationListener.super.onFlushComplete(requestCode);
    }

    @Override
    public void onLocationChanged(List<Location> locations) {
        // The default implementation passes each location of a batch to
        // onLocationChanged(Location), so batched fixes end up in onLocationUpdate too.
        LocationListener.super.onLocationChanged(locations);
    }

    @Override
    protected void onStop() {
        reset();
    }

    @Override
    protected void onEvent(Object e)
    {
        onLocationUpdate((Location) e);
    }

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onLocationChanged(Location location) {
        onLocationUpdate(location);
    }
}
