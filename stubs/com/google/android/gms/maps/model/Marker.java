/* Stand-in for the Google Maps SDK: a marker on the in-memory map, made by GoogleMap.addMarker. */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private float anchorU;
    private float anchorV;
    private float rotation;

    /** The Maps SDK's own constructor is internal; GoogleMap.addMarker uses this one. */
    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public float getRotation() {
        return rotation;
    }
}
