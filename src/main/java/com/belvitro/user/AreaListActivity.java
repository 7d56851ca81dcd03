package com.belvitro.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvitro.user.models.datamodels.Parcel;

import dc.b0_2;
import dc.b_2;
import dc.d_2;

import adapters.ParcelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;
import utils.AppPrefs;
import utils.AppUtils;

/**
 * Loads parcels for the selected country and shows the city passed in by the caller.
 */
public class AreaListActivity extends BaseActivity {

    private ParcelAdapter parcelAdapter;
    private TextView cityLabel;
    public String city;
    private ArrayList parcelList;

    private void loadParcels(String city) {
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        // The request is scoped by the country stored in preferences, not by the city argument.
        String country_id= AppPrefs.getSelectedCountry();
        ApiClient.getInstance().b(ApiService.class)
                .getParcels(country_id).w(new d_2<List<Parcel>>() {
            @Override
            public void a(b_2<List<Parcel>> call, b0_2<List<Parcel>> response) {
                if (responseHandler.isValidResponse(response)) {
                    List<Parcel> areaListModels = response.a();
                    // Results are added to whatever parcelList already holds.
                    parcelList.addAll(Arrays.asList(areaListModels.toArray()));
                    parcelAdapter.notifyDataSetChanged();
                } else {
                    AppUtils.showErrorMessage(response.a().hashCode(), AreaListActivity.this);
                }
                // The progress dialog is closed after a response whether or not it is valid.
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void b(b_2<List<Parcel>> call, Throwable t) {

            }
        });
    }

    private void setupParcelList() {
    }


    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onRetryClicked() {

    }

    @Override
    public void setRefreshing(boolean WalletRefreshing) {

    }

    @Override
    public void onSwipeRefresh() {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_list);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.app_name));
        cityLabel = (TextView) findViewById(R.id.cityKey);
        // The label text comes from the intent extra keyed "0", while the city value comes from
        // the "city" extra.
        cityLabel.setText(getIntent().getStringExtra("0"));
        city = getIntent().getStringExtra("city");

        setupParcelList();
        loadParcels(city);
    }


}
