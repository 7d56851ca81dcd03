/*
 * Shows the signed-in user's referral code from the session and fetches the total referral credit,
 * displayed with the current trip's currency code. The user can share the code through a system
 * chooser. The base activity's network, retry, logout and back callbacks are wired to its dialogs
 * and navigation, and the listeners are registered again on every resume.
 */
package com.belvitro.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvitro.user.components.MyFontButton;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralDisplayActivtiy extends BaseActivity {

    private MyFontTextView referralCodeText;
    private MyFontButton shareReferralButton;
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_referral_display);

        // Lets the content lay out behind the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_referral));
        referralCodeText= findViewById(R.id.tvUserReferralCode);
        shareReferralButton= findViewById(R.id.btnShareReferralCode);
        shareReferralButton.setOnClickListener(this);

        // The code is set directly from the session; only the credit needs a network call.
        referralCodeText.setText(userSession.getReferralCode());
        loadReferralCredit();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on each resume so network and callback events reach this screen after it
        // returns to the foreground.
        setNetworkListener(this);
        registerCallbacks(this);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }

    }

    @Override
    public void onRetry() {
        retry();
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // A connected state closes the no-internet dialog and a disconnected state opens it.
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onLogout() {
        logout();
    }

    @Override
    public void onBackNavigation() {
        // Toolbar back goes through onBackPressed, so it gets the same slide-out transition.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The normal back handling closes the screen, and the slide transition is applied after
        // it.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
    // Only the share button is registered with this listener, and any other id matches no case.
    switch (view.getId()){
        case R.id.btnShareReferralCode:
            shareReferralCode();
            break;
    }
    }

    /**
     * Posts the session token and user id. On success it writes the total credit followed by the
     * currency code; otherwise it shows the error code as a toast. No progress dialog is shown,
     * and a failed call is only logged.
     */
    private void loadReferralCredit() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", userSession.getToken());
            jsonObject.put("user_id", userSession.getUserId());

            Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class).getReferralCredit(ApiClient.toRequestBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            // The credit view is looked up on each reply rather than kept in a
                            // field.
                            TextView creditText = findViewById(R.id.tvUserReferralCradit);
                            // For example, a total credit of 25 with currency code USD shows as
                            // "25 USD".
                            creditText.setText(String.format("%s %s",response.body().getTotalReferralCredit(), CurrentTrip.getInstance().getCurrencyCode()));
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), ReferralDisplayActivtiy.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(ReferralDisplayActivtiy.class.getSimpleName(), t);
                }
            });
        }catch (JSONException e){
            AppLogger.handleException(ReferralDisplayActivtiy.class.getSimpleName(),e);
        }
    }

    /**
     * share referral code to other applications
     */
    private void shareReferralCode(){
        // A plain-text send intent joins the app name, the referral message and the code with
        // single spaces. createChooser lets the user pick the target app each time.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT,this.getResources().getString(R.string.app_name)+ " "+this.getResources().getString(R.string.msg_my_referral_code_is)+ " "+userSession.getReferralCode());
        this.startActivity(Intent.createChooser(share, this.getResources().getString(R.string.text_referral_share_with_)));
    }
}
