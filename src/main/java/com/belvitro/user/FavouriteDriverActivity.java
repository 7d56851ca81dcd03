/*
 * Shows the signed-in user's favourite drivers fetched from the server, and lets the user remove
 * one or open a screen to add one. onCreate builds the recycler over the drivers list and then
 * calls loadDrivers to fill it. A row's remove event reaches removeDriver, which asks the server
 * first and drops the entry locally only after a successful reply. Coming back from the add screen
 * with RESULT_OK reloads the whole list. After each change the adapter is notified, and the
 * empty-state text and the list swap visibility depending on whether any drivers remain.
 */
package com.belvitro.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FavouriteDriverAdapter;
import app.fragment.FeedbackFragment;

import com.belvitro.user.models.datamodels.FavouriteDriver;
import com.belvitro.user.models.responsemodels.FavouriteDriverResponse;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;
import network.DateFormats;

import utils.AppLogger;
import utils.AppUtils;

public class FavouriteDriverActivity extends BaseActivity {
    private RecyclerView driverRecycler;
    private FavouriteDriverAdapter driverAdapter;
    private TextView emptyView;

    /**
     * The list passed to the adapter in setupRecycler. loadDrivers and removeDriver change it in
     * place instead of replacing it, and then notify the adapter.
     */
    private ArrayList<FavouriteDriver> drivers = new ArrayList<>();

    /**
     * Posts user_id and token from the session to the favourite-drivers endpoint while a
     * non-cancelable progress dialog shows. The call is enqueued, so this returns before the list
     * changes and the callback does the UI work later.
     */
    private void loadDrivers() {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userSession.getUserId());
            json.put("token", userSession.getToken());

            ApiService service = ApiClient.getClient().create(ApiService.class);

            Call<FavouriteDriverResponse> request = service.getFavouriteDrivers(ApiClient.toRequestBody(json));
            request.enqueue(new Callback<FavouriteDriverResponse>() {
                @Override
                public void onResponse(Call<FavouriteDriverResponse> call, Response<FavouriteDriverResponse> response) {
                    // Hidden before the validity check, so the dialog closes whether or not the
                    // response turns out to be usable.
                    AppUtils.hideProgress();
                    // Only a response that passes isValidResponse is read; any other response
                    // leaves the list and views as they were.
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            // Clearing before addAll replaces the contents with the server's list.
                            // A reload after adding a driver therefore shows each driver once
                            // instead of appending to the old rows.
                            drivers.clear();
                            drivers.addAll(response.body().getProviderList());
                            driverAdapter.notifyDataSetChanged();
                            // With zero providers returned, tvNoFavourite is shown and the list is
                            // hidden; with one or more, the reverse.
                            if (drivers.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                driverRecycler.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                driverRecycler.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On an unsuccessful body, the server's error code goes to
                            // showErrorToast and the current list stays on screen unchanged.
                            AppUtils.showErrorToast(response.body().getErrorCode(), FavouriteDriverActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<FavouriteDriverResponse> call, Throwable error) {
                    // A network or conversion failure is only logged and the progress dialog is
                    // hidden; the list is not touched.
                    AppLogger.handleThrowable(FeedbackFragment.class.getSimpleName(), error);
                    AppUtils.hideProgress();
                }
            });

        } catch (JSONException e) {
            // If building the JSON body fails, no request is sent.
            AppLogger.handleException(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Must run before loadDrivers, because the response callback uses driverRecycler and
     * driverAdapter; onCreate calls the two in that order.
     */
    private void setupRecycler() {
        driverRecycler = findViewById(R.id.rcvFavouriteDriver);
        driverRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous subclass passes the adapter's row-removal event, with its position, to
        // removeDriver.
        driverAdapter = new FavouriteDriverAdapter(drivers) {
            @Override
            public void onItemRemove(int position) {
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
    public void onNetworkStateChanged(boolean isConnected) {
        // Called by the network listener registered in onResume, so the offline dialog follows
        // connectivity while this screen is active.
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }


    @Override
    public void onApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onGpsStateChanged(boolean isEnabled) {
        if (isEnabled) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onDeclined() {
        goWithAdminDeclined();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 31 is the request code used in onClick to start AddFavouriteDriverActivity. Only an OK
        // result from that screen reloads the list; a cancelled return leaves it as it is.
        if (requestCode == 31 && resultCode == RESULT_OK) {

            loadDrivers();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse of the slide played when the add screen opens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnAddDriver) {
            Intent intent = new Intent(this, AddFavouriteDriverActivity.class);
            // Started for a result so that onActivityResult can reload the list when the add
            // screen finishes.
            startActivityForResult(intent, 31);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_driver);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_favourite_driver));
        // Looked up before loadDrivers runs, because the response callback toggles its visibility.
        emptyView = findViewById(R.id.tvNoFavourite);

        findViewById(R.id.btnAddDriver).setOnClickListener(this);
        setupRecycler();
        loadDrivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered on every resume, so network and approval callbacks reach this
        // screen while it is in front.
        setNetworkListener(this);
        registerCallbacks(this);
    }

    /**
     * Removes the favourite at an adapter position. It sends that driver's id with the session
     * credentials and changes the list only after the server confirms. The position must be a
     * valid index into drivers at call time, because get(position) runs before the request is
     * sent.
     */
    public void removeDriver(int position) {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userSession.getUserId());
            json.put("token", userSession.getToken());
            json.put("provider_id", drivers.get(position).getId());

            ApiService service = ApiClient.getClient().create(ApiService.class);

            Call<IsSuccessResponse> request = service.removeFavouriteProvider(ApiClient.toRequestBody(json));
            request.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.hideProgress();
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            // The removal uses the position captured when the request was made,
                            // and it happens only on a successful reply. A failed call leaves the
                            // row in place.
                            drivers.remove(position);
                            driverAdapter.notifyDataSetChanged();
                            if (drivers.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                driverRecycler.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                driverRecycler.setVisibility(View.VISIBLE);
                            }
                            // The server's own message is shown to confirm the removal.
                            AppUtils.showToast(response.body().getMessage(), FavouriteDriverActivity.this);
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), FavouriteDriverActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable error) {
                    AppLogger.handleThrowable(FeedbackFragment.class.getSimpleName(), error);
                    AppUtils.hideProgress();
                }
            });

        } catch (JSONException e) {
            AppLogger.handleException(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }
}
