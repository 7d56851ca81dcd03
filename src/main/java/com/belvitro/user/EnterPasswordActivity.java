/*
 * Second sign-in step: it takes the phone number and country passed by the previous screen, asks
 * for a password, and logs in against the server. A successful response is saved through
 * parseContent, the current trip singleton is cleared, and the main drawer screen opens. The
 * forgot-password link passes the same phone and country on to the reset screen.
 */
package com.belvitro.user;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.models.datamodels.Country;
import com.belvitro.user.models.responsemodels.UserDataResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppUtils;

public class EnterPasswordActivity extends BaseActivity {
    /**
     * Both values come from the intent extras and stay null when no extras were passed.
     */
    private String phoneNumber;
    private Country country;
    private MyFontEdittextView passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);
        initToolbar();
        // The toolbar is white with no shadow, and its back arrow is tinted black to stay visible
        // on the white background.
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setToolbarTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        readIntentExtras();
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        passwordField = findViewById(R.id.etPassword);
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
            phoneNumber = getIntent().getExtras().getString("phone");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerCallbacks(this);
    }

    @Override
    public void onGpsStateChanged(boolean isEnabled) {
    }

    @Override
    public void onNetworkStateChanged(final boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onApproved() {
    }

    @Override
    public void onDeclined() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin: {
                // An empty or whitespace-only password shows an error on the field and sends no
                // request; a non-empty password is sent untrimmed.
                if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
                    passwordField.setError(getString(R.string.msg_enter_password));
                    passwordField.requestFocus();
                } else {
                    signIn("manual");
                }
            }
            break;
            case R.id.tvForgotPassword: {
                openForgotPassword();
            }
            break;
        }
    }

    private void openForgotPassword() {
        Intent forgotPassword = new Intent(this, ForgotPasswordActivity.class);
        forgotPassword.putExtra("phone", phoneNumber);
        forgotPassword.putExtra("country", country);
        startActivity(forgotPassword);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The phone number goes in the "email" key together with the country phone code, and
     * signInType is passed as login_by. saveUserData decides whether sign-in succeeded. On success
     * CurrentTrip is cleared before navigating; on failure the progress is hidden and only a debug
     * line is logged.
     */
    private void signIn(final String signInType) {
        AppUtils.showProgress(EnterPasswordActivity.this, getResources().getString(R.string.msg_waiting_for_sing_in), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", phoneNumber);
            jsonObject.put("password", passwordField.getText().toString());
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", userSession.getDeviceToken());
            jsonObject.put("login_by", signInType);
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            jsonObject.put("app_version", getAppVersion());
            Call<UserDataResponse> loginCall = ApiClient.getClient().create(ApiService.class).login(ApiClient.toRequestBody(jsonObject));
            loginCall.enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        if (parseContent.saveUserData(response.body(), true, true)) {
                            CurrentTrip.getInstance().clear();
                            AppUtils.hideProgress();
                            goToMainDrawerActivity();
                        } else {
                            AppUtils.hideProgress();
                            AppLogger.debug("RegisterActivity", "LogIn Failed");
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                    AppLogger.handleThrowable(EnterPasswordActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(EnterPasswordActivity.this);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("SignInActivity", e);
        }

    }

    @Override
    public void onBackNavigation() {
        hideKeyboard();
        onBackPressed();
    }
}
