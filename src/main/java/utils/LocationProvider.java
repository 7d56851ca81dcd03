/*
 * Reads the device position through the system location service on behalf of one activity.
 * startLocationUpdates subscribes this object to GPS fixes, onLocationChanged passes each fix to
 * the single registered listener, and onStop unsubscribes it, so onStart and onStop are meant to
 * be called in pairs. getLastLocation asks every enabled provider once and keeps the newest fix.
 * Nothing is requested without fine or coarse location permission, and live updates also need the
 * GPS provider to be on.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;

/**
 * The device's location from Android's LocationManager: the last known fix, and updates while the
 * screen is started, handed to a {@link LocationProviderListener}.
 */
public class LocationProvider implements LocationListener {

    public interface LocationProviderListener {
        void onLocationChanged(Location location);
    }

    private final Activity activity;
    private final LocationManager locationManager;
    /**
     * Null until setLocationListener is called; fixes that arrive before then are dropped.
     */
    private LocationProviderListener listener;

    public LocationProvider(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(LocationProviderListener listener) {
        this.listener = listener;
    }

    /**
     * Either grant is enough, so a rider who allowed only coarse location still passes this check.
     */
    private boolean isPermitted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void onStart() {
        startLocationUpdates();
    }

    public void onStop() {
        locationManager.removeUpdates(this);
    }

    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        if (isPermitted() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Asks for a fix at most every 5000 ms with no minimum distance, delivered on the main
            // looper so the listener may touch views directly.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this, Looper.getMainLooper());
        }
    }

    /**
     * The newest known fix of the GPS or network provider, or null, handed on the main thread.
     */
    @SuppressWarnings("MissingPermission")
    public void getLastLocation(Activity activity, OnSuccessListener<Location> onSuccessListener) {
        Location last = null;
        if (isPermitted()) {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the largest time and skips providers that return null; on a
                // tie the earlier provider's fix stays, and with no fix at all null is handed on.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        }
        // Wraps the value in a task that is already complete; registering with the activity
        // removes the callback when that activity stops.
        Tasks.forResult(last).addOnSuccessListener(activity, onSuccessListener);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Guards against a fix that arrives before any listener is set.
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    /**
     * With GPS off, opens the location settings; the activity hears the return as request 32.
     */
    public void checkLocationSettings(Activity activity) {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 32);
        }
    }
}
