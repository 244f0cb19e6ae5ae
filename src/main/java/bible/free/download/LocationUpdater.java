package bible.free.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Lazily created singleton that keeps one listener at a time and stores every result in
 * ViolencLevite.lastLocation.
 */
public class LocationUpdater extends LocationCallback {

    private static LocationUpdater instance;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private LocationUpdater.OnLocationUpdateListener listener;

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(5000);
        locationRequest.setMaxWaitTime(30000);
        locationRequest.setInterval(20000);
        return locationRequest;
    }

    /**
     * Not synchronized, so it should only be called from one thread.
     */
    public static LocationUpdater getInstance() {
        if(instance == null) {
            instance = new LocationUpdater();
        }
        return instance;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // The listener is notified before the global location is updated.
        if(this.listener != null) this.listener.onLocationResult(locationResult);
        if(locationResult != null) {
            Location location = locationResult.getLastLocation();
            ViolencLevite.lastLocation = location;
            // The older ad requests read it as AppState.location.
            AppState.location = location;
        }
    }

    /**
     * The listener is cleared only when a client exists. The client is cleared only if removing
     * updates did not throw.
     */
    public void stopLocationUpdates() {
        if (this.locationClient != null) {
            try {
                this.locationClient.removeLocationUpdates(this.locationCallback);
                this.locationClient = null;
            } catch (SecurityException e){}
            this.listener = null;
        }
    }

    /**
     * The lint check is suppressed, so callers must confirm location permission first, as
     * IntroPageFragment does. Each call first removes the updates of an earlier call, then
     * replaces the listener, callback and client.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates(Context context, LocationUpdater.OnLocationUpdateListener listener) {
        stopLocationUpdates();
        this.listener = listener;
        this.locationCallback = new ForwardingLocationCallback(this);
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
        this.locationClient.requestLocationUpdates(createLocationRequest(), this.locationCallback, null);
    }

    public interface OnLocationUpdateListener {
        void onLocationResult(LocationResult locationResult);
    }
}
