/*
 * Lets the user start a password reset either by email or by phone OTP, depending on which login
 * types the session allows. onCreate reads the country and phone passed in by the caller, then
 * shows the email section, the phone section, or both with two radio buttons kept mutually
 * exclusive. Pressing done first runs validateInput. The email path posts the address and calls
 * closeScreen on success. The phone path requests an OTP for the passed number and opens
 * OtpVerifyActivity marked as coming from a forgotten password. The phone number cannot be edited
 * here; it is shown read-only with its country code.
 */
package com.belvitro.user;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.res.ResourcesCompat;

import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.models.datamodels.Country;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;
import com.belvitro.user.models.responsemodels.VerificationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppUtils;

public class ForgotPasswordActivity extends BaseActivity {


    /**
     * Shows the passed country code and phone. onCreate disables it, so the number sent is always
     * the one from the extras.
     */
    private MyFontEdittextView contactField;
    private RadioButton phoneRadio;
    /**
     * Filled by readIntentExtras from the "phone" and "country" extras. Whenever the phone section
     * is shown, onCreate uses country directly, so the caller must supply it.
     */
    private String phone;
    private Country country;
    private LinearLayout emailLayout;
    private LinearLayout phoneLayout;
    private RadioButton emailRadio;
    private MyFontEdittextView emailField;

    /**
     * Both flags are read from the session in onCreate and decide which input sections are shown.
     */
    private boolean emailLoginEnabled;
    private boolean phoneLoginEnabled;

    /**
     * Posts the trimmed email with a fixed type value of 1 to the forgot-password endpoint while a
     * non-cancelable progress dialog shows.
     */
    private void requestPasswordByEmail(String email) {

        AppUtils.showProgress(this, getResources().getString(R.string.msg_loading), false, null);

        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("type", 1);


            ApiService service = ApiClient.getClient().create(ApiService.class);

            Call<IsSuccessResponse> isSuccessResponseCall = service.forgotPassword(ApiClient.toRequestBody(json));
            isSuccessResponseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        boolean success = response.body().isSuccess();
                        AppUtils.hideProgress();

                        // On success the server message is shown and closeScreen is called;
                        // otherwise the error toast shows and the screen stays open for another
                        // try.
                        if (success) {

                            AppUtils.showToast(response.body().getMessage(), ForgotPasswordActivity.this);
                            closeScreen();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), ForgotPasswordActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable error) {
                    AppLogger.handleThrowable(ForgotPasswordActivity.class.getSimpleName(), error);
                    // Only logged and reported as a network error; the screen stays as it is.
                    AppUtils.showNetworkError(ForgotPasswordActivity.this);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(ForgotPasswordActivity.class.getSimpleName(), e);
        }
    }


    /**
     * Requests an OTP for the entered phone number and opens {@link OtpVerifyActivity} on success
     *
     * @param country     Type of {@link Country} selected
     * @param phoneNumber Phone number entered
     */

    private void requestOtpForPhone(final Country country, final String phoneNumber) {

        AppUtils.showProgress(this, getResources().getString(R.string.msg_loading), false, null);

        JSONObject json = new JSONObject();
        try {
            json.put("phone", phoneNumber);
            // The country phone code is sent as a separate field next to the bare phone number.
            json.put("country_phone_code", country.getCountryPhoneCode());

            ApiService service = ApiClient.getClient().create(ApiService.class);

            Call<VerificationResponse> verificationResponseCall = service.verifyPhone(ApiClient.toRequestBody(json));
            verificationResponseCall.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        boolean success = response.body().isSuccess();
                        AppUtils.hideProgress();

                        if (success) {

                            Intent intent = new Intent(ForgotPasswordActivity.this, OtpVerifyActivity.class);
                            intent.putExtra("country", country);
                            intent.putExtra("phone", phoneNumber);
                            // The OTP screen is opened with startActivity and not for a result,
                            // which matches isOpenForResult being false.
                            intent.putExtra("isOpenForResult", false);
                            intent.putExtra("otpForSMS", response.body().getOtpForSMS());
                            intent.putExtra("is_verified", false);
                            // Marks the OTP flow as started from the forgotten-password screen,
                            // together with the otpForSMS value returned by the server.
                            intent.putExtra("isFromForgetPassword", true);

                            startOtpActivity(intent);
                        } else {

                            AppUtils.showErrorToast(response.body().getErrorCode(), ForgotPasswordActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable error) {
                    AppLogger.handleThrowable(OtpVerifyActivity.class.getSimpleName(), error);
                    AppUtils.showNetworkError(ForgotPasswordActivity.this);

                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("SignInActivity", e);
        }
    }

    /**
     * Read Intent Extras
     */
    private void readIntentExtras() {
        // Without extras, country and phone stay null, and the phone branches in onCreate would
        // then dereference a null country.
        if (getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
            phone = getIntent().getExtras().getString("phone");
        }
    }

    @Override
    public void onBackNavigation() {
    onBackPressed();
    }

    @Override
    public void onNetworkStateChanged(boolean isActive) {
        if (isActive) {

            // Driven by the network listener registered in onResume.
            closeInternetDialog();
        } else {

            openInternetDialog();
        }
    }

    /**
     * This screen does nothing on approval, decline or GPS changes.
     */
    @Override
    public void onApproved() {
    }

    @Override
    public void onGpsStateChanged(boolean isActive) {
    }

    @Override
    public void onDeclined() {
    }

    @Override
    public void onClick(View view) {

        // Only the done button is handled, and only after validateInput passes. With email
        // checked, the trimmed email is sent; otherwise the phone path uses the country and phone
        // from the extras.
        if (view.getId() == R.id.btn_done && validateInput()) {
            if (emailRadio.isChecked())
                requestPasswordByEmail(emailField.getText().toString().trim());
            else
                requestOtpForPhone(country, phone);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0.0f);
        setToolbarTitle("");

        // Tints the back arrow black so it shows against the white toolbar set above.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);

        // Read Intent Extras
        readIntentExtras();

        // Check which login types are enabled.
        phoneLoginEnabled = userSession.isPhoneLoginEnabled();
        emailLoginEnabled = userSession.isEmailLoginEnabled();

        contactField = findViewById(R.id.etContactNumber);
        phoneRadio = findViewById(R.id.rbContactNo);
        phoneLayout = findViewById(R.id.llPassword);
        emailLayout = findViewById(R.id.llEmail);
        emailRadio = findViewById(R.id.rbEmail);
        emailField = findViewById(R.id.etUserEmail);

        // With both login types on, both sections are visible and each radio's listener sets the
        // other to the opposite state. For example, checking email sets phone unchecked, and the
        // phone listener then sets email to checked. Email is already checked, so setChecked
        // changes nothing and the chain stops.
        if (phoneLoginEnabled && emailLoginEnabled) {
            emailLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);

            // Set Listeners to Handle Radio Button Event
            emailRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    phoneRadio.setChecked(!isChecked);
                }
            });

            phoneRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    emailRadio.setChecked(!isChecked);
                }
            });

            contactField.setEnabled(false);
            contactField.setText(new StringBuilder().append(country.getCountryPhoneCode()).append(" ").append(phone).toString());

        } else if (emailLoginEnabled) {
            emailRadio.setChecked(true);
            phoneRadio.setChecked(false);
            emailLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneRadio.setChecked(true);
            emailRadio.setChecked(false);
            emailLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);

            contactField.setEnabled(false);
            contactField.setText(new StringBuilder().append(country.getCountryPhoneCode()).append(" ").append(phone).toString());
        }

        // Set OnClick Listener
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerCallbacks(this);
    }

    /**
     * Start Otp Activity
     *
     * @param intent {@link Intent} To Start {@link OtpVerifyActivity}
     */
    protected void startOtpActivity(Intent intent) {
        // Opens the OTP screen with a fade transition instead of a slide.
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Validate User Input
     *
     * @return boolean value representing valid or invalid input provided.
     */
    protected boolean validateInput() {
        // A null msg means the input is valid. With email checked, the address must match
        // Patterns.EMAIL_ADDRESS, or the field gets focus and an error. With phone checked,
        // nothing else is checked, because the number comes from the extras. With neither checked,
        // a toast asks the user to pick one.
        String msg = null;
        if (emailRadio.isChecked()) {
            if (!(Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches())) {
                msg = getString(R.string.msg_enter_valid_email);
                emailField.requestFocus();
                emailField.setError(msg);
            }
        } else if (!phoneRadio.isChecked()) {
            msg = getString(R.string.msg_select_email_or_phone);
            AppUtils.showToast(msg, this);
        }

        return msg == null;
    }
}
