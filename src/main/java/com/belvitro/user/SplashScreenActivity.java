/*
 * Runs the launch gate: GPS must be on and location allowed, then one settings request is posted
 * with the session token, user id, app version and device type. On every resume, checkRequirements
 * checks GPS and permission, and the permission callbacks lead into fetchSettings. A valid reply
 * is saved, then the server version is compared with the installed one to show the update dialog,
 * or the user goes to login (no token) or the main drawer (token). On the main drawer path, admin
 * settings and user data are copied into userSession and the CurrentTrip singleton on background
 * threads. attemptCount keeps a single request in flight.
 */
package com.belvitro.user;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.belvitro.user.components.AppUpdateDialog;
import com.belvitro.user.models.datamodels.AdminSettings;
import com.belvitro.user.models.datamodels.UserData;
import com.belvitro.user.models.responsemodels.SettingsDetailsResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tasks.BackgroundTask;

import utils.AppLogger;
import utils.AppPrefs;
import utils.AppUtils;
import utils.CurrencyFormatter;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it
     * and re-checks the granted state directly instead.
     */
    int permissionRequestCode = 1;
    /**
     * Order matters: checkRequirements only tests index 0, the coarse permission, while both are
     * requested together.
     */
    String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * 0 means a settings request may be sent; fetchSettings sets it to 1 and only onFailure puts
     * it back to 0, so once a reply reaches onResponse further fetchSettings calls do nothing.
     */
    int attemptCount;
    /**
     * Set once checkRequirements has asked for location, so that a resume after the answer does
     * not ask again.
     */
    private boolean permissionAsked;
    private LinearLayout bottomLayout;
    /**
     * Holds the last dialog built by showUpdateDialog.
     */
    private AppUpdateDialog updateDialog;

    //Initializing XML
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Places is initialized before the CurrentTrip singleton receives a fresh autocomplete
        // session token, and a new token replaces the old one on each creation.
        Places.initialize(this, "YOUR_GOOGLE_PLACES_API_KEY");

        CurrentTrip.getInstance().setAutocompleteSessionToken(AutocompleteSessionToken.newInstance());
        setContentView(R.layout.activity_splash_screen);

        bottomLayout = findViewById(R.id.lnMainBottom);

        // Saved address and code are cleared on every creation of this activity.
        AppPrefs.setSavedAddress("");
        AppPrefs.setSavedCode("");

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen's decor bounds, so the
        // splash can draw under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
     protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackNavigation() {

    }

    /**
     * callback after requesting location Permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When neither fine nor coarse location is granted, the location dialog offers to ask
        // again or leave. If either one is granted, settings are fetched, as checkRequirements
        // also does on the next resume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showLocationDialog();
        }
        else {
            fetchSettings();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the one after the system permission dialog closes; the
        // attemptCount guard in fetchSettings keeps these repeats from sending a second request.
        checkRequirements();

        setNetworkListener(this);
        registerCallbacks(this);

        // Animates 0 to 1 over 5000 ms and repeats without end; each resume creates and starts a
        // new animator.
        ValueAnimator whiteToColorAnim = ValueAnimator.ofFloat(0, 1);
        whiteToColorAnim.setDuration(5000);
        whiteToColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float progress = (Float)(animation.getAnimatedValue());
            }
        });
        whiteToColorAnim.setRepeatCount(ValueAnimator.INFINITE);
        whiteToColorAnim.start();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }




    private void checkRequirements()
    {
        // GPS is checked first and permissions second. Settings are fetched only when GPS is on
        // and coarse location (the first of locationPermissions) is granted. It asks once; after a
        // denial the location dialog stays up.
        if (!AppUtils.isGpsEnabled(this))
        {
            openGpsDialog();
        } else {
            // The request is made only once per activity instance; later resumes with coarse still
            // denied fall through to the location dialog.
            if (!hasPermissions(this, locationPermissions[0]) && !permissionAsked)
            {
                permissionAsked = true;
                ActivityCompat.requestPermissions(this, locationPermissions, permissionRequestCode);
            } else {
                if (hasPermissions(this, locationPermissions[0]))
                {
                    fetchSettings();
                } else {
                    // GPS is known to be on in this branch, so the GPS dialog is closed while the
                    // location dialog is shown.
                    showLocationDialog();
                    closeGpsDialog();
                }
            }
        }
    }

    /**
     * method to create API call and listening for its response
     */
    private void fetchSettings() {
        // Guard for the single in-flight request; see attemptCount.
        if(attemptCount==0){
            attemptCount++;
            AppLogger.debug("CALLED TIME",String.valueOf(attemptCount));
            JSONObject jsonObject = new JSONObject();
            try {
                // With an empty token, null is put, and Android's org.json put removes the key for
                // a null value, so the body then has no user_id.
                jsonObject.put("user_id", TextUtils.isEmpty(userSession.getToken()) ? null : userSession.getUserId());
                jsonObject.put("token", userSession.getToken());
                jsonObject.put("app_version", getAppVersion());
                jsonObject.put("device_type", "android");
                Call<SettingsDetailsResponse> responseCall = ApiClient.getClient().create(ApiService.class).getSettings(ApiClient.toRequestBody(jsonObject));
                responseCall.enqueue(new Callback<SettingsDetailsResponse>() {
                    @Override
                    public void onResponse(Call<SettingsDetailsResponse> call,
                            final Response<SettingsDetailsResponse> response)
                    {
                        // An invalid response stops here. onFailure logs, allows a new request and
                        // offers a retry in the internet dialog; a later resume or permission
                        // result also calls fetchSettings again.
                        if (parseContent.isValidResponse(response))
                        {
                            // Settings are saved before the admin settings are read, so later code
                            // that reads saved settings sees this reply.
                            parseContent.saveSettings(response.body());

                            final AdminSettings adminSettings= response.body().getAdminSettings();

                            AppLogger.debug("TRY TO check logs ", "TRYING TO  GO CHECK TOKEN ");
                            // The update check comes before routing; if an update is needed,
                            // routing is left to the dialog's buttons.
                            if (isUpdateRequired(adminSettings.getAndroidUserAppVersionCode())) {
                                showUpdateDialog(adminSettings.isAndroidUserAppForceUpdate(), adminSettings.getAndroidUserAppVersionCode(), adminSettings.getContactUsEmail());
                            } else {

                                // No token means no logged-in user: go to login and reset the
                                // free-miles promo count to "0".
                                if (TextUtils.isEmpty(userSession.getToken())) {
                                    goToLoginActivity();
                                    userSession.setPromoCountFreeMiles("0");
                                } else {
                                    // Navigation starts first; the session writes below run
                                    // afterwards on background threads.
                                    goToMainDrawerActivity();
                                    BackgroundTask.run(new BackgroundTask.Task() {
                                        @Override
                                        public void execute() {
                                            // Values are read from adminSettings here and handed
                                            // to saveUserSettings, which writes them to
                                            // userSession and also clears the trip id.
                                            Boolean ussd =adminSettings.isUssd();
                                            Boolean userEmailVerification =adminSettings.isUserEmailVerification();
                                            Boolean userSms =adminSettings.isUserSms();
                                            String contactUsEmail =adminSettings.getContactUsEmail();
                                            String adminPhone =adminSettings.getAdminPhone();
                                            Integer scheduledRequestPreStartMinute =adminSettings.getScheduledRequestPreStartMinute();
                                            Boolean userPath =adminSettings.isUserPath();
                                            Boolean showEstimationInUserApp =adminSettings.isShowEstimationInUserApp();
                                            String androidUserAppGoogleKey =adminSettings.getAndroidUserAppGoogleKey();

                                            saveUserSettings( ussd,  userEmailVerification,  userSms,  contactUsEmail,  adminPhone,  scheduledRequestPreStartMinute,  userPath,  showEstimationInUserApp,  androidUserAppGoogleKey);
                                        }
                                    });
                                    AppLogger.debug("TRY TO GO  MAIN DRAWERING ", " TRY TO GO  MAIN  DRAWER ACTIVITY");


                                    // Runs on a background thread; it copies the user's trip
                                    // state, favourites, currency and referral flag when the reply
                                    // carries user data.
                                    AsyncTask.execute(new Runnable() {
                                        @Override
                                        public void run() {

                                            AppLogger.debug("TRYING TO SAVE LOCAL STORAGE", "SAVING SHARED");
                                            if (response.body().getUserData() != null) {
                                                final UserData userData = response.body().getUserData();

                                                BackgroundTask.run(new BackgroundTask.Task() {
                                                    @Override
                                                    public void execute() {
                                                        // saveTripData writes the trip id, referral, promo
                                                        // and referral credit values from the reply into
                                                        // userSession.
                                                        String tripId = userData.getTripId();
                                                        String promoCountFreeMiles =userData.getPromoCountFreeMiles();
                                                        int isReferral =userData.getIsReferral();
                                                        String referralCredit =userData.getRefferal_credit();
                                                        saveTripData( tripId,  isReferral,  promoCountFreeMiles, referralCredit);
                                                    }
                                                });


                                                // Trip end, provider and corporate state go into the
                                                // CurrentTrip singleton rather than userSession.
                                                CurrentTrip.getInstance().setIsTripEnd(userData.getIsTripEnd());
                                                CurrentTrip.getInstance().setProviderId(userData.getProviderId());
                                                CurrentTrip.getInstance().setIsProviderAccepted(userData.getIsProviderAccepted());
                                                CurrentTrip.getInstance().setIsProviderStatus(userData.getIsProviderStatus());
                                                CurrentTrip.getInstance().setCorporateDetail(userData.getCorporateDetail());
                                                parseContent.saveFavouritePlaces(userData);
                                                // Currency is set only for a non-empty wallet code;
                                                // otherwise CurrentTrip and CurrencyFormatter keep
                                                // their current currency.
                                                if (!TextUtils.isEmpty(userData.getWalletCurrencyCode())) {
                                                    CurrentTrip.getInstance().setCurrencyCode(userData.getWalletCurrencyCode());
                                                    CurrencyFormatter.getInstance(getApplicationContext()).setCurrency(userData.getWalletCurrencyCode());
                                                }

                                                // The referral flag comes from the country detail
                                                // and is left unchanged when none is sent.
                                                if (userData.getCountryDetail() != null) {
                                                    userSession.setReferral(userData.getCountryDetail().isReferral());
                                                }
                                            }

                                            AppLogger.debug("SAVED  SAVED SAVED ","SAVED\n\n\n\nNOW SAVEDD YES YES DONE  SHARED");
                                            System.out.println("HADDA HADAHDA HADA   \n \n  SAVED SAVED SAVBED    \n \n ::  YES SAVED SAVED :::    \n \n \n   \n   NOW SAVED ");

                                        }
                                    });
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<SettingsDetailsResponse> call, Throwable t)
                    {
                        // Resetting attemptCount re-opens fetchSettings, so the retry offered by
                        // the internet dialog can send a new request.
                        AppLogger.handleThrowable(BaseActivity.class.getSimpleName(), t);
                        attemptCount = 0;
                        openInternetDialog();
                    }
                });
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * method to check whether the permissions are granted or not
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * method to check for is there any update available for the app, if a new update
     * is available it returns true
     */
    private boolean isUpdateRequired(String versionName) {
        final String[] latestVersionParts = versionName.split("\\.");
        final String[] appVersionParts = getAppVersion().split("\\.");

        if (!(latestVersionParts.length == appVersionParts.length)) {
            return true;
        } else {
            for (int i = 0; i < latestVersionParts.length; i++) {
                if (Double.valueOf(latestVersionParts[i]) > Double.valueOf(appVersionParts[i]))
                    return true;
                else if (!Integer.valueOf(latestVersionParts[i]).equals(Integer.valueOf(appVersionParts[i]))) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * method to show custom update dialog
     */
    private void showUpdateDialog(final boolean isForceUpdate, String latestVersionName, String contactEmail) {

        // A forced update offers Exit instead of Not now.
        String labelCancel = isForceUpdate ? getResources().getString(R.string.text_exit_caps) : getResources().getString(R.string.text_not_now);
        updateDialog = new AppUpdateDialog(this, getResources().getString(R.string.text_update_app),
                getResources().getString(R.string.meg_update_app),
                getResources().getString(R.string.text_update),
                labelCancel, latestVersionName, contactEmail) {
            @Override
            public void onCancel() {
                dismiss();
                // Forced: closing the dialog closes the whole task. Optional: the user is routed
                // by token, like the normal path, but the background session writes in onResponse
                // are not made here.
                if (isForceUpdate) {
                    finishAffinity();
                } else {
                    if(!TextUtils.isEmpty(userSession.getToken()))
                    {
                        goToMainDrawerActivity();
                    }
                    else
                    {
                        goToLoginActivity();
                    }
                }
            }

            @Override
            public void onUpdate() {
                // The market-scheme intent opens the store app; if no activity handles it, the
                // store's web page opens instead. Either way the app task then closes.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch ( ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                dismiss();
                finishAffinity();
            }
        };

        // A reply can arrive after the activity began finishing; showing a dialog then would fail,
        // so it is skipped.
        if (!isFinishing()) {
            updateDialog.show();
        }
    }

    @Override
    public void onRetry() {
        retry();
    }

    @Override
    public void onGpsStateChanged(boolean isEnabled) {
        // Turning GPS on only closes the dialog here; settings are fetched through
        // checkRequirements or the permission callbacks.
        if (isEnabled)
        {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onLocationResult(boolean isGranted) {
        // When granted, settings are fetched; a repeat call does nothing once attemptCount is 1.
        if (isGranted) {
            hideLocationDialog();
            fetchSettings();
        } else {
            showLocationDialog();
        }
    }

    @Override
    public void onPermissionDenied() {
        handlePermissionDenied();
    }

    /**
     * Save the trip data in the user session
     */
    private void saveTripData(String tripId, int isReferral, String promoCountFreeMiles, String referral_credit) {
        userSession.setTripId(tripId);
        userSession.setIsReferral(isReferral);
        userSession.setPromoCountFreeMiles(promoCountFreeMiles);
        userSession.setReferralCredit(referral_credit);
        AppLogger.debug("per", String.valueOf(referral_credit));
    }

    /**
     * Save the settings in the user session
     */
    private void saveUserSettings(Boolean ussd, Boolean userEmailVerification, Boolean userSms, String contactUsEmail, String adminPhone, Integer scheduledRequestPreStartMinute, Boolean userPath, Boolean showEstimationInUserApp, String androidUserAppGoogleKey)
    {
        userSession.setUssd(ussd);
        userSession.setUserEmailVerification(userEmailVerification);
        userSession.setUserSms(userSms);
        userSession.setAdminEmail(contactUsEmail);
        userSession.setAdminPhone(adminPhone);
        userSession.setScheduledRequestPreStartMinute(scheduledRequestPreStartMinute);
        userSession.setUserPath(userPath);
        // Trip id is cleared as part of saving settings; saveTripData sets it from user data.
        userSession.setTripId("");
        userSession.setShowEstimationInUserApp(showEstimationInUserApp);
        userSession.setApiKey(androidUserAppGoogleKey);
    }
}
