package utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where a marker moving from one place to another stands at a fraction (0 to 1) of the way.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng from, LatLng to);

    /** Straight along latitude and longitude. */
    class LinearLatLngInterpolator implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            return new LatLng((to.latitude - from.latitude) * fraction + from.latitude,
                    (to.longitude - from.longitude) * fraction + from.longitude);
        }
    }
}
