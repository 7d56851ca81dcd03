package com.belvitro.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FavouriteDriverAdapter;
import app.fragment.FeedbackFragment;

import com.belvitro.user.models.datamodels.FavouriteDriver;
import com.belvitro.user.models.responsemodels.FavouriteDriverResponse;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import java.util.ArrayList;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import api.ApiService;
import api.DateFormats;

import utils.AppLogger;
import utils.AppUtils;

public class FavouriteDriverActivity extends BaseActivity {
    private RecyclerView driverRecycler;
    private FavouriteDriverAdapter driverAdapter;
    private TextView emptyView;

    private ArrayList<FavouriteDriver> drivers = new ArrayList<>();

    private void loadDrivers() {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", appPrefs.getUserId());
            json.put("token", appPrefs.getToken());

            ApiService service = ApiClient.getInstance().create(ApiService.class);

            ApiCall<FavouriteDriverResponse> request = service.getFavouriteDrivers(ApiClient.toRequestBody(json));
            request.enqueue(new ApiCallback<FavouriteDriverResponse>() {
                @Override
                public void onSuccess(ApiCall<FavouriteDriverResponse> call, ApiResponse<FavouriteDriverResponse> response) {
                    AppUtils.hideProgress();
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            drivers.clear();
                            drivers.addAll(response.body().getProviderList());
                            driverAdapter.notifyDataSetChanged();
                            if (drivers.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                driverRecycler.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                driverRecycler.setVisibility(View.VISIBLE);
                            }
                        } else {
                            AppUtils.showApiError(response.body().getErrorCode(), FavouriteDriverActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(ApiCall<FavouriteDriverResponse> call, Throwable error) {
                    AppLogger.error(FeedbackFragment.class.getSimpleName(), error);
                    AppUtils.hideProgress();
                }
            });

        } catch (JSONException e) {
            AppLogger.warn(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    private void setupRecycler() {
        driverRecycler = (RecyclerView) findViewById(R.id.rcvFavouriteDriver);
        driverRecycler.setLayoutManager(new LinearLayoutManager(this));
        driverAdapter = new FavouriteDriverAdapter(drivers) {
            @Override
            public void onRemove(int position) {
                removeDriver(position);
            }
        };
        driverRecycler.setAdapter(driverAdapter);
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onNetworkStateChanged(boolean isActive) {
        if (isActive) {
            hideNetworkDialog();
        } else {
            showNetworkDialog();
        }
    }


    @Override
    public void onAccountApproved() {
        handleAccountApproved();
    }

    @Override
    public void onGpsStateChanged(boolean isActive) {
        if (isActive) {
            hideGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onAccountDeclined() {
        handleAccountDeclined();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 31 && resultCode == RESULT_OK) {

            loadDrivers();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btnAddDriver) {
            Intent intent = new Intent(this, AddFavouriteDriverActivity.class);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_driver);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_favourite_driver));
        emptyView = (TextView) findViewById(R.id.tvNoFavourite);

        ((Button) findViewById(R.id.btnAddDriver)).setOnClickListener(this);
        setupRecycler();
        loadDrivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        setAccountStatusListener(this);
    }

    public void removeDriver(int position) {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", appPrefs.getUserId());
            json.put("token", appPrefs.getToken());
            json.put("provider_id", drivers.get(position).getId());

            ApiService service = ApiClient.getInstance().create(ApiService.class);

            ApiCall<IsSuccessResponse> request = service.removeFavouriteDriver(ApiClient.toRequestBody(json));
            request.enqueue(new ApiCallback<IsSuccessResponse>() {
                @Override
                public void onSuccess(ApiCall<IsSuccessResponse> call, ApiResponse<IsSuccessResponse> response) {
                    AppUtils.hideProgress();
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            drivers.remove(position);
                            driverAdapter.notifyDataSetChanged();
                            if (drivers.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                driverRecycler.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                driverRecycler.setVisibility(View.VISIBLE);
                            }
                            AppUtils.showMessage(response.body().getMessage(), FavouriteDriverActivity.this);
                        } else {
                            AppUtils.showApiError(response.body().getErrorCode(), FavouriteDriverActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(ApiCall<IsSuccessResponse> call, Throwable error) {
                    AppLogger.error(FeedbackFragment.class.getSimpleName(), error);
                    AppUtils.hideProgress();
                }
            });

        } catch (JSONException e) {
            AppLogger.warn(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }
}
