/*
 * Runs the rider's main screen. It gets the location permissions, filters location fixes, and
 * fills R.id.contain_frame with one of the map, trip, invoice or feedback fragments. It also
 * relays trip details from the socket, cancels trips through the API and opens the drawer's
 * screens. onCreate builds the LocationProvider and then asks for permission; routeToCurrentScreen
 * and location updates start only once a location permission is held, either at once or after a
 * grant comes back through onRequestPermissionsResult or the settings screen. Fragments register
 * themselves through the set*Listener methods and read shared fields such as currentLocation.
 * Those listeners are then called from the location, socket and network callbacks.
 */
package com.belvitro.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.belvitro.user.components.CancelReasonDialog;
import com.belvitro.user.components.ConfirmDialog;
import com.belvitro.user.components.PermissionDialog;
import com.belvitro.user.models.datamodels.TripDetailOnSocket;
import com.belvitro.user.models.responsemodels.CancelTripResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import app.adapters.PlacesHelper;
import network.ApiClient;
import network.ApiService;
import base.BaseActivity;
import app.fragment.FeedbackFragment;
import app.fragment.InvoiceFragment;
import app.fragment.RideMapFragment;
import app.fragment.TripFragment;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import utils.AppLogger;
import utils.AppPrefs;
import utils.AppUtils;
import utils.LocationFilter;
import utils.LocationProvider;
import utils.SocketManager;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDrawerActivity extends BaseActivity implements LocationProvider.LocationProviderListener {
    /**
     * Latest fix from onLocationChanged or searchPlaces; updateLocation overwrites its latitude,
     * longitude and accuracy with the filter's output.
     */
    public Location currentLocation;
    public PlacesHelper placesHelper;
    /**
     * Holds its own copy, filled by Location.set, so later changes to the caller's Location do not
     * reach it.
     */
    public Location lastLocation;
    public CancelReasonDialog cancelReasonDialog;
    public LocationProvider locationHelper;
    /**
     * stopScheduler does its shutdown work only while this is true and clears it afterwards.
     */
    public boolean scheduleRunning;
    private ScheduledExecutorService scheduler;
    private UiHandler handler = new UiHandler();
    private PermissionDialog permissionDialog;
    private LocationUpdateListener locationUpdateListener;


    private FrameLayout contentFrame;
    private ConfirmDialog confirmDialog;
    private LocationFilter locationFilter;
    private ToggleListener toggleListener;
    private TripDetailListener tripDetailListener;
    /**
     * Listens on the trip's socket event: subscribeTripDetails registers it and onDestroy removes
     * it. It runs on the socket's thread, so the JSON is parsed there and only the listener call
     * is posted to the UI thread.
     */
    Emitter.Listener socketListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args != null) {
                // The first argument is read as the trip payload; Gson maps its JSON text onto
                // TripDetailOnSocket.
                JSONObject obj = (JSONObject) args[0];
                final TripDetailOnSocket tripDetailOnSocket = ApiClient.getGson().fromJson(obj.toString(), TripDetailOnSocket.class);
                AppLogger.debug(MainDrawerActivity.class.getSimpleName(), "onTripDetail " + obj.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the Runnable runs, so a fragment that
                        // registers after the post but before it runs still gets the detail.
                        if (tripDetailListener != null) {
                            tripDetailListener.onTripDetail(tripDetailOnSocket);
                        }
                    }
                });
            }
        }
    };


    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. A RESULT_OK answer has the map fragment check the location
     * permission again.
     */
    ActivityResultLauncher<Intent> locationSettingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                        RideMapFragment rideMapFragment = (RideMapFragment) getSupportFragmentManager().findFragmentByTag("MapFragmentApp");
                        // the trip or invoice screen is shown in place of the map: no map to check for
                        if (rideMapFragment == null) {
                            return;
                        }
                        rideMapFragment.checkLocationPermission(true);
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        initToolbar();
        updateNavigationIcon(false);
        initDrawer();
        // Created before requestPermissionsOrStart, because that method may call
        // startLocationUpdates on it right away.
        locationHelper = new LocationProvider(this);
        locationHelper.setLocationListener(this);
        contentFrame = findViewById(R.id.contain_frame);
        locationFilter = new LocationFilter(25.0F);
        // Location settings are checked before permissions are requested, so both prompts can
        // appear on first launch.
        locationHelper.checkLocationSettings(MainDrawerActivity.this);
        requestPermissionsOrStart();
        // A rider registered without a first name adds it before going on.
        if (TextUtils.isEmpty(userSession.getFirstName())) {
            startActivity(new Intent(this, AddFullNameActivity.class));
        }
    }

    /**
     * The request is made when both location permissions are missing. If either is granted, the
     * activity routes and starts updates. Request code 2 is the one handled in onActivityResult
     * and onRequestPermissionsResult.
     */
    private void requestPermissionsOrStart() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 2);
        } else {
            routeToCurrentScreen();
            locationHelper.startLocationUpdates();
        }
    }


    /**
     * A null location is ignored, so lastLocation keeps the previous fix. The first non-null fix
     * creates the Location object that later fixes are copied into.
     */
    public void updateLastLocation(Location location) {
        if (location != null) {
            if (lastLocation == null) {
                lastLocation = new Location("lastLocation");
            }
            lastLocation.set(location);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Coming back from the app's settings screen (opened by showPermissionSettingsDialog
            // with code 2) checks the permissions again, which routes and starts updates if one
            // was granted there.
            case 2:
                requestPermissionsOrStart();
                break;
            // Code 32 gets the same handling as locationSettingsLauncher's result: on RESULT_OK
            // the map fragment, if present, checks the location permission again.
            case 32:
                if (resultCode == Activity.RESULT_OK) {
                    RideMapFragment rideMapFragment = (RideMapFragment) getSupportFragmentManager().findFragmentByTag("MapFragmentApp");
                    // the trip or invoice screen is shown in place of the map: no map to check for
                    if (rideMapFragment == null) {
                        break;
                    }
                    rideMapFragment.checkLocationPermission(true);
                }
                break;
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it asks for confirmation through
        // showExitDialog instead of finishing.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog(this);
        }
    }


    @Override
    protected void onDestroy() {
        // onStart calls locationHelper.onStart every time, but the matching onStop is called only
        // here, when the activity is destroyed.
        locationHelper.onStop();
        // The singleton socket would keep this activity in its trip topic's listener.
        SocketManager.getInstance().getClient().off(String.format("'%s'", userSession.getTripId()), socketListener);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before updateLocation runs, so the filtered values are written into this same
        // Location object, and locationUpdateListener receives it already filtered.
        currentLocation = location;
        updateLocation(location);
        if (locationUpdateListener != null) {
            locationUpdateListener.onLocationUpdate(location);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 2 and 3 are the location requests; the notification request (1005 from onResume)
        // and empty results, which come when a request is interrupted, are not handled here.
        if (grantResults.length > 0 &&
                (requestCode == 2 ||
                        requestCode == 3)) {
            handlePermissionResult(grantResults);
        }
    }


    private void handlePermissionResult(int[] grantResults) {
        // Only the first result is checked, which for code 2 is ACCESS_FINE_LOCATION, the first
        // entry of the requested array.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            routeToCurrentScreen();
            locationHelper.startLocationUpdates();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // shouldShowRequestPermissionRationale is true after a plain denial and false once the
            // user chose not to be asked again. So while all three can still be asked, the reason
            // dialog offers a retry; otherwise the dialog leads to the app's settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showLocationPermissionDialog();
            } else {
                // Any reason dialog still open is closed, because showPermissionSettingsDialog
                // builds a new dialog only when none is showing.
                dismissPermissionDialog();
                showPermissionSettingsDialog(2);
                showPermissionSettingsDialog(3);
            }
        }
    }

    /**
     * Returns true when no fragment has the tag or it is not attached, so each show* method
     * replaces the frame only if its screen is not already there.
     */
    private boolean isFragmentNotAdded(String fragmentTag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        return fragment == null || !fragment.isAdded();
    }

    /**
     * Shows the map unless CurrentTrip's provider-accepted value is 2 and a trip id is saved. In
     * that case it subscribes to the trip's socket event and picks the invoice when getIsTripEnd()
     * is 1, else the trip screen. Example: accepted 2, trip id "t1", trip end 0 gives the trip
     * fragment.
     */
    public void routeToCurrentScreen() {
        if (CurrentTrip.getInstance().getIsProviderAccepted() != 2 || (TextUtils.isEmpty(userSession.getTripId()))) {
            showMapFragment();
        } else {
            subscribeTripDetails();
            if (CurrentTrip.getInstance().getIsTripEnd() == 1) {
                showInvoiceFragment();

            } else {
                showTripFragment();

            }
        }
    }


    /**
     * Shown while the permissions can still be asked. Retry asks for the same three permissions
     * with code 2; the other button closes every activity in the task through finishAffinity.
     */
    private void showLocationPermissionDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new PermissionDialog(this,
                    getResources().getString(R.string.msg_reason_for_permission_location),
                    getString(R.string.text_i_am_sure),
                    getString(R.string.text_re_try)) {
                @Override
                public void onNegativeClick() {
                    dismissPermissionDialog();
                    finishAffinity();
                }

                @Override
                public void onPositiveClick() {
                    ActivityCompat.requestPermissions(MainDrawerActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    dismissPermissionDialog();
                }

            };
            permissionDialog.show();
        }
    }


    /**
     * requestCode is used only when no map fragment exists: it is passed to startActivityForResult
     * for the settings screen, and onActivityResult handles code 2 on return.
     */
    private void showPermissionSettingsDialog(final int requestCode) {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new PermissionDialog(this,
                    getResources().getString(R.string.msg_permission_notification),
                    getResources().getString(R.string.text_exit_caps),
                    getResources().getString(R.string.text_settings)) {
                @Override
                public void onNegativeClick() {
                    dismissPermissionDialog();
                    finishAffinity();
                }

                @Override
                public void onPositiveClick() {
                    dismissPermissionDialog();
                    RideMapFragment rideMapFragment = (RideMapFragment) getSupportFragmentManager().findFragmentByTag("MapFragmentApp");
                    // Before any screen is shown (location was refused) the app's settings open here;
                    // the return comes back as requestCode, which asks for the permissions again.
                    if (rideMapFragment == null) {
                        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)), requestCode);
                        return;
                    }
                    rideMapFragment.checkLocationPermission(true);
                }

            };
            permissionDialog.show();
        }
    }

    /**
     * Added without resetMapLayout and, like every replaceFragment call here, not put on the back
     * stack, so back still reaches onBackPressed's exit dialog.
     */
    public void showFeedbackFragment() {
        if (isFragmentNotAdded("FeedbackFragment")) {
            Fragment feedbackFragment = new FeedbackFragment();
            replaceFragment(feedbackFragment, false, true, "FeedbackFragment");
        }
    }

    public void showInvoiceFragment() {
        if (isFragmentNotAdded("InvoiceFragment")) {
            // Before the invoice replaces the map, the trip's addresses are cleared, the menu icon
            // comes back and the frame is placed below the toolbar.
            resetMapLayout();
            Fragment invoiceFragment = new InvoiceFragment();
            replaceFragment(invoiceFragment, false, true, "InvoiceFragment");
        }
    }

    public void showTripFragment() {
        if (isFragmentNotAdded("tripFragment")) {
            resetMapLayout();
            Fragment tripFragment = new TripFragment();
            replaceFragment(tripFragment, false, true, "tripFragment");
        }
    }

    /**
     * Uses its own transaction rather than replaceFragment, to get a fade-in enter animation; the
     * tag "MapFragmentApp" is what the other methods look the map up by.
     */
    public void showMapFragment() {
        if (isFragmentNotAdded("MapFragmentApp")) {
            Fragment mapFragment = new RideMapFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out, R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.contain_frame, mapFragment, "MapFragmentApp");
            fragmentTransaction.commit();
        }
    }

    /**
     * New MATCH_PARENT params placed BELOW R.id.appToolbar, so the trip and invoice screens start
     * under the toolbar.
     */
    private void resetMapLayout() {
        currentTrip.resetAddress();
        updateNavigationIcon(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.appToolbar);
        contentFrame.setLayoutParams(params);
    }

    /**
     * setToolbarIcon records the choice, and initDrawer's click handler reads it: the menu icon
     * opens the drawer, the arrow calls onBackNavigation.
     */
    public void updateNavigationIcon(boolean isBack) {
        setToolbarIcon(isBack ? com.belvitro.user.R.drawable.left_arrow : com.belvitro.user.R.drawable.menu_profile);
    }


    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerCallbacks(this);
        AppLogger.debug(TAG, " onResume Main Drawer Activity");
        // POST_NOTIFICATIONS is asked for with code 1005 on every resume until it is granted. Only
        // once it is held are the pending notification prefs cleared.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    1005);
        } else {
            AppPrefs.setPendingNotification(null);
            AppPrefs.setPendingNotificationData(null);
        }

    }


    /**
     * Each fix is passed through locationFilter with its accuracy and time. The filter's latitude,
     * longitude and accuracy then replace those of currentLocation, which on the first call is the
     * incoming object itself.
     */
    public void updateLocation(Location location) {
        if (location == null) {
            return;
        }
        if (currentLocation == null) {
            currentLocation = location;
        }
        locationFilter.process(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
        currentLocation.setLatitude(locationFilter.getLatitude());
        currentLocation.setLongitude(locationFilter.getLongitude());
        currentLocation.setAccuracy(locationFilter.getAccuracy());
    }

    /**
     * The field is cleared only if the dialog was showing; a hidden dialog stays referenced and is
     * replaced by the next showTripCancelledDialog.
     */
    public void dismissTripCancelledDialog() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user places the call, so no
     * call permission is needed.
     */
    public void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopScheduler can block the calling thread, here the main thread, for up to two
        // 60-second waits while the pool terminates.
        stopScheduler();
    }

    /**
     * fragmentName serves as both the back stack entry name and the fragment tag, which is what
     * isFragmentNotAdded looks up.
     */
    public void replaceFragment(Fragment fragment, boolean isBackStackable, boolean isAnimate, String fragmentName) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (isAnimate) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (isBackStackable)
            transaction.addToBackStack(fragmentName);
        transaction.replace(R.id.contain_frame, fragment, fragmentName);
        transaction.commit();
    }

    public void showTripCancelledDialog() {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            // Only the positive button is labelled; its click dismisses the dialog and clears
            // confirmDialog.
            confirmDialog = new ConfirmDialog(this, getString(R.string.text_trip_cancelled), getString(R.string.message_trip_cancel), getString(R.string.text_ok), "") {
                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onPositiveClick() {
                    dismissTripCancelledDialog();
                }
            };
            confirmDialog.show();
        }
    }


    /**
     * The progress dialog is not cancelable. It is hidden on a network failure or any answer,
     * and the listener is called only for a valid answer.
     */
    public void cancelTrip(String message, final CancelTripListener listener) {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_cancel_trip), false, null);
        // The request body carries the saved trip id, user id and token, plus the reason text,
        // which is empty when the call comes from showCancelReasonDialog.
        JSONObject obj = new JSONObject();
        try {
            obj.put("trip_id", userSession.getTripId());
            obj.put("user_id", userSession.getUserId());
            obj.put("token", userSession.getToken());
            obj.put("cancel_reason", message);
            ApiClient.getClient().create(ApiService.class).cancelTrip(ApiClient.toRequestBody(obj))
                    .enqueue(new Callback<CancelTripResponse>() {
                        @Override
                        public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                            // The listener gets the response body only when parseContent accepts
                            // the response; a network failure is only logged.
                            if (MainDrawerActivity.this.parseContent.isValidResponse(response)) {
                                AppUtils.hideProgress();
                                if (listener != null) {
                                    listener.onTripCancelled(response.body());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                            AppLogger.handleThrowable(MainDrawerActivity.class.getSimpleName(), t);
                            AppUtils.hideProgress();
                        }
                    });

        } catch (JSONException e) {
            // A JSONException means the request was never sent; the progress dialog shown above is
            // not hidden on this path.
            AppLogger.handleException("MapFragmentApp", e);
        }
    }


    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }


    /**
     * Does nothing while placesHelper is null. Otherwise the query is set at once, and the bounds
     * are set later, when the last known location arrives.
     */
    public void searchPlaces(String query) {
        if (placesHelper != null) {
            placesHelper.setQuery(query);
            locationHelper.getLastLocation(MainDrawerActivity.this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // The last known location replaces currentLocation, including a null one,
                    // which shows the toast instead of setting bounds.
                    currentLocation = location;
                    if (currentLocation != null) {
                        LatLng latLngPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        // Both corners are the same point, so the bounds are a zero-size rectangle
                        // at the rider's position; for example (12.9, 77.6) gives southwest and
                        // northeast both (12.9, 77.6).
                        RectangularBounds bounds = RectangularBounds.newInstance(
                                latLngPoint,
                                latLngPoint);
                        placesHelper.setBounds(bounds);
                    } else {
                        AppUtils.showToast(getResources().getString(R.string.text_location_not_found), MainDrawerActivity.this);
                    }
                }
            });

        }
    }

    @Override
    public void onNetworkStateChanged(final boolean isConnected) {
        // The registered fragment hears the change before the internet dialog opens or closes.
        if (toggleListener != null) {
            toggleListener.onToggle(isConnected);
        }
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }

    }


    public void dismissCancelReasonDialog() {
        if (cancelReasonDialog != null) {
            if (cancelReasonDialog.isShowing()) {
                cancelReasonDialog.dismiss();
                cancelReasonDialog = null;
            }
        }
    }

    public void setTripDetailListener(TripDetailListener tripDetailListener) {
        this.tripDetailListener = tripDetailListener;
    }


    @Override
    public void onBackNavigation() {
        RideMapFragment rideMapFragment = (RideMapFragment) getSupportFragmentManager().findFragmentByTag("MapFragmentApp");
        if (rideMapFragment != null) {
            // Only when whereToGoLayout is hidden does back leave request mode; with the layout
            // visible, or with no map fragment, nothing happens.
            if (rideMapFragment.whereToGoLayout.getVisibility() == View.GONE) {
                rideMapFragment.setRequestMode(false);
            }
        }
    }

    @Override
    public void onDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onGpsStateChanged(boolean isEnabled) {
        if (isEnabled) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onApproved() {
        goWithAdminApproved();
    }


    public interface TripDetailListener {
        void onTripDetail(TripDetailOnSocket tripDetailOnSocket);
    }


    public interface ToggleListener {
        void onToggle(boolean isConnected);
    }

    /**
     * Confirming cancels with an empty reason through cancelTrip. The dialog is built even while
     * the activity is finishing, but it is shown only when the activity is not finishing.
     */
    public void showCancelReasonDialog(CancelTripListener listener) {
        if (cancelReasonDialog == null || !cancelReasonDialog.isShowing()) {
            cancelReasonDialog = new CancelReasonDialog(this) {
                @Override
                public void onCancelConfirmed() {
                    cancelTrip("", listener);
                }
            };
            cancelReasonDialog.getWindow().setDimAmount(0.5f);
            if (!MainDrawerActivity.this.isFinishing()) {
                cancelReasonDialog.show();
            }

        }
    }

    /**
     * The socket event name is the trip id wrapped in single quotes, e.g. id abc gives 'abc'.
     * connect() runs before on() registers socketListener, and nothing is done without a saved
     * trip id.
     */
    public void subscribeTripDetails() {
        SocketManager socketManager = SocketManager.getInstance();
        if (socketManager == null || TextUtils.isEmpty(userSession.getTripId())) {
            return;
        }
        String tripId = String.format("'%s'", userSession.getTripId());
        socketManager.getClient().connect();
        socketManager.getClient().on(tripId, socketListener);
    }


    public void setLocationUpdateListener(LocationUpdateListener listener) {
        locationUpdateListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
    }

    // No refresh listener is kept, so this always returns null.
    static RefreshListener getRefreshListener() {
        return null;
    }

    public interface CancelTripListener {
        void onTripCancelled(CancelTripResponse cancelTripResponse);
    }

    public interface LocationUpdateListener {
        void onLocationUpdate(Location location);
    }

    public interface RefreshListener {
    }

    /**
     * Unlike resetMapLayout, this gives the BELOW rule no toolbar id as its anchor.
     */
    public void resetFrameLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, 0);
        contentFrame.setLayoutParams(params);
    }

    private static class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainDrawerActivity.getRefreshListener();
        }
    }

    /**
     * shutdown lets running tasks finish. After 60 seconds shutdownNow interrupts them, and after
     * another 60 only a log line records that the pool is still alive.
     */
    public void stopScheduler() {
        if (scheduleRunning) {
            AppLogger.debug("MainDrawerActivity", "Schedule Stop");
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS))
                        AppLogger.debug("MainDrawerActivity", "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                AppLogger.handleException("MainDrawerActivity", ie);
                scheduler.shutdownNow();
                // The interrupt status is restored because catching InterruptedException clears
                // it.
                Thread.currentThread().interrupt();
            }
            scheduleRunning = false;
        }
    }

    // The drawer and the toolbar's navigation icon

    public DrawerLayout drawerLayout;
    private int navigationIcon;

    /**
     * The drawer lists the screens of R.array.drawer_items; the navigation icon opens it while it
     * shows the menu icon, and otherwise goes back.
     */
    public void initDrawer() {
        drawerLayout = findViewById(R.id.drawerLayout);
        ListView drawerList = findViewById(R.id.lvDrawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        drawerList.setOnItemClickListener((parent, view, position, id) -> openDrawerItem(position));
        toolbar.setNavigationOnClickListener(v -> {
            // navigationIcon holds whatever setToolbarIcon last set, so the icon shown and the
            // action taken stay in step.
            if (navigationIcon == R.drawable.menu_profile) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else {
                onBackNavigation();
            }
        });
    }

    /**
     * Opens the screen of a drawer entry, by its place in R.array.drawer_items.
     */
    private void openDrawerItem(int position) {
        // The drawer starts closing before the next activity starts.
        drawerLayout.closeDrawer(GravityCompat.START);
        Intent intent = null;
        // Positions 0 to 13 each open an activity; any other position leaves intent null and
        // nothing starts. Payment and document screens get is_click_inside_drawer set to true.
        switch (position) {
            case 0: intent = new Intent(this, ProfileActivity.class); break;
            case 1: intent = new Intent(this, PaymentActivity.class).putExtra("is_click_inside_drawer", true); break;
            case 2: intent = new Intent(this, DocumentActivity.class).putExtra("is_click_inside_drawer", true); break;
            case 3: intent = new Intent(this, BookingActivity.class); break;
            case 4: intent = new Intent(this, TripHistoryActivity.class); break;
            case 5: intent = new Intent(this, FavouriteDriverActivity.class); break;
            case 6: intent = new Intent(this, home_booking.class); break;
            case 7: intent = new Intent(this, Parcel_Activity.class); break;
            case 8: intent = new Intent(this, SettingActivity.class); break;
            case 9: intent = new Intent(this, ReferralDisplayActivtiy.class); break;
            case 10: intent = new Intent(this, ContactUsActivity.class); break;
            case 11: intent = new Intent(this, PickupList.class).putExtra("cityKey", AppPrefs.getFromCity()); break;
            // The saved city is put under both the "0" key and the "city" key.
            case 12: intent = new Intent(this, AreaListActivity.class).putExtra("0", AppPrefs.getCity()).putExtra("city", AppPrefs.getCity()); break;
            case 13: intent = new Intent(this, MainHomePage.class); break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The icon must be set through this method, not on the toolbar directly, or navigationIcon
     * would disagree with the icon on screen.
     */
    public void setToolbarIcon(int drawableRes) {
        navigationIcon = drawableRes;
        toolbar.setNavigationIcon(drawableRes);
    }

    /**
     * A screen that follows the trip's chat node (given to addValueEventListener) and hears its
     * messages as onMessagesChanged.
     */
    public interface MessageListener extends ValueEventListener {
        void onMessagesChanged(DataSnapshot dataSnapshot);

        @Override
        default void onDataChange(DataSnapshot snapshot) {
            onMessagesChanged(snapshot);
        }

        @Override
        default void onCancelled(DatabaseError error) {
        }
    }
}
