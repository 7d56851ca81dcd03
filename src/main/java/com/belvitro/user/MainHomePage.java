package com.belvitro.user;

import android.os.Bundle;
import android.view.View;

import com.belvitro.user.components.CustomEventMapView;

import base.BaseActivity;
import utils.AppLogger;

/**
 * Displays a map in CustomEventMapView and configures it once the map is delivered to c().
 */
public class MainHomePage extends BaseActivity implements q5.f_2 {
    private CustomEventMapView mapView;
    private q5.c_2 googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home_page);
        mapView = findViewById(R.id.mapView);
        // The saved state goes to the view before a(this) is called.
        mapView.b(savedInstanceState);
        mapView.a(this);
    }

    /**
     * Requires googleMap, so call it only from c().
     */
    private void configureMap() {
        googleMap.g().e(true);
        googleMap.g().d(false);
        googleMap.i(1);
        googleMap.k(new q5.c_2.c_3() {
            @Override
            public boolean a(s5.f_2 marker) {
                boolean visible = true;
                // Always returns true for every marker.
                return visible;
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
    public void onAutoCompleteChanged(boolean isAutoComplete) {

    }

    @Override
    public void onApproved() {

    }

    @Override
    public void onLocationStateChanged(boolean isLocationEnables) {

    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void c(q5.c_2 map) {
        // The map must be stored before configureMap() uses it.
        googleMap = map;
        AppLogger.log("MapFragmentApp", "GoogleMapReady");
        configureMap();
        googleMap.e();
    }
}
