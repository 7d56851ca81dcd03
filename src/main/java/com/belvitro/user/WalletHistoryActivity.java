/*
 * Lists the signed-in user's wallet transactions and opens a detail screen for the one tapped.
 * onCreate sets up the RecyclerView over an empty list, then posts a single request built from the
 * session token and user id. The response callback appends the returned entries to that same list
 * and refreshes the adapter. A tap hands the tapped entry to WalletDetailActivity.
 */
package com.belvitro.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.WalletHistoryAdapter;

import base.BaseActivity;

import com.belvitro.user.models.datamodels.WalletHistory;
import com.belvitro.user.models.responsemodels.WalletHistoryResponse;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;

import listeners.OnItemClickListener;
import listeners.RecyclerItemTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;
import utils.AppLogger;
import utils.AppUtils;

public class WalletHistoryActivity extends BaseActivity {

    private RecyclerView walletRecyclerView;
    private ArrayList<WalletHistory> walletHistoryList;
    private WalletHistoryAdapter walletAdapter;

    public static final String TAG = WalletHistoryActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_wallet_history));

        walletRecyclerView = findViewById(R.id.rcvWalletData);

        // Must come before loadWalletHistory, because the response callback writes into
        // walletHistoryList and walletAdapter, which are created here.
        setupRecyclerView();
        loadWalletHistory();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sends token, user_id and type 10 as a JSON request body. The call is asynchronous, so this
     * returns at once while the progress dialog stays up.
     */
    private void loadWalletHistory() {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", userSession.getToken());
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("type", 10);
            ApiClient.getClient().create(ApiService.class).getWalletHistory(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<WalletHistoryResponse>() {
                @Override
                public void onResponse(Call<WalletHistoryResponse> call, Response<WalletHistoryResponse> response) {
                    // The progress dialog is dismissed as soon as isValidResponse passes. This
                    // happens before the success flag is checked, so both branches below run with
                    // it closed.
                    if (parseContent.isValidResponse(response)) {
                        AppUtils.hideProgress();
                        if (response.body().isSuccess()) {
                            // The list was created empty in setupRecyclerView and this request
                            // runs once per onCreate, so the entries appear exactly once. The
                            // adapter holds this same list, so notifyDataSetChanged is enough to
                            // show them.
                            walletHistoryList.addAll(response.body().getWalletHistory());
                            walletAdapter.notifyDataSetChanged();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), WalletHistoryActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<WalletHistoryResponse> call, Throwable t) {
                    AppLogger.handleThrowable(WalletHistoryActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(WalletHistoryActivity.this);
                }
            });
        } catch (JSONException e) {
            // put only throws for invalid keys or values. In that case no request is sent.
            AppLogger.handleException(TAG, e);
        }
    }

    private void setupRecyclerView() {
        walletHistoryList = new ArrayList<>();
        walletRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        walletAdapter = new WalletHistoryAdapter(this, walletHistoryList);
        walletRecyclerView.setAdapter(walletAdapter);
        // The touch position is used as an index into walletHistoryList, which is the list the
        // adapter draws, so position and entry line up.
        walletRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, walletRecyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openWalletDetail(walletHistoryList.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void openWalletDetail(WalletHistory walletHistory) {
        Intent intent = new Intent(this, WalletDetailActivity.class);
        // The key "BUNDLE" must match the one WalletDetailActivity reads with getParcelable.
        intent.putExtra("BUNDLE", walletHistory);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
        onBackPressed();
    }

    @Override
    public void setLogoVisibility(boolean showLogo) {
        if (showLogo) {
            showToolbarLogo();
        } else {
            hideToolbarLogo();
        }
    }

    @Override
    public void setBackArrowVisibility(boolean showBackArrow) {
        if (showBackArrow) {
            showToolbarBackArrow();
        } else {
            hideToolbarBackArrow();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the slide-in-right transition used by openWalletDetail.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
