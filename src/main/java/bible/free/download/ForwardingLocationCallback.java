/*
 * Adapts the location client's callback type to LocationUpdater: each result is passed on
 * unchanged, on whatever thread the client delivers it.
 */
package bible.free.download;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * The callback LocationUpdater registers with the location client; every result is handed on to
 * that LocationUpdater.
 */
public class ForwardingLocationCallback extends LocationCallback {

    private final LocationUpdater locationUpdater;

    public ForwardingLocationCallback(LocationUpdater locationUpdater) {
        this.locationUpdater = locationUpdater;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        locationUpdater.onLocationResult(locationResult);
    }
}
