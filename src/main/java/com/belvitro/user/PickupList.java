package com.belvitro.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import adapters.PickupAdapter;

import com.belvitro.user.models.datamodels.PickupPoint;

import dc.b0_2;
import dc.b_2;
import dc.d_2;

import base.BaseActivity;

import api.ApiClient;
import api.ApiService;

import utils.AppLogger;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the pickup points for the city key passed in the "cityKey" intent extra.
 */
public class PickupList extends BaseActivity {
    public String cityKey;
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
    public void setOffline(boolean offline) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onToolbarBackClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_list);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.app_name));
        initViews();
        // The key is read before the request starts. The label below shows the raw key exactly as
        // received.
        cityKey=getIntent().getStringExtra("cityKey");
        loadPickupPoints(cityKey);
        cityLabel=findViewById(R.id.cityKey);
        cityLabel.setText(getIntent().getStringExtra("cityKey"));

    }

    private void initViews() {

    }

    /**
     * The city key is sent as given. The progress dialog is hidden on both the response path and
     * the failure path.
     */
    private void loadPickupPoints(String cityKey) {
        AppUtils.showProgress(PickupList.this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);


        b_2<List<PickupPoint>> call = ApiClient.getInstance().b(ApiService.class).getPickupPoints(cityKey);

        call.w(new d_2<List<PickupPoint>>() {
            @Override
            public void a(b_2<List<PickupPoint>> call, b0_2<List<PickupPoint>> response) {
                if (responseChecker.isValid(response)) {
                    List<PickupPoint> res = response.a();
                    // Results are appended to the existing list rather than replacing it, so
                    // loading again would add the same points a second time.
                    pickupPoints.addAll(Arrays.asList(res.toArray()));
                    pickupAdapter.notifyDataSetChanged();
                } else {
                    AppUtils.showErrorCode(response.a().hashCode(), PickupList.this);
                }
                AppUtils.hideProgress();
            }

            @Override
            public void b(b_2<List<PickupPoint>> call, Throwable t) {
                AppLogger.logError(BustListActivity.class.getSimpleName(), t);
                AppUtils.showError(BustListActivity.class.getSimpleName(), PickupList.this);
                AppUtils.hideProgress();
            }
        });
    }

}
