/*
 * Stand-in for the Google Maps SDK: a line on the in-memory map, made by GoogleMap.addPolyline
 * from the options' points at that moment.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final List<Polyline> shownOn;

    /** Joins the map's list of lines; the Maps SDK's own constructor is internal. */
    public Polyline(PolylineOptions options, List<Polyline> shownOn) {
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        this.shownOn = shownOn;
        shownOn.add(this);
    }

    public void remove() {
        shownOn.remove(this);
    }
}
