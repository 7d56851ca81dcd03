/*
 * Shows the pickup points for one city. The city key from the launch intent is sent to the
 * pickup-points endpoint, and the returned points are appended to the list the adapter holds. The
 * same key is shown as a label. The network, loading, retry, logout and click callbacks required
 * by the base activity do nothing here; only back navigation acts.
 */
package com.belvitro.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PickupAdapter;

import com.belvitro.user.models.datamodels.PickupPoint;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PickupList extends BaseActivity {
    /**
     * City key read from the launch extra "cityKey". It is null when the extra is absent.
     */
    public String cityKey;
    /**
     * Raw list shared with the adapter. Replies are appended in place and the list is never
     * cleared, so each load adds to it.
     */
    private ArrayList pickupPoints;
    private PickupAdapter pickupAdapter;
    private TextView cityLabel;
    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onNetworkStateChanged(boolean offline) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_list);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.app_name));
        // initViews must run before loadPickupPoints, because the reply appends to the list and
        // notifies the adapter created there.
        initViews();
        cityKey=getIntent().getStringExtra("cityKey");
        loadPickupPoints(cityKey);
        cityLabel=findViewById(R.id.cityKey);
        cityLabel.setText(getIntent().getStringExtra("cityKey"));

    }

    private void initViews() {

        pickupPoints = new ArrayList();
        RecyclerView recyclerView = findViewById(R.id.rcvPickupList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        pickupAdapter = new PickupAdapter(this, this, pickupPoints);
        recyclerView.setAdapter(pickupAdapter);

    }

    private void loadPickupPoints(String cityKey) {
        AppUtils.showProgress(PickupList.this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);


        Call<List<PickupPoint>> call = ApiClient.getClient().create(ApiService.class).getPickupPoints(cityKey);

        call.enqueue(new Callback<List<PickupPoint>>() {
            @Override
            public void onResponse(Call<List<PickupPoint>> call, Response<List<PickupPoint>> response) {
                if (parseContent.isValidResponse(response)) {
                    List<PickupPoint> res = response.body();
                    // Each reply item is appended; for example, three points extend the list by
                    // three. The adapter then redraws everything.
                    pickupPoints.addAll(Arrays.asList(res.toArray()));
                    pickupAdapter.notifyDataSetChanged();
                } else {
                    // An invalid response shows a toast keyed on the HTTP status code rather than
                    // on an error code in the body.
                    AppUtils.showErrorToast(response.code(), PickupList.this);
                }
                AppUtils.hideProgress();
            }

            @Override
            public void onFailure(Call<List<PickupPoint>> call, Throwable t) {
                AppLogger.handleThrowable(PickupList.class.getSimpleName(), t);
                AppUtils.showNetworkError(PickupList.this);
                AppUtils.hideProgress();
            }
        });
    }

}
