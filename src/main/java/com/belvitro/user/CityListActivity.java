/*
 * Shows a scrollable list of cities and regions for choosing a trip's origin or destination.
 * onCreate clears the stored selected city and fills the list from two string arrays through
 * CityAdapter. It then sets the page title from the cityKey extra: 0 means the departure city and
 * any other number the arrival city. Back presses open home_booking instead of returning.
 */
package com.belvitro.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CityAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import base.BaseActivity;
import utils.AppPrefs;

public class CityListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView cityKeyView;
    /**
     * Raw lists filled from the toCities and regions string arrays; CityAdapter receives both.
     */
    private ArrayList cities;
    private ArrayList regions;
    private CityAdapter cityAdapter;

    private void setUpCityList(){
        cities = new ArrayList<String>();
        regions = new ArrayList<String>();

        recyclerView = findViewById(R.id.rcvCityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Handle cities
        String[] cityList = getResources().getStringArray(R.array.toCities);
        cities.addAll(Arrays.asList(cityList));
        // Handle regions
        String[] regionItem = getResources().getStringArray(R.array.regions);
        regions.addAll(Arrays.asList(regionItem));

        cityAdapter = new CityAdapter(this, this, cities, regions);
        recyclerView.setAdapter(cityAdapter);


    }



    @Override
    public void onBackNavigation() {
        // Go to Home
        startActivity(new Intent(CityListActivity.this, MainDrawerActivity.class));
    }

    @Override
    public void onDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onGpsStateChanged(boolean isClicked) {
        if(isClicked)
        {
            closeGpsDialog();
        }
        else
        {
            openGpsDialog();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if(isConnected)
        {
            closeInternetDialog();
        }
        else
        {
            openInternetDialog();
        }
    }
    @Override
    public void onApproved() {
        goWithAdminApproved();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // Starts home_booking without calling super or finish, so this activity stays on the back
        // stack.
        startActivity(new Intent(this, home_booking.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        // Clearing the selection first keeps a city picked on an earlier visit from carrying over.
        AppPrefs.setSelectedCity("");
        setUpCityList();
        // Set the status bar color to yellow using getWindow()
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_yellow));
        cityKeyView = findViewById(R.id.cityKey);
        // cityKey must be a numeric string, for example "0" gives the from-city title and "1" the
        // to-city title. A missing extra leaves empty text, and Integer.valueOf then throws
        // NumberFormatException.
        cityKeyView.setText(getIntent().getStringExtra("cityKey"));
        initToolbar();
        if(Integer.valueOf(cityKeyView.getText().toString()) == 0) {
            setToolbarTitle(getResources().getString(R.string.fromCityDetailBooking));
        }  else {
            setToolbarTitle(getResources().getString(R.string.toCityDetailBooking));
        }

    }


    @Override
    public void onClick(View v) {

    }
}
