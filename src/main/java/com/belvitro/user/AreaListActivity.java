/*
 * Shows a list of parcels fetched from the server in a RecyclerView, with a header label taken
 * from the launching intent. onCreate reads the extras and builds the list and its adapter first,
 * then starts the fetch. The callback appends to that shared list and notifies the adapter.
 */
package com.belvitro.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.models.datamodels.Parcel;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import app.adapters.ParcelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;
import utils.AppPrefs;
import utils.AppUtils;

public class AreaListActivity extends BaseActivity {

    private ParcelAdapter parcelAdapter;
    private TextView cityLabel;
    /**
     * Set from the "city" extra in onCreate and passed to loadParcels.
     */
    public String city;
    /**
     * A raw list shared with the adapter. The fetch callback fills it in place, so it must be
     * created in setupParcelList before loadParcels runs.
     */
    private ArrayList parcelList;

    private void loadParcels(String city) {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        // The request is keyed by the country id stored in AppPrefs; the city argument does not go
        // into the call.
        String countryId= AppPrefs.getSelectedCountry();
        ApiClient.getClient().create(ApiService.class)
                .getParcels(countryId).enqueue(new Callback<List<Parcel>>() {
            @Override
            public void onResponse(Call<List<Parcel>> call, Response<List<Parcel>> response) {
                if (parseContent.isValidResponse(response)) {
                    List<Parcel> parcels = response.body();
                    // The parcels are appended without clearing, so each call to loadParcels adds
                    // its results after any rows already shown.
                    parcelList.addAll(Arrays.asList(parcels.toArray()));
                    parcelAdapter.notifyDataSetChanged();
                } else {
                    // A response that fails validation shows an error toast built from its HTTP
                    // status code. The progress dialog is then hidden on both branches.
                    AppUtils.showErrorToast(response.code(), AreaListActivity.this);
                }
                AppUtils.hideProgress();
            }

            @Override
            public void onFailure(Call<List<Parcel>> call, Throwable t) {
                // On a transport failure only a network error is shown.
                AppUtils.showNetworkError(AreaListActivity.this);

            }
        });
    }

    private void setupParcelList() {
        parcelList = new ArrayList();
        RecyclerView recyclerView = findViewById(R.id.rcvAreaList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        parcelAdapter = new ParcelAdapter(this, this, parcelList);
        recyclerView.setAdapter(parcelAdapter);
    }


    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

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
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.app_name));
        cityLabel = findViewById(R.id.cityKey);
        // The header text comes from an extra keyed "0", separate from the "city" extra read on
        // the next line.
        cityLabel.setText(getIntent().getStringExtra("0"));
        city = getIntent().getStringExtra("city");

        setupParcelList();
        loadParcels(city);
    }


}
