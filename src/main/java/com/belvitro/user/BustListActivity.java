/*
 * Shows the bus routes between two cities on a date passed in the launching Intent. onCreate reads
 * the extras, starts a shimmer placeholder, binds an empty list to RoutesAdapter and calls
 * fetchRoutes. The fetch callback appends the server's routes to that same list and hides the
 * shimmer. Back navigation opens home_booking instead of finishing.
 */
package com.belvitro.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.datamodels.Routes;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.BaseActivity;

import app.adapters.RoutesAdapter;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppUtils;

public class BustListActivity extends BaseActivity {

    /**
     * Raw list shared by reference with RoutesAdapter. setupRecyclerView must create it before
     * fetchRoutes runs, because the callback appends to it and notifies the adapter.
     */
    private ArrayList routes;
    /**
     * Filled from Intent extras in onCreate. Any extra the caller did not set is null.
     */
    private String fromCity,toCity, date, pickUp, dayName;
    private RecyclerView recyclerView;
    private RoutesAdapter adapter;
    private ShimmerFrameLayout shimmerLayout;

    private MyFontTextView fromToText;
    private MyFontTextView dayNameText;
    private MyFontTextView toCityText;
    private MyFontTextView dateText;

    /**
     * Sends fromCity, toCity and date to getRoutes. The reply is a plain list of routes with no
     * success wrapper.
     */
    private void fetchRoutes() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getRoutes(fromCity, toCity, date).enqueue(new Callback<List<Routes>>() {
            @Override
            public void onResponse(Call<List<Routes>> call, Response<List<Routes>> response) {
                // Only here is the shimmer stopped and hidden. The error and failure paths below
                // leave it as it is.
                if (parseContent.isValidResponse(response)) {

                    List<Routes> fetchedRoutes = response.body();
                    // The routes are copied through an array into the raw list the adapter already
                    // holds, so notifyDataSetChanged is enough to show them without a new adapter.
                    routes.addAll(Arrays.asList(fetchedRoutes.toArray()));

                    adapter.notifyDataSetChanged();

                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);

                } else {
                    // The HTTP status code is passed as the error code for the toast.
                    AppUtils.showErrorToast(response.code(), BustListActivity.this);
                    AppUtils.hideProgress();
                }
            }

            @Override
            public void onFailure(Call<List<Routes>> call, Throwable t) {
                AppLogger.handleThrowable(BustListActivity.class.getSimpleName(), t);
                AppUtils.showNetworkError(BustListActivity.this);
                AppUtils.hideProgress();
            }
        });
    }

    private void setupRecyclerView() {
        routes = new ArrayList();
        recyclerView = findViewById(R.id.rcvBusList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoutesAdapter(BustListActivity.this, BustListActivity.this, routes);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bust_list);

        Window window = getWindow();
        // Drawing the system bar background is required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_yellow));

        // Search inputs come from the launching Intent, and fetchRoutes reads them, so they are
        // set before it runs.
        fromCity=getIntent().getStringExtra("fromCity");
        toCity=getIntent().getStringExtra("toCity");
        date=getIntent().getStringExtra("date");
        pickUp=getIntent().getStringExtra("pickUp");
        dayName=getIntent().getStringExtra("dayName");

        // The placeholder stays visible until a valid route response arrives.
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.startShimmer();
        shimmerLayout.animate();
        shimmerLayout.setVisibility(View.VISIBLE);

        initToolbar();

        setToolbarTitle(getResources().getString(R.string.bus_list));

        // Order matters: the list and adapter must exist before fetchRoutes, whose callback uses
        // both.
        setupRecyclerView();

        fetchRoutes();

        // Header fields repeat the search inputs: the origin city, day name, destination city and
        // date.
        fromToText = findViewById(R.id.tvfromTo);
        fromToText.setText(fromCity);

        dayNameText = findViewById(R.id.tvDayName);
        dayNameText.setText(dayName);
        toCityText = findViewById(R.id.airport_shortcode2);
        toCityText.setText(toCity);
        dateText = findViewById(R.id.route_date);
        dateText.setText(date);

        // Requests the phone-state permission only when it is not already granted. The result
        // arrives with request code 1003.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1003);
        }
    }

    @Override
    public void onDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onBackNavigation() {
        // Starts a new home_booking screen without finishing this one, so this screen stays in the
        // back stack.
        this.startActivity(new Intent(this, home_booking.class));
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onGpsStateChanged(boolean isConnected) {
        if (isConnected) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onClick(View view) {

    }

}
