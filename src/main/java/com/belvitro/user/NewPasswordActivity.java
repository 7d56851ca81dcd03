/*
 * Lets a user who is identified by phone and country code choose a new password. The two values
 * come in as intent extras. A click on the update button validates the two fields and then posts
 * them with the password to the reset endpoint. A successful answer goes to the login screen; a
 * failed one shows an error toast by code. A progress dialog stays up from the request until an
 * answer or a failure.
 */
package com.belvitro.user;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import network.ApiClient;
import network.ApiService;
import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppLogger;
import utils.AppUtils;

public class NewPasswordActivity extends BaseActivity {
    private String phone;
    private String countryPhoneCode;
    private MyFontEdittextView confirmPasswordInput;
    private MyFontEdittextView newPasswordInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        initToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0f);
        setToolbarTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        readIntentExtras();
        confirmPasswordInput = findViewById(R.id.etConfirmPassword);
        newPasswordInput = findViewById(R.id.etNewPassword);
        findViewById(R.id.btnUpdatePassword).setOnClickListener(this);
    }

    /**
     * Missing extras leave phone and countryPhoneCode null, and they are then sent to the API
     * unchanged.
     */
    private void readIntentExtras() {
        if (this.getIntent().getExtras() != null) {
            phone = this.getIntent().getExtras().getString("phone");
            countryPhoneCode = this.getIntent().getExtras().getString("country_phone_code");
        }
    }


    /**
     * The body has the keys phone, country_phone_code and password. The progress dialog is hidden
     * on a network failure or when parseContent accepts the response, whether its isSuccess is
     * true or false.
     */
    private void updatePassword(String countryPhoneCode,String phone,String newPassword) {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject obj = new JSONObject();
        try {
            obj.put("phone", phone);
            obj.put("country_phone_code", countryPhoneCode);
            obj.put("password", newPassword);
            ApiClient.getClient().create(ApiService.class).resetPassword(ApiClient.toRequestBody(obj))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (NewPasswordActivity.this.parseContent.isValidResponse(response)) {
                                if (response.body().isSuccess()) {
                                    // Login opens before the success message is shown, and the
                                    // progress dialog is hidden only after both.
                                    NewPasswordActivity.this.goToLoginActivity();
                                    AppUtils.showToast(response.body().getMessage(), NewPasswordActivity.this);
                                    AppUtils.hideProgress();
                                } else {
                                    AppUtils.hideProgress();
                                    AppUtils.showErrorToast(response.body().getErrorCode(), NewPasswordActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleThrowable(NewPasswordActivity.class.getSimpleName(), t);
                            AppUtils.hideProgress();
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

    }

    @Override
    public void onGpsStateChanged(boolean isEnabled) {

    }

    @Override
    public void onDeclined() {

    }

    /**
     * Both fields are trimmed and checked in order: new password empty, confirmation empty, then
     * mismatch. Only the first failure sets an error. Example: "abc " and "abc" match after
     * trimming and pass.
     */
    protected boolean validateInputs() {
        String error = null;
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword=confirmPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            error=getString(R.string.msg_enter_password);
            newPasswordInput.requestFocus();
            newPasswordInput.setError(error);
        }else if(TextUtils.isEmpty(confirmPassword)){
            error=getString(R.string.msg_enter_valid_password);
            confirmPasswordInput.requestFocus();
            confirmPasswordInput.setError(error);
        }else if(!TextUtils.equals(newPassword,confirmPassword)){
            error=getString(R.string.msg_incorrect_confirm_password);
            // The mismatch error is set without moving focus, unlike the two empty-field cases.
            confirmPasswordInput.setError(error);

        }

        return error == null;

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpdatePassword:
                if (validateInputs()) {
                    // The confirmation is sent, which after validation equals the trimmed new
                    // password.
                    updatePassword(countryPhoneCode,phone,confirmPasswordInput.getText().toString().trim());
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerCallbacks(this);
    }
}
