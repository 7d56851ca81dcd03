/*
 * Shows a normal-type map in CustomEventMapView and sets it up when the map arrives through
 * onMapReady. The location button is on, the map toolbar is off and marker clicks are consumed.
 * Until that callback runs, googleMap is null.
 */
package com.belvitro.user;

import android.os.Bundle;
import android.view.View;

import com.belvitro.user.components.CustomEventMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import base.BaseActivity;
import utils.AppLogger;

/**
 * Displays a map in CustomEventMapView and configures it once the map is delivered to onMapReady().
 */
public class MainHomePage extends BaseActivity implements OnMapReadyCallback {
    private CustomEventMapView mapView;
    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home_page);
        mapView = findViewById(R.id.mapView);
        // The saved state goes to the view before getMapAsync(this) is called.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    /**
     * Requires googleMap, so call it only from onMapReady().
     */
    private void configureMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so the map neither moves the camera to the
                // marker nor opens its info window.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackNavigation() {

    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    @Override
    public void onApproved() {

    }

    @Override
    public void onGpsStateChanged(boolean isEnabled) {

    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        AppLogger.debug("MapFragmentApp", "GoogleMapReady");
        configureMap();
        // Any markers or shapes left on the map are removed after setup, so it starts empty.
        googleMap.clear();
    }
}
