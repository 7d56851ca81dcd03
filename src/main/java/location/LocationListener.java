package location;

import com.belvitro.user.MainDrawerActivity;

/**
 * A screen hosted by MainDrawerActivity that hears the rider's smoothed location
 * (onLocationUpdate) and the location service's events.
 */
public interface LocationListener extends MainDrawerActivity.LocationUpdateListener {

    void onEventReceived(LocationEvent event);
}
