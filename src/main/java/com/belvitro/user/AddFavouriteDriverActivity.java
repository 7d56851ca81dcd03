/*
 * Lets the user search for drivers by name and remove drivers from a favourites list shown in a
 * RecyclerView. searchDrivers and removeFavouriteDriver each post the session's user id and token
 * to the server. On success they change the shared driverList in place and notify the adapter,
 * which was built over that same list. Every way back out of the screen, the toolbar back action
 * included, returns RESULT_OK.
 */
package com.belvitro.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.models.datamodels.FavouriteDriver;
import com.belvitro.user.models.responsemodels.FavouriteDriverResponse;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import app.adapters.FavouriteDriverAdapter;
import app.fragment.FeedbackFragment;

import java.util.ArrayList;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;
import network.DateFormats;
import utils.AppLogger;
import utils.AppUtils;

public class AddFavouriteDriverActivity extends BaseActivity {

    private EditText driverSearchField;
    /**
     * Owned by this activity and handed to the adapter once. It is only ever cleared, refilled or
     * shrunk in place, never replaced, so the adapter keeps seeing the current rows.
     */
    private ArrayList<FavouriteDriver> driverList = new ArrayList<>();
    private TextView noDriverLabel;
    private FavouriteDriverAdapter driverAdapter;

    /**
     * Called from the adapter with the tapped row's index. The row's provider id goes in the
     * request. The row is taken out of driverList and the list refreshed only after the server
     * reports success, and the server's message is shown as a toast.
     */
    private void removeFavouriteDriver(final int position) {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("user_id", userSession.getUserId());
            jsonRequest.put("token", userSession.getToken());
            jsonRequest.put("provider_id", driverList.get(position).getId());

            ApiClient.getClient().create(ApiService.class)
                    .removeFavouriteProvider(ApiClient.toRequestBody(jsonRequest)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.hideProgress();
                    // An invalid response changes nothing here; only a valid body is inspected for
                    // success or an error code.
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            driverList.remove(position);
                            driverAdapter.notifyDataSetChanged();
                            AppUtils.showToast(response.body().getMessage(), AddFavouriteDriverActivity.this);
                        } else
                            AppUtils.showErrorToast(response.body().getErrorCode(), AddFavouriteDriverActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(FeedbackFragment.class.getSimpleName(), t);
                    AppUtils.hideProgress();
                }
            });
        } catch (JSONException e) {
            // If the request body cannot be built, the progress dialog opened above stays up and
            // nothing is sent.
            AppLogger.handleException("FeedbackFragment", e);
        }
    }

    private void setupDriverList() {
        RecyclerView rcvFavouriteDriver = findViewById(R.id.rcvFavouriteDriver);
        rcvFavouriteDriver.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous subclass routes the adapter's remove action to removeFavouriteDriver, and
        // setRemovable turns that action on for each row.
        driverAdapter = new FavouriteDriverAdapter(driverList) {
            @Override
            public void onItemRemove(int position) {
                removeFavouriteDriver(position);
            }
        };
        driverAdapter.setRemovable(true);
        rcvFavouriteDriver.setAdapter(driverAdapter);
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void onRetry() {
        retry();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing)
            showRefreshing();
        else
            hideRefreshing();
    }

    @Override
    public void onSwipeRefresh() {
        refreshData();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearchDriver:
                // The search text is trimmed, so leading and trailing spaces never reach the
                // server. An empty search is still sent.
                searchDrivers(driverSearchField.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite_driver);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_add_fav_driver));
        setupDriverList();
        noDriverLabel = findViewById(R.id.tvNoDriver);
        driverSearchField = findViewById(R.id.etSearchDriver);
        findViewById(R.id.btnSearchDriver).setOnClickListener(this);
        driverSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same search as the button and consumes the
                // event. Other editor actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchDrivers(driverSearchField.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerCallbacks(this);
    }

    /**
     * Sends the name as search_value. On success the current rows are replaced by the server's
     * provider list, and the "no driver" label shows only when that list is empty. On a server
     * error code the old rows stay on screen.
     */
    public void searchDrivers(String driverName) {

        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("user_id", userSession.getUserId());
            jsonRequest.put("token", userSession.getToken());
            jsonRequest.put("search_value", driverName);

            ApiClient.getClient().create(ApiService.class)
                    .getFavouriteDrivers(ApiClient.toRequestBody(jsonRequest)).enqueue(new Callback<FavouriteDriverResponse>() {
                @Override
                public void onResponse(Call<FavouriteDriverResponse> call, Response<FavouriteDriverResponse> response) {
                    AppUtils.hideProgress();
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {

                            driverList.clear();
                            driverList.addAll(response.body().getProviderList());
                            driverAdapter.notifyDataSetChanged();
                            noDriverLabel.setVisibility(driverList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else
                            AppUtils.showErrorToast(response.body().getErrorCode(), AddFavouriteDriverActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<FavouriteDriverResponse> call, Throwable t) {
                    AppLogger.handleThrowable(FeedbackFragment.class.getSimpleName(), t);
                    AppUtils.hideProgress();
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(FavouriteDriverActivity.class.getSimpleName(), e);
        }
    }
}
