/*
 * Fills the form from the starting intent and checks the fields in order. If all pass, it posts
 * one JSON registration request that carries the device details. When the reply is valid and the
 * user data is saved, it clears the current trip and opens the main screen. A failed call only
 * hides the progress dialog and logs the error. The login type decides whether the password field
 * is shown, and so whether the password is checked.
 */
package com.belvitro.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.models.datamodels.Country;
import com.belvitro.user.models.responsemodels.UserDataResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;
import network.ApiClient;
import network.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.AppUtils;

/**
 * Creates the rider's account: after a verified phone number, or after a social sign-in that has
 * no account yet (then the name and e-mail come filled in and no password is asked).
 */
public class RegisterActivity extends BaseActivity {

    private MyFontEdittextView firstNameInput, lastNameInput, emailInput, phoneInput, passwordInput;
    private Country country;
    private String loginBy;
    private String socialUniqueId;
    private String picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initToolbar();
        setToolbarTitle(getString(R.string.text_register));
        firstNameInput = findViewById(R.id.etFirstName);
        lastNameInput = findViewById(R.id.etLastName);
        emailInput = findViewById(R.id.etEmail);
        phoneInput = findViewById(R.id.etContactNumber);
        passwordInput = findViewById(R.id.etPassword);
        findViewById(R.id.btnRegister).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        loginBy = extras.getString("login_by", "manual");
        socialUniqueId = extras.getString("social_unique_id");
        picture = extras.getString("picture");
        // With no country passed in, the first entry of the parsed country list is used, so its
        // phone-length limits are the ones validate() applies.
        country = extras.getParcelable("country");
        if (country == null) {
            country = parseContent.getCountryCodes().get(0);
        }
        firstNameInput.setText(extras.getString("first_name"));
        lastNameInput.setText(extras.getString("last_name"));
        emailInput.setText(extras.getString("email"));
        // A phone number passed in is shown and locked, so the number sent is the one the previous
        // screen used.
        if (extras.getString("phone") != null) {
            phoneInput.setText(extras.getString("phone"));
            phoneInput.setEnabled(false);
        }
        // Only manual sign-up shows the password field, and validate() checks the password only
        // while the field is visible.
        passwordInput.setVisibility(TextUtils.equals(loginBy, "manual") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRegister && validate()) {
            register();
        }
    }

    /**
     * Checks stop at the first bad field, which gets the error and the focus; the method returns
     * true only if no check failed.
     */
    private boolean validate() {
        MyFontEdittextView invalid = null;
        String error = null;
        if (TextUtils.isEmpty(text(firstNameInput))) {
            invalid = firstNameInput;
            error = getString(R.string.msg_enter_name);
        } else if (TextUtils.isEmpty(text(lastNameInput))) {
            invalid = lastNameInput;
            error = getString(R.string.msg_enter_name);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(text(emailInput)).matches()) {
            invalid = emailInput;
            error = getString(R.string.msg_enter_valid_email);
        } else if (text(phoneInput).length() < country.getPhoneNumberMinLength()
                || text(phoneInput).length() > country.getPhoneNumberLength()) {
            // Both length limits are inclusive: with a minimum of 8 and a maximum of 10, 8 to 10
            // characters pass, while 7 or 11 fail.
            invalid = phoneInput;
            error = getPhoneLengthErrorMessage(country.getPhoneNumberMinLength(), country.getPhoneNumberLength());
        } else if (passwordInput.getVisibility() == View.VISIBLE && text(passwordInput).length() < 6) {
            // The six-character minimum counts the trimmed text, so spaces around the password do
            // not count toward it.
            invalid = passwordInput;
            error = getString(R.string.msg_short_password);
        }
        if (invalid != null) {
            invalid.setError(error);
            invalid.requestFocus();
        }
        return invalid == null;
    }

    /**
     * Every check and request field uses the trimmed text, so spaces typed around a value are
     * neither validated nor sent.
     */
    private static String text(MyFontEdittextView input) {
        return input.getText().toString().trim();
    }

    private void register() {
        // The progress dialog cannot be cancelled by the user and is hidden in both network
        // callbacks.
        AppUtils.showProgress(this, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("first_name", text(firstNameInput));
            jsonObject.put("last_name", text(lastNameInput));
            jsonObject.put("email", text(emailInput));
            jsonObject.put("phone", text(phoneInput));
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            jsonObject.put("password", text(passwordInput));
            jsonObject.put("login_by", loginBy);
            // org.json drops a key whose value is null, so without a social id or a picture those
            // keys are left out of the request.
            jsonObject.put("social_unique_id", socialUniqueId);
            jsonObject.put("picture", picture);
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", userSession.getDeviceToken());
            jsonObject.put("app_version", getAppVersion());
            ApiClient.getClient().create(ApiService.class).register(ApiClient.toRequestBody(jsonObject))
                    .enqueue(new Callback<UserDataResponse>() {
                        @Override
                        public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                            AppUtils.hideProgress();
                            // Both must hold: the response is valid and the user data is saved.
                            // Otherwise the screen stays as it is, with the progress dialog
                            // already hidden.
                            if (parseContent.isValidResponse(response) && parseContent.saveUserData(response.body(), true, true)) {
                                // The shared current trip is cleared before the main screen opens.
                                CurrentTrip.getInstance().clear();
                                goToMainDrawerActivity();
                            }
                        }

                        @Override
                        public void onFailure(Call<UserDataResponse> call, Throwable t) {
                            AppUtils.hideProgress();
                            AppLogger.handleThrowable(RegisterActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException(RegisterActivity.class.getSimpleName(), e);
        }
    }
}
