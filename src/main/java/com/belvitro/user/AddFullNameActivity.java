/*
 * Asks a user for a first and last name and saves them through the profile-update endpoint. On
 * creation it fires a settings request and copies the e-mail, city and phone country code from the
 * session into fields. updateProfile sends those copies back with the new names, so only the names
 * change. The update is posted only after validateName passes, when the update button is tapped.
 */
package com.belvitro.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.models.responsemodels.SettingsDetailsResponse;
import com.belvitro.user.models.responsemodels.UserDataResponse;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.HashMap;

import base.BaseActivity;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;
import utils.AppLogger;
import utils.AppUtils;

public class AddFullNameActivity extends BaseActivity {


    private MyFontEdittextView firstNameField;
    private MyFontEdittextView lastNameField;
    private FloatingActionButton updateProfileButton;
    private String savedEmail;
    private String savedCity;
    private String savedCountryCode;

    /**
     * user_id is sent only when the session holds a token. Otherwise null is put, which org.json
     * treats as removing the key, so the request then carries no user_id. A valid reply is stored
     * through parseContent; failures are only logged.
     */
    private void fetchSettings() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", !TextUtils.isEmpty(userSession.getToken()) ? userSession.getUserId() : null);
            jsonObject.put("token", userSession.getToken());
            jsonObject.put("app_version", getAppVersion());
            jsonObject.put("device_type", "android");

            ApiClient.getClient().create(ApiService.class)
                    .getSettings(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<SettingsDetailsResponse>() {
                @Override
                public void onResponse(Call<SettingsDetailsResponse> call, Response<SettingsDetailsResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        parseContent.saveSettings(response.body());
                    }
                }

                @Override
                public void onFailure(Call<SettingsDetailsResponse> call, Throwable t) {
                    AppLogger.handleThrowable(BaseActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The settings call runs in the background. The three session values are copied right away,
     * because updateProfile reads these fields and not the session.
     */
    private void loadUserDetails() {
        fetchSettings();
        savedEmail = userSession.getEmail();
        savedCity = userSession.getCity();
        savedCountryCode = userSession.getCountryPhoneCode();
    }


    /**
     * Builds a multipart map of text parts. The empty password parts and the session's e-mail,
     * phone, city and country code keep everything but the two names as they were.
     */
    private void updateProfile() {
        final HashMap<String, RequestBody> requestData = new HashMap<>();
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
        // Only the name changes here: no new password, and the e-mail and phone the session holds.
        requestData.put("old_password", ApiClient.toTextBody(""));
        requestData.put("new_password", ApiClient.toTextBody(""));
        requestData.put("first_name", ApiClient.toTextBody(firstNameField.getText().toString()));
        requestData.put("last_name", ApiClient.toTextBody(lastNameField.getText().toString()));
        requestData.put("phone", ApiClient.toTextBody(userSession.getContactNumber()));
        requestData.put("user_id", ApiClient.toTextBody(userSession.getUserId()));
        requestData.put("APP_PACKAGE", ApiClient.toTextBody(getAppPackage()));
        requestData.put("email", ApiClient.toTextBody(savedEmail));
        requestData.put("country_phone_code", ApiClient.toTextBody(savedCountryCode.toString()));
        requestData.put("city", ApiClient.toTextBody(savedCity.trim()));
        requestData.put("token", ApiClient.toTextBody(userSession.getToken()));
        ApiClient.getClient().create(ApiService.class).updateProfile(null, requestData).enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                // The progress dialog is hidden only inside the valid branch. When saveUserData
                // returns true the screen goes back, and onProfileUpdated runs after the save
                // whatever its result.
                if (parseContent.isValidResponse(response)) {
                    AppUtils.hideProgress();
                    if (parseContent.saveUserData(response.body(), false, true))
                        onBackPressed();
                    onProfileUpdated();
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                // A failed request is logged and reported with a network error message.
                AppLogger.handleThrowable(AddFullNameActivity.class.getSimpleName(), t);
                AppUtils.showNetworkError(AddFullNameActivity.this);
            }
        });
    }


    @Override
    public void onBackNavigation() {
        closeScreen();
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void onSwipeRefresh() {

    }

    /**
     * Checks input data validation
     *
     * @return False if any value is not inserted properly, otherwise true.
     */

    protected boolean validateName() {
        String message = null;
        TextView viewWithError = null;
        final String fNamePlaceHolder = getString(R.string.msg_enter_name);
        final String lNamePlaceHolder = getString(R.string.msg_enter_name);
        // Both names are trimmed before the check, so a name made only of spaces counts as empty.
        // The first name is checked before the last, and only the first failing field gets focus
        // and the inline error.
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            message = fNamePlaceHolder;
            viewWithError = firstNameField;
            viewWithError.requestFocus();
            viewWithError.setError(message);
        } else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            message = lNamePlaceHolder;
            viewWithError = lastNameField;
            viewWithError.requestFocus();
            viewWithError.setError(message);
        }
        // message stays null when both names pass, so the result is true exactly when no error was
        // set.
        return TextUtils.isEmpty(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnUpdateProfile:
                if (validateName())
                    updateProfile();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_full_name);
        firstNameField = findViewById(R.id.etProfileFirstName);
        lastNameField = findViewById(R.id.etProfileLastName);
        updateProfileButton = findViewById(R.id.bnUpdateProfile);
        updateProfileButton.setOnClickListener(this);
        loadUserDetails();
        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw the status bar background, which
        // the setStatusBarColor call on the next line needs in order to apply the yellow.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_yellow));
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_profile));
    }

}
