/*
 * Fetches the rider's trips when the screen is created, and again on onRetry. It turns them into
 * the flat row list and the set of header positions that the adapter reads. Both collections are
 * final and given to the adapter at creation, so they are only cleared and refilled, never
 * replaced, before notifyDataSetChanged. Admin approval and decline go to the base class handlers.
 * The no-internet dialog follows connectivity while the screen is resumed.
 */
package com.belvitro.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.models.datamodels.TripHistory;
import com.belvitro.user.models.responsemodels.TripHistoryResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.adapters.TripHistoryAdapter;
import base.BaseActivity;
import network.ApiClient;
import network.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.AppUtils;

/**
 * The rider's past trips, newest first, under a header row for each day. As TripHistoryAdapter
 * expects, a header row holds the first trip of its day again.
 */
public class TripHistoryActivity extends BaseActivity {

    private final ArrayList<TripHistory> rows = new ArrayList<>();
    /**
     * Holds the indices in rows that are header rows, kept in ascending order by the TreeSet.
     */
    private final TreeSet<Integer> separatorPositions = new TreeSet<>();
    private TripHistoryAdapter historyAdapter;
    private RecyclerView historyRecycler;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        initToolbar();
        setToolbarTitle(getString(R.string.text_trip_history));
        emptyView = findViewById(R.id.tvNoHistory);
        historyRecycler = findViewById(R.id.rcvTripHistory);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new TripHistoryAdapter(this, rows, separatorPositions);
        historyRecycler.setAdapter(historyAdapter);
        loadTripHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerCallbacks(this);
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
    public void onApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onDeclined() {
        goWithAdminDeclined();
    }

    /**
     * A retry fetches the history again and rebuilds the whole list.
     */
    @Override
    public void onRetry() {
        loadTripHistory();
    }

    @Override
    public void onClick(View view) {
    }

    private void loadTripHistory() {
        // The progress dialog is hidden in both callbacks. A response that is valid but
        // unsuccessful shows the server's error code as a toast and leaves the list unchanged.
        AppUtils.showProgress(this, getString(R.string.msg_loading), false, null);
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userSession.getUserId());
            json.put("token", userSession.getToken());
            ApiClient.getClient().create(ApiService.class).getTripHistory(ApiClient.toRequestBody(json))
                    .enqueue(new Callback<TripHistoryResponse>() {
                        @Override
                        public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                            AppUtils.hideProgress();
                            if (parseContent.isValidResponse(response)) {
                                if (response.body().isSuccess()) {
                                    showTrips(response.body().getTrips());
                                } else {
                                    AppUtils.showErrorToast(response.body().getErrorCode(), TripHistoryActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                            AppLogger.handleThrowable(TAG, t);
                            AppUtils.hideProgress();
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException(TAG, e);
        }
    }

    /**
     * A new day starts a header row, which the adapter labels from that day's first trip.
     */
    private void showTrips(List<TripHistory> trips) {
        rows.clear();
        separatorPositions.clear();
        String lastDay = null;
        for (TripHistory trip : trips) {
            // A create time that fails to parse leaves the day empty, so consecutive trips with
            // such times share one header.
            String day = "";
            try {
                day = parseContent.dateFormat.format(parseContent.serverDateFormat.parse(trip.getUserCreateTime()));
            } catch (ParseException e) {
                AppLogger.handleException(TAG, e);
            }
            // lastDay starts as null, so the first trip always opens a header. Example: trips A
            // and B on one day, then C on the next, give rows A, A, B, C, C with headers at 0 and
            // 3.
            if (!day.equals(lastDay)) {
                // The index is taken before the header is added, so it points at the header row
                // itself and not at the trip row after it.
                separatorPositions.add(rows.size());
                rows.add(trip);
                lastDay = day;
            }
            rows.add(trip);
        }
        historyAdapter.notifyDataSetChanged();
        // An empty trip list shows the empty view and hides the list.
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        historyRecycler.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
