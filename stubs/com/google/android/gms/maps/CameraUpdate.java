/* Stand-in for the Google Maps SDK: a camera move, either to a position or to frame some bounds. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    /**
     * Framing bounds centres them, north up and flat. The zoom that fits them depends on drawn
     * pixels, which this map has none of, so the zoom stays.
     */
    CameraPosition applyTo(CameraPosition current) {
        return position != null ? position : new CameraPosition(bounds.getCenter(), current.zoom, 0, 0);
    }
}
