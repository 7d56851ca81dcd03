/*
 * Runs the app's entry screen, where the user picks a phone country, a language or Google sign-in
 * before going on. onCreate connects the socket, loads the bundled country list, selects index 0
 * and fetches phone-length limits from the server. When that fetch ends, with success or failure,
 * the location permission check starts. A granted permission leads to the last known location, and
 * reverse geocoding picks the matching country. Google sign-in results feed socialLogin, which
 * opens the main screen or registration. The request codes 2 (location), 1005 (notifications) and
 * 2001 (Google) route the permission and activity results back through the same checks.
 */
package com.belvitro.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.belvitro.user.components.LanguageDialog;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.PermissionDialog;
import com.belvitro.user.models.datamodels.Country;
import com.belvitro.user.models.responsemodels.CountriesResponse;
import com.belvitro.user.models.responsemodels.UserDataResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;

import base.BaseActivity;

import utils.AppLogger;
import utils.AppUtils;
import utils.LocationProvider;
import utils.SocketManager;

import com.facebook.login.LoginManager;

public class MainActivity extends BaseActivity implements LocationProvider.LocationProviderListener {


    /**
     * Loaded in onCreate and shared with CurrentTrip; index 0 is the fallback selection
     * everywhere, so the list must not be empty. fetchCountries updates its phone-length fields in
     * place.
     */
    private ArrayList<Country> countries;
    private MyFontTextView countryCodeView, movingWithView;
    private LinearLayout contactNumberLayout, languageLayout;
    private com.facebook.CallbackManager facebookCallbackManager;
    /**
     * Written only by selectCountry and passed to LoginActivity as the "country" extra.
     */
    private Country selectedCountry;
    private String countryName;
    /**
     * The profile fields are filled by handleGoogleSignInResult, sent by socialLogin and forwarded
     * to RegisterActivity. loginBy starts as "manual" and socialLogin overwrites it with the
     * provider name, which decides whether a failed login opens registration.
     */
    private String email = "", socialUniqueId, picture, firstName, lastName, loginBy = "manual";
    private TextView languageText;
    private LanguageDialog languageDialog;
    private com.facebook.AccessTokenTracker accessTokenTracker;
    /**
     * Set by the last-location callback and read by ReverseGeocodeTask on a background thread; the
     * task is started only after the callback has seen it non-null.
     */
    private Location location;
    private PermissionDialog permissionDialog;
    /** Set once the notification permission was asked, so that a resume after the answer does not ask again. */
    private boolean notificationAsked;

    /**
     * Created in onCreate, which runs before onStart and onStop forward to it.
     */
    private LocationProvider locationHelper;
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity reaches STARTED. Only an OK result repeats the location check.
     */
    ActivityResultLauncher<Intent> settingsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null && result.getResultCode() == RESULT_OK)
                checkLocationPermission();
        }
    });

    /**
     * Asks for both location permissions only when neither is granted; holding either one, for
     * example coarse alone, goes straight to fetching the location. The answer returns through
     * onRequestPermissionsResult under code 2.
     */
    private void checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        } else {
            fetchLastLocation();
        }
    }

    /**
     * A status of SUCCESS is the only case that returns true. A resolvable status shows a dialog under
     * request code 12. An unresolvable one finishes the activity. Both other paths return
     * false.
     */
    private boolean checkPlayServices() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                // Request code 12 does not match either branch in onActivityResult.
                GoogleApiAvailability.getInstance().getErrorDialog(this, status, 12).show();
            } else {
                AppLogger.debug("Google Play Service", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The reference is cleared only when the dialog was showing, so a dialog that was dismissed
     * some other way stays referenced.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Code 2 repeats the permission check and 2001 is the Google sign-in started from onClick. Any
     * other code goes to the Facebook callback manager, but only when one is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 2) {
            checkLocationPermission();
        } else if (requestCode == 2001) {
            handleGoogleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This receives a country name and matches it as a
     * case-insensitive prefix. For example "India" selects the first entry whose name starts with
     * "INDIA". The first match wins, and no match falls back to index 0. The argument must not be
     * null.
     */
    private void selectCountryByName(String name) {
        // A linear scan, so with two entries sharing a prefix the one that comes first in the list
        // wins.
        int countriesSize = countries.size();
        for (int i = 0; i < countriesSize; i++) {
            if (countries.get(i).getCountryName().toUpperCase()
                    .startsWith(name.toUpperCase())) {
                selectCountry(i);
                return;
            }
        }
        selectCountry(0);
    }

    /**
     * These BaseActivity hooks have no work on this screen.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    /**
     * Maps the base class loading flag onto its show and hide helpers.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onSwipeRefresh() {

    }

    @Override
    public void onBackNavigation() {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Shows a non-cancelable progress, then merges the server's phone-number limits into the
     * bundled list. The location check is chained to the end of the call, so the permission prompt
     * comes only after the country data settles.
     */
    private void fetchCountries(){
            AppUtils.showProgress(this, "", false, null);

            ApiClient.getClient().create(ApiService.class).getCountries().enqueue(new Callback<CountriesResponse>() {
                @Override
                public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse> response) {
                    if(parseContent.isValidResponse(response)){
                        AppUtils.hideProgress();
                        if(response.body().isSuccess()){
                            // Matches by phone code, not by name, so every bundled entry that
                            // shares a code receives the same limits.
                            for(Country country: response.body().getCountry()){
                                for(Country listedCountry : countries){
                                    if(TextUtils.equals(country.getCountryPhoneCode(), listedCountry.getCountryPhoneCode())){
                                        listedCountry.setPhoneNumberLength(country.getPhoneNumberLength());
                                        listedCountry.setPhoneNumberMinLength(country.getPhoneNumberMinLength());
                                    }
                                }
                            }
                        }else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), MainActivity.this);
                        }
                        // Let's Start
                        MainActivity.this.checkLocationPermission();

                    }

                }

                @Override
                public void onFailure(Call<CountriesResponse> call, Throwable t) {
                    AppUtils.hideProgress();
                    AppLogger.handleThrowable(MainActivity.class.getSimpleName(), t);

                    // Let's Start
                    MainActivity.this.checkLocationPermission();
                }
            });

    }

    /**
     * The country selected so far travels to LoginActivity. The transition path pairs the
     * contact-number row with the shared transition-name string so the next screen can animate
     * from it; the other path uses the slide animations.
     */
    private void openLogin(boolean withTransition) {

        Log.d("yes","yes");
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.putExtra("country", selectedCountry);
        if (withTransition) {
            ContextCompat
                    .startActivity(this,
                            intent, ActivityOptionsCompat
                                    .makeSceneTransitionAnimation(this,
                                            Pair.create(findViewById(R.id.llContactNumber),
                                                    getResources()
                                                            .getString(R.string.transition_string_text)))
                                    .toBundle());
        } else {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }


    private void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Fine location (first in the order requested) or coarse location granted goes on. A denial
     * of fine location leads to a dialog. The rationale dialog appears only when both
     * permissions allow it; otherwise the settings dialog is shown.
     */
    private void handlePermissionResult(int[] grantResults) {
        // Results follow the order of the request array, so index 0 is fine location and index 1
        // is coarse; both requests under code 2 list them in that order, so the array holds two
        // entries.
        int fineLocationResult = grantResults[0];

        if (fineLocationResult == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            fetchLastLocation();
        } else if (fineLocationResult == PackageManager.PERMISSION_DENIED) {
            // The rationale check must be true for both permissions. After the user picks "don't
            // ask again" it returns false, so the settings dialog is shown instead.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationRationaleDialog();
            } else {
                showPermissionSettingsDialog(2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionName, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionName, grantResults);
        // An empty result array, as after an interrupted request, is ignored. Code 1005, the
        // notification request, goes on to the location check.
        if (grantResults.length > 0) {
            // Other request codes are ignored here. The notification answer restarts the location
            // check whatever it was, because that check may have been lost while the notification
            // request was open.
            switch (requestCode) {
                case 2:
                    handlePermissionResult(grantResults);
                    break;
                case 1005:
                    checkLocationPermission();
                    break;
            }
        }
    }

    /**
     * A successful result copies the account into the profile fields before socialLogin runs. On
     * an exception socialLogin still runs with whatever was set before the throw. For example, a
     * missing photo URL throws at toString, so the names and email are kept and picture keeps its
     * earlier value.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            try {
                GoogleSignInAccount acct = result.getSignInAccount();

                socialUniqueId = acct.getId();
                email = acct.getEmail();
                String fullName = acct.getDisplayName();
                if (fullName.trim().contains(" ")) {
                    // Splitting on whitespace keeps only the first two words, so a three-word
                    // display name puts the second word in lastName and drops the third.
                    String[] names = fullName.split("\\s+");
                    firstName = names[0].trim();
                    lastName = names[1].trim();
                } else {
                    firstName = fullName.trim();
                    lastName = "";
                }
                picture = acct.getPhotoUrl().toString();

                socialLogin("google");

            } catch (Exception e) {

                socialLogin("google");

                AppLogger.handleException("SignInActivity", e);
            }

        } else {
            AppLogger.debug("Error", "" + result.getStatus().getStatusCode());
            AppUtils.showToast(getString(R.string.message_can_not_signin_google), this);

        }
    }

    /**
     * A null last location, when the device has no cached fix, falls back to index 0. Otherwise
     * the geocode task reads the location field that was just set.
     */
    private void fetchLastLocation() {


        locationHelper.getLastLocation(
                this,
                new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location lastLocation) {
                        location = lastLocation;
                        if (location != null) {
                            new ReverseGeocodeTask().execute();
                        } else
                            selectCountry(0);
                    }
                }
        );
    }

    private void showLanguageDialog() {
        // The guard keeps a second dialog from opening over one already showing.
        if (languageDialog == null || !languageDialog.isShowing()) {
            languageDialog = new LanguageDialog(this) {
                @Override
                public void onLanguageSelected(String lang, String code) {

                    languageText.setText(lang);
                    // Picking the language already stored only updates the label. A new code is
                    // saved to userSession, and then the task stack is finished and the app
                    // restarted so every screen reloads in that language.
                    if (!TextUtils.equals(userSession.getLanguageCode(), code)) {
                        AppLogger.debug(TAG, code);
                        AppLogger.debug(TAG, lang);
                        userSession.setLanguageCode(code);
                        userSession.setLanguageName(lang);

                        finishAffinity();
                        restartApp();
                    }
                    dismiss();
                }
            };
            languageDialog.show();
        }
    }

    /**
     * The negative button closes the whole task stack. The positive button asks again under code
     * 2, so the answer comes back to handlePermissionResult.
     */
    private void showLocationRationaleDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new PermissionDialog(this, getResources().getString(R.string.msg_reason_for_permission_location), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
                @Override
                public void onNegativeClick() {
                    dismissPermissionDialog();
                    MainActivity.this.finishAffinity();
                }

                @Override
                public void onPositiveClick() {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            2);
                    dismissPermissionDialog();
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * Returns early while any permission dialog is showing, so it never stacks on the rationale
     * dialog. Exit closes the task stack.
     */
    private void showPermissionSettingsDialog(final int requestCode) {
        if (permissionDialog != null && permissionDialog.isShowing())
            return;
        permissionDialog = new PermissionDialog(this, getResources().getString(R.string.msg_permission_notification),
                getResources().getString(R.string.text_exit_caps), getResources().getString(R.string.text_settings)) {
            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onPositiveClick() {
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * Has no bounds check, so the index must be valid for countries; the phone-code label is
     * updated together with the selection.
     */
    private void selectCountry(int which) {
        selectedCountry = countries.get(which);
        countryCodeView.setText(selectedCountry.getCountryPhoneCode());
        countryName =  selectedCountry.getCountryName();
    }


    private void socialLogin(final String social) {
        // Set before the request so the response callback can tell a social attempt from a manual
        // one.
        loginBy = social;

        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_sing_in), false, null);

        // The request sends an empty password together with the social id, the device token and
        // the app version. The server's reply is stored by saveUserData.
        JSONObject dataJsonObj = new JSONObject();
        try {
            dataJsonObj.put("password", "");
            dataJsonObj.put("email", email);
            dataJsonObj.put("social_unique_id", socialUniqueId);
            dataJsonObj.put("device_type", "android");
            dataJsonObj.put("device_token", userSession.getDeviceToken());
            dataJsonObj.put("login_by", social);
            dataJsonObj.put("app_version", getAppVersion());

        ApiClient.getClient().create(ApiService.class).login(ApiClient.toRequestBody(dataJsonObj)).enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                if (parseContent.isValidResponse(response)){
                    // A saved user clears any trip left in CurrentTrip before opening the main
                    // screen. A response that is not saved leads to registration with the Google
                    // profile, marked as not verified.
                    if(parseContent.saveUserData(response.body(), true, true)){
                        CurrentTrip.getInstance().clear();
                        AppUtils.hideProgress();
                        goToMainDrawerActivity();
                    }else {
                        AppUtils.hideProgress();
                        AppLogger.debug(MainActivity.class.getSimpleName(), "LogIn Failed");
                        // Social sign-in without an account continues to registration
                        if (!TextUtils.equals(loginBy, "manual")) {
                            Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                            intent.putExtra("first_name", firstName);
                            intent.putExtra("last_name", lastName);
                            intent.putExtra("social_unique_id", socialUniqueId);
                            intent.putExtra("email", email);
                            intent.putExtra("picture", picture);
                            intent.putExtra("login_by", loginBy);
                            intent.putExtra("is_verified", false);

                            startActivityWithAnimation(intent);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                AppUtils.showNetworkError(MainActivity.this);
                AppLogger.handleThrowable(MainActivity.class.getSimpleName(), t);
            }
        });

        }catch (JSONException e1) {
            AppLogger.handleException("SignInActivity", e1);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the country list must exist before CurrentTrip and selectCountry use
        // it, and the views must be found before selectCountry writes the code label.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SocketManager.initialize();

        SocketManager.connect();

        countries = parseContent.getCountryCodes();

        CurrentTrip.getInstance().setCountryCodes(countries);

        locationHelper = new LocationProvider(this);
        locationHelper.setLocationListener(this);


        countryCodeView = findViewById(R.id.tvCountryCode);
        movingWithView = findViewById(R.id.ivGetMovingWith);
        contactNumberLayout = findViewById(R.id.llContactNumber);
        movingWithView.setText(getString(R.string.text_get_moving_with) + " " + getString(R.string.app_name));

        languageLayout = findViewById(R.id.llLanguage);
        languageLayout.setOnClickListener(this);

        languageText = findViewById(R.id.tvLanguage);
        languageText.setOnClickListener(this);


        // Falls back to the label "Somali" when no language name has been stored yet.
        languageText.setText(TextUtils.isEmpty(userSession.getLanguageName()) ? "Somali" : userSession.getLanguageName());


        Window window = this.getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_app_button));

        contactNumberLayout.setOnClickListener(this);
        findViewById(R.id.btnGoogleLogin).setOnClickListener(this);

        // Ends any earlier Facebook session every time this screen is created.
        LoginManager.getInstance().logOut();

        // Gives selectedCountry a value at once, so the login button works before location or
        // geocoding finish.
        selectCountry(0);


        // The result is not used, so the country fetch runs even when Play services are missing.
        checkPlayServices();
        fetchCountries();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker is stopped only if one was created.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    /**
     * Only the single last known location is used, so live updates are ignored.
     */
    @Override public void onLocationChanged(Location location) {

    }



    /**
     * Runs the Geocoder off the main thread and applies the result on it. It reads the enclosing
     * activity's location field, which must be non-null when execute is called.
     */
    protected class ReverseGeocodeTask extends AsyncTask<String, Void, Address> {


        @Override
        protected Address doInBackground(String... param) {

            Geocoder geocoder = new Geocoder(MainActivity.this, new Locale("en_US"));
            try {
                // Asks for at most one address, the best match.
                List<Address> addresses =
                        geocoder.getFromLocation(
                                location.getLatitude(),
                                location.getLongitude(),
                                1);

                if (addresses == null || addresses.isEmpty()) {
                    return null;
                }
                return addresses.get(0);
            } catch (IOException | IllegalArgumentException ioException) {
                // Catch network or other I/O problems.
                AppLogger.handleException(TAG, ioException);
                // Used as a signal only: onProgressUpdate runs on the main thread, where the
                // fallback selection may touch the views.
                publishProgress();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Address address) {

            // No address, such as an empty geocoder result, keeps the current selection.
            if (address != null)
                selectCountryByName(address.getCountryName());
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            selectCountry(0);
        }
    }

    @Override
    public void onClick(View v) {
        // The language row and its label both open the same dialog. Google sign-in is started
        // under code 2001, which onActivityResult routes to handleGoogleSignInResult.
        int id = v.getId();
        if (id == R.id.llContactNumber) {
            openLogin(true);
        } else if (id == R.id.llLanguage || id == R.id.tvLanguage) {
            showLanguageDialog();
        } else if (id == R.id.btnGoogleLogin) {
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this), 2001);
        }

    }



    @Override
    protected void onResume() {
        super.onResume();

        // Both are registered again on every resume.
        setNetworkListener(this);
        registerCallbacks(this);

        // The notification permission (Android 13 on) is asked once while not granted. Its answer
        // starts the location check, which a request made meanwhile loses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationAsked && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationAsked = true;
            ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.POST_NOTIFICATIONS},1005);
        }



    }

    @Override
    protected void onStart() {
        super.onStart();


        // Forwards the lifecycle so the location provider can start and stop its work together
        // with the screen.
        locationHelper.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.onStop();
    }
}
