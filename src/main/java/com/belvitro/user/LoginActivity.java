package com.belvitro.user;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvitro.user.components.CountryDialog;
import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.datamodels.Country;
import com.belvitro.user.models.responsemodels.VerificationResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import dc.b0_2;
import dc.b_2;
import dc.d_2;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private MyFontTextView countryCodeText;
    private MyFontEdittextView phoneInput;
    private MyFontTextView movingWithText;
    private FloatingActionButton otpButton;
    private CountryDialog countryDialog;
    private Country selectedCountry;

    private int maxPhoneLength;
    private int minPhoneLength;

    private void loadCountryFromIntent() {
        if (getIntent().getExtras() != null) {
            selectedCountry = getIntent().getExtras().getParcelable("country");
            maxPhoneLength = selectedCountry.getPhoneNumberLength();
            minPhoneLength = selectedCountry.getPhoneNumberMinLength();
            applyPhoneLengthFilter(maxPhoneLength);
        }
    }

    private void showCountryPicker() {
        countryDialog = null;
        countryDialog = new CountryDialog(this, CurrentTrip.getInstance()
                .getCountryCodes()) {
            @Override
            public void onCountrySelected(int position, ArrayList<Country> countries) {
                selectedCountry = countries.get(position);
                countryCodeText.setText(selectedCountry.getCountryPhoneCode());
                maxPhoneLength = selectedCountry.getPhoneNumberLength();
                minPhoneLength = selectedCountry.getPhoneNumberMinLength();
                applyPhoneLengthFilter(maxPhoneLength);
                countryDialog.dismiss();
            }
        };
        countryDialog.show();
    }

    private void applyPhoneLengthFilter(int maxPhoneLength) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxPhoneLength);
        phoneInput.setFilters(filterArray);
    }

    private void setupSharedTransition(){
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition transition = TransitionInflater.from(this)
                .inflateTransition(R.transition.slide_and_changebounds);
        getWindow().setSharedElementEnterTransition(transition);
    }

    private void requestOtp(final Country countryCode, String phone) {
        AppUtils.showLoading(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("country_phone_code", countryCode.getCountryPhoneCode());

            ApiClient.getInstance()
                    .create(ApiService.class)
                    .requestVerification(ApiClient.toRequestBody(jsonObject))
                    .w(new d_2<VerificationResponse>() {
                @Override
                public void a(b_2<VerificationResponse> call, b0_2<VerificationResponse> response) {
                    if (responseHandler.isSuccessful(response)) {
                        boolean success = response.a().isSuccess();
                        AppUtils.dismissLoading();
                        if (success) {
                            Intent intent;
                            if(!TextUtils.isEmpty(response.a().getMessage())){
                                if(response.a().getMessage().equalsIgnoreCase("102")){
                                    intent = new Intent(LoginActivity.this, OtpVerifyActivity.class);
                                    intent.putExtra("country", countryCode);
                                    intent.putExtra("phone", phoneInput.getText().toString().trim());
                                    intent.putExtra("isOpenForResult", false);
                                    intent.putExtra("otpForSMS", response.a().getOtpForSMS());
                                    intent.putExtra("is_verified", false);
                                    intent.putExtra("message", response.a().getMessage());
                                } else {
                                    return;
                                }
                            } else {
                                if (response.a().isUserSms())
                                    intent = new Intent(LoginActivity.this, OtpVerifyActivity.class);
                                else{
                                    intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                    intent.putExtra("phone", phoneInput.getText().toString().trim());
                                    intent.putExtra("is_verified", true);
                                    intent.putExtra("login_by", "manual");
                                    intent.putExtra("country", countryCode);
                                    startActivityWithSlide(intent);
                                    return;
                                }
                                intent.putExtra("country", countryCode);
                                intent.putExtra("phone", phoneInput.getText().toString().trim());
                                intent.putExtra("isOpenForResult", false);
                                intent.putExtra("otpForSMS", response.a().getOtpForSMS());
                                intent.putExtra("is_verified", false);
                            }
                            startActivityWithFade(intent);
                        } else {
                            AppUtils.showError(response.a().getErrorCode(), LoginActivity.this);
                        }
                    }
                }

                @Override
                public void b(b_2<VerificationResponse> call, Throwable t) {
                    AppLogger.logException(LoginActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(LoginActivity.class.getSimpleName(), e);
        }
    }

    private void startActivityWithSlide(Intent intent){
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onNavigateBack() {
        hideKeyboard();
        onBackPressed();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (visible)
            showProgress();
        else
            hideProgress();
    }

    @Override
    public void setRefreshVisible(boolean visible) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onNoData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetOtp:
                hideKeyboard();
                if (validatePhone())
                    requestOtp(selectedCountry, phoneInput.getText().toString().trim());
                break;
            case R.id.tvCountryCode:
                showCountryPicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSharedTransition();

        setContentView(R.layout.activity_login);
        setStatusBarColor(R.color.color_yellow);

        phoneInput = findViewById(R.id.etContactNumber);


        loadCountryFromIntent();
        setupToolbar();
        phoneInput.requestFocus();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);

        countryCodeText = (MyFontTextView) findViewById(R.id.tvCountryCode);
        movingWithText = (MyFontTextView) findViewById(R.id.ivGetMovingWith);
        movingWithText.setText(getString(R.string.text_get_moving_with) + " " + getString(R.string.app_name));

        countryCodeText.setOnClickListener(this);
        countryCodeText.setText(selectedCountry.getCountryPhoneCode());

        otpButton = findViewById(R.id.btnGetOtp);
        otpButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerEventListener(this);
        requestLocationUpdates(this);
    }

    protected void startActivityWithFade(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected boolean validatePhone() {
        String error = null;

        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            error = getString(R.string.msg_enter_number);
            phoneInput.setError(error);
            phoneInput.requestFocus();
        } else if (!(phoneInput.getText().toString().length()
                <= maxPhoneLength && phoneInput.getText().toString().length()
                >= minPhoneLength)) {
            error = phoneLengthError(minPhoneLength, maxPhoneLength);
            phoneInput.requestFocus();
            phoneInput.setError(error);
        }
        return TextUtils.isEmpty(error);
    }

}
