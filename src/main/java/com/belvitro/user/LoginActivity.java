/*
 * Phone sign-in screen that collects a number for a chosen country and asks the server for a
 * verification code. The country comes first from the launching intent and can be changed through
 * a picker; either way its maximum and minimum phone lengths are copied into fields and the
 * maximum becomes an input filter on the phone field. Pressing the OTP button checks the length
 * range and posts the phone and country code; the response decides whether the user goes to code
 * entry or straight to registration. onCreate must request window transitions before setting
 * content and must find the phone field before loading the country.
 */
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

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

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
    /**
     * Country currently applied to the phone field; onCreate reads it to show its dialing code,
     * and it is passed to the request and to the next screen.
     */
    private Country selectedCountry;

    /**
     * Length bounds of the selected country, both inclusive in validatePhone; they change together
     * whenever the country changes.
     */
    private int maxPhoneLength;
    private int minPhoneLength;

    /**
     * Reads the "country" parcelable and applies its length limits. Nothing is set when the intent
     * has no extras, while onCreate later reads selectedCountry, so the launching screen is
     * expected to pass a country.
     */
    private void loadCountryFromIntent() {
        if (getIntent().getExtras() != null) {
            selectedCountry = getIntent().getExtras().getParcelable("country");
            maxPhoneLength = selectedCountry.getPhoneNumberLength();
            minPhoneLength = selectedCountry.getPhoneNumberMinLength();
            applyPhoneLengthFilter(maxPhoneLength);
        }
    }

    /**
     * Builds a fresh dialog over the country list held by CurrentTrip each time. Selecting an
     * entry updates the shown code, both bounds and the input filter, then closes the dialog
     * through the field, which by then holds this instance.
     */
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

    /**
     * Replaces every filter on the phone field with a single length filter, so typing or pasting
     * stops at the maximum; with a maximum of 9, a tenth digit is dropped.
     */
    private void applyPhoneLengthFilter(int maxPhoneLength) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxPhoneLength);
        phoneInput.setFilters(filterArray);
    }

    /**
     * Must run before setContentView, since Android accepts requestFeature only before the
     * window's content is added. The inflated transition is used for shared elements entering this
     * screen.
     */
    private void setupSharedTransition(){
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition transition = TransitionInflater.from(this)
                .inflateTransition(R.transition.slide_and_changebounds);
        getWindow().setSharedElementEnterTransition(transition);
    }

    /**
     * Sends the phone and the country's dialing code as a JSON body and navigates on the result; a
     * JSONException while building the body is only logged and no request goes out.
     */
    private void requestOtp(final Country country, String phone) {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());

            ApiClient.getClient()
                    .create(ApiService.class)
                    .requestVerification(ApiClient.toRequestBody(jsonObject))
                    .enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        boolean success = response.body().isSuccess();
                        // Progress is hidden here only for a valid response, before branching on
                        // the success flag.
                        AppUtils.hideProgress();
                        if (success) {
                            Intent intent;
                            // A non-empty server message is treated as a code: only "102", in any
                            // letter case, continues to code entry and also forwards that message;
                            // any other message returns without navigating.
                            if(!TextUtils.isEmpty(response.body().getMessage())){
                                if(response.body().getMessage().equalsIgnoreCase("102")){
                                    intent = new Intent(LoginActivity.this, OtpVerifyActivity.class);
                                    intent.putExtra("country", country);
                                    // The phone extra is re-read from the field and trimmed,
                                    // rather than taken from the phone parameter.
                                    intent.putExtra("phone", phoneInput.getText().toString().trim());
                                    intent.putExtra("isOpenForResult", false);
                                    intent.putExtra("otpForSMS", response.body().getOtpForSMS());
                                    intent.putExtra("is_verified", false);
                                    intent.putExtra("message", response.body().getMessage());
                                } else {
                                    return;
                                }
                            } else {
                                // With no message, the user-SMS flag picks the target: true opens
                                // code entry with the same extras as the branch above; false goes
                                // to registration with the number marked verified and the login
                                // method "manual", using a slide instead of the fade.
                                if (response.body().isUserSms())
                                    intent = new Intent(LoginActivity.this, OtpVerifyActivity.class);
                                else{
                                    intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                    intent.putExtra("phone", phoneInput.getText().toString().trim());
                                    intent.putExtra("is_verified", true);
                                    intent.putExtra("login_by", "manual");
                                    intent.putExtra("country", country);
                                    startActivityWithSlide(intent);
                                    return;
                                }
                                intent.putExtra("country", country);
                                intent.putExtra("phone", phoneInput.getText().toString().trim());
                                intent.putExtra("isOpenForResult", false);
                                intent.putExtra("otpForSMS", response.body().getOtpForSMS());
                                intent.putExtra("is_verified", false);
                            }
                            startActivityWithFade(intent);
                        } else {
                            // An unsuccessful body shows a toast chosen by the server's error
                            // code.
                            AppUtils.showErrorToast(response.body().getErrorCode(), LoginActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    // Network or conversion failures are logged under this class name and shown as
                    // a network error.
                    AppLogger.handleThrowable(LoginActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(LoginActivity.this);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(LoginActivity.class.getSimpleName(), e);
        }
    }

    private void startActivityWithSlide(Intent intent){
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackNavigation() {
        hideKeyboard();
        onBackPressed();
    }

    @Override
    public void setLoading(boolean visible) {
        if (visible)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void setRefreshing(boolean visible) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onNoData() {

    }

    @Override
    public void onClick(View v) {
        // The OTP button hides the keyboard and sends the request only if validation passes; the
        // country code label opens the picker.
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


        // Runs after phoneInput is found because applying the length filter writes to that field.
        loadCountryFromIntent();
        initToolbar();
        phoneInput.requestFocus();
        // Gives the toolbar a white, flat look and an empty title, then tints the back arrow black
        // so it stays visible on white.
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);

        countryCodeText = findViewById(R.id.tvCountryCode);
        movingWithText = findViewById(R.id.ivGetMovingWith);
        movingWithText.setText(getString(R.string.text_get_moving_with) + " " + getString(R.string.app_name));

        countryCodeText.setOnClickListener(this);
        // Relies on selectedCountry having been set by loadCountryFromIntent above.
        countryCodeText.setText(selectedCountry.getCountryPhoneCode());

        otpButton = findViewById(R.id.btnGetOtp);
        otpButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the network and callback listeners each time the screen returns to the
        // foreground.
        setNetworkListener(this);
        registerCallbacks(this);
    }

    protected void startActivityWithFade(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns true only when no error message was set. The empty check uses trimmed text but the
     * length check uses the raw text: with a minimum of 8 and a maximum of 10, "1234567" fails
     * with the length message, while "123456789" passes.
     */
    protected boolean validatePhone() {
        String error = null;

        if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
            error = getString(R.string.msg_enter_number);
            phoneInput.setError(error);
            phoneInput.requestFocus();
        } else if (!(phoneInput.getText().toString().length()
                <= maxPhoneLength && phoneInput.getText().toString().length()
                >= minPhoneLength)) {
            // The message is built from both bounds, so it names the full allowed range for the
            // current country.
            error = getPhoneLengthErrorMessage(minPhoneLength, maxPhoneLength);
            phoneInput.requestFocus();
            phoneInput.setError(error);
        }
        return TextUtils.isEmpty(error);
    }

}
