/*
 * Lets the rider fill in a pickup and a destination, either through an address picker dialog or by
 * tapping a saved home or work address, and stores each choice in the shared currentTrip object.
 * The activeField flag (1 for pickup, 2 for destination) is updated by focus listeners and decides
 * which field a home, work or set-location tap fills. After each pickup or destination choice,
 * validateAndFinish checks the trip and closes the screen with result 1 once both addresses and
 * both coordinates are present. Home (type 3) and work (type 4) favourites are saved or cleared
 * through the updateFavoriteAddress call, and their rows are redrawn on success.
 */
package com.belvitro.user;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.belvitro.user.components.AddressPickerDialog;
import com.belvitro.user.components.MyFontAutocompleteView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import androidx.appcompat.content.res.AppCompatResources;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;
import network.DateFormats;

import utils.AppLogger;
import utils.AppUtils;
import utils.LocationProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows the rider to choose pickup/destination text and coordinates.
 */
public class DestinationSelectionActivity extends BaseActivity
        implements LocationProvider.LocationProviderListener {

    private MyFontAutocompleteView destinationLocationView;
    private MyFontAutocompleteView pickupLocationView;
    private ImageView clearPickupButton;
    private ImageView clearDestinationButton;
    private LinearLayout setLocationLayout;
    private LinearLayout destinationLaterLayout;
    private LocationProvider locationTracker;
    private LinearLayout homeLayout;
    private LinearLayout workLayout;
    private MyFontTextView homeAddressText;
    private MyFontTextView workAddressText;
    private AddressPickerDialog addressPickerDialog;
    private MyFontTextView deleteHomeText;
    /**
     * When a row is showing a saved address, its delete label is visible, and onClick reads that
     * visibility to decide whether the row applies the saved address or opens the picker.
     */
    private MyFontTextView deleteWorkText;
    // 1 = pickup field active, 2 = destination field active
    private int activeField = 1;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_destination_selection);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_where_to_go));
        // The location provider is created here, but its callbacks only start and stop with
        // onStart and onStop.
        locationTracker = new LocationProvider(this);
        locationTracker.setLocationListener(this);
        initViews();
        // refreshAddressViews must run after initViews, because it writes into the views that
        // initViews looks up.
        refreshAddressViews();
    }

    @Override
    public void onDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onBackNavigation() {
        hideKeyboard();
        onBackPressed();
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if (isConnected)
            closeInternetDialog();
        else
            openInternetDialog();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Looks up every view, sends all taps to this activity's onClick, and keeps activeField in
     * step with focus.
     */
    private void initViews() {
        destinationLocationView = findViewById(R.id.acDestinationLocation);
        pickupLocationView = findViewById(R.id.acPickupLocation);

        clearPickupButton = findViewById(R.id.ivClearPickUpTextMap);
        clearDestinationButton = findViewById(R.id.ivClearTextDestMap);
        setLocationLayout = findViewById(R.id.llSetLocation);
        destinationLaterLayout = findViewById(R.id.llDestinationLater);
        homeLayout = findViewById(R.id.llHome);
        workLayout = findViewById(R.id.llWork);
        homeAddressText = findViewById(R.id.tvHomeAddress);
        workAddressText = findViewById(R.id.tvWorkAddress);
        deleteHomeText = findViewById(R.id.tvDeleteHome);
        deleteWorkText = findViewById(R.id.tvDeleteWork);

        clearPickupButton.setOnClickListener(this);
        clearDestinationButton.setOnClickListener(this);
        setLocationLayout.setOnClickListener(this);
        destinationLaterLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        deleteWorkText.setOnClickListener(this);
        deleteHomeText.setOnClickListener(this);

        // Both focus listeners write activeField, and the one losing focus sets the other field's
        // number. For example, moving from pickup to destination sets 2 on pickup's loss and 2
        // again on destination's gain, so the result does not depend on which listener runs first.
        destinationLocationView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                activeField = hasFocus ? 2 : 1;
            }
        });

        pickupLocationView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                activeField = hasFocus ? 1 : 2;
            }
        });

        pickupLocationView.requestFocus();
    }

    /**
     * addressType 1 and 2 are the pickup and destination fields, 3 is home and 4 is work; latLng
     * and address seed the dialog and are null when adding a new favourite.
     */
    private void showLocationDialog(final int addressType, LatLng latLng, String address) {
        hideKeyboard();
        // A second tap while the dialog is already open is ignored, so only one picker is ever
        // shown at a time.
        if (null != addressPickerDialog && addressPickerDialog.isShowing())
            return;

        addressPickerDialog = new AddressPickerDialog(this, latLng, address, addressType) {
            @Override
            public void onAddressSelected(String address, LatLng latLng, int addressType) {
                switch (addressType) {
                    case 1:
                        setPickupText(address);
                        currentTrip.setPickupLatLng(latLng);
                        break;
                    case 2:
                        setDestinationText(address);
                        currentTrip.setDestinationLatLng(latLng);
                        break;
                    // Types 3 and 4 only save a favourite; they return before validateAndFinish,
                    // so adding home or work never closes the screen.
                    default:
                        saveFavoriteAddress(addressType, address, latLng);
                        return;
                }
                validateAndFinish();
            }
        };
        addressPickerDialog.show();
    }

    /**
     * Builds the request from the session user id and token plus either the home fields (type 3)
     * or the work fields (any other type), then sends it asynchronously.
     */
    private void saveFavoriteAddress(final int addressType, final String address,
                                     final LatLng latLng) {
        AppUtils.showProgress(this, "", false, null);
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", userSession.getUserId());
            obj.put("token", userSession.getToken());
            if (addressType == 3) {
                obj.put("home_address", address);
                obj.put("home_latitude", latLng.latitude);
                obj.put("home_longitude", latLng.longitude);
            } else {
                obj.put("work_address", address);
                obj.put("work_latitude", latLng.latitude);
                obj.put("work_longitude", latLng.longitude);
            }

            ApiClient.getClient()
                    .create(ApiService.class)
                    .updateFavoriteAddress(ApiClient.toRequestBody(obj))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                      Response<IsSuccessResponse> response) {
                            // The progress shown before the request is hidden here, once
                            // DateFormats accepts the response; the row is updated only when the
                            // body also reports success.
                            if (DateFormats.getInstance().isValidResponse(response)) {
                                AppUtils.hideProgress();
                                if (response.body().isSuccess()) {
                                    if (addressType == 3) {
                                        currentTrip.setHomeAddress(address);
                                        // The full address and a trimmed copy are both stored: the
                                        // trimmed one is for the row label, and the full one is
                                        // what a later tap on the row applies to the trip.
                                        currentTrip.setTrimmedHomeAddress(
                                                AppUtils.trimAddress(address));
                                        currentTrip.setHomeLatitude(latLng.latitude);
                                        currentTrip.setHomeLongitude(latLng.longitude);
                                        homeAddressText.setText(
                                                currentTrip.getTrimmedHomeAddress());
                                        // Showing the delete label also marks the row as holding a
                                        // saved address for onClick.
                                        deleteHomeText.setVisibility(View.VISIBLE);
                                        homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                null, null, null, null);
                                    } else {
                                        currentTrip.setWorkAddress(address);
                                        currentTrip.setTrimmedWorkAddress(AppUtils.trimAddress(address));
                                        currentTrip.setWorkLatitude(latLng.latitude);
                                        currentTrip.setWorkLongitude(latLng.longitude);
                                        workAddressText.setText(currentTrip.getTrimmedWorkAddress());
                                        deleteWorkText.setVisibility(View.VISIBLE);
                                        workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                null, null, null, null);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleThrowable(AddressPickerDialog.class.getSimpleName(), t);
                            AppUtils.showNetworkError(DestinationSelectionActivity.this);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("DialogFavAddress", e);
        }
    }

    /**
     * Uses the same case logic as the dialog callback: 1 fills pickup, 2 fills destination, and
     * any other type returns without validating. onClick passes activeField here, so a saved home
     * or work address goes into whichever field is active.
     */
    private void applySelectedLocation(final String address, final LatLng latLng,
                                       int addressType) {
        switch (addressType) {
            case 1:
                setPickupText(address);
                currentTrip.setPickupLatLng(latLng);
                break;
            case 2:
                setDestinationText(address);
                currentTrip.setDestinationLatLng(latLng);
                break;
            default:
                return;
        }
        validateAndFinish();
    }

    /**
     * Stores the full and trimmed destination in currentTrip, then shows the full text. Focus is
     * turned off around setText and restored afterward, and passing false skips autocomplete
     * filtering, so no suggestion list opens for the chosen address.
     */
    private void setDestinationText(String address) {
        currentTrip.setDestinationAddress(address);
        currentTrip.setTrimedDestinationAddress(AppUtils.trimAddress(address));
        destinationLocationView.setFocusable(false);
        destinationLocationView.setFocusableInTouchMode(false);
        destinationLocationView.setText(address, false);
        destinationLocationView.setFocusable(true);
        destinationLocationView.setFocusableInTouchMode(true);
    }

    /**
     * Does the same as setDestinationText for the pickup field and the pickup address in
     * currentTrip.
     */
    private void setPickupText(String address) {
        currentTrip.setPickupAddress(address);
        currentTrip.setTrimedPickupAddress(AppUtils.trimAddress(address));
        pickupLocationView.setFocusable(false);
        pickupLocationView.setFocusableInTouchMode(false);
        pickupLocationView.setText(address, false);
        pickupLocationView.setFocusable(true);
        pickupLocationView.setFocusableInTouchMode(true);
    }

    /**
     * Fills both fields from the trimmed trip addresses and sets up the home and work rows from
     * currentTrip. A clear button is only made visible here and is never hidden by this method.
     */
    private void refreshAddressViews() {
        pickupLocationView.setText(currentTrip.getTrimedPickupAddress());
        destinationLocationView.setText(currentTrip.getTrimedDestinationAddress());

        // Moves focus to the destination field, taking over from the pickup focus requested at the
        // end of initViews.
        destinationLocationView.requestFocus();
        if (!TextUtils.isEmpty(currentTrip.getTrimedPickupAddress()))
            clearPickupButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(currentTrip.getTrimedDestinationAddress()))
            clearDestinationButton.setVisibility(View.VISIBLE);

        // A non-empty home address shows its trimmed text with no trailing icon and a visible
        // delete label. An empty one shows the add-home text with a plus icon and hides the delete
        // label, which makes a tap on the row open the picker instead.
        if (!TextUtils.isEmpty(currentTrip.getHomeAddress())) {
            homeAddressText.setText(currentTrip.getTrimmedHomeAddress());
            deleteHomeText.setVisibility(View.VISIBLE);
            homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, null);
        } else {
            deleteHomeText.setVisibility(View.GONE);
            homeAddressText.setText(getString(R.string.text_add_home));
            homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null,
                    AppCompatResources.getDrawable(this, R.drawable.plus),
                    null);
        }

        if (!TextUtils.isEmpty(currentTrip.getWorkAddress())) {
            workAddressText.setText(currentTrip.getTrimmedWorkAddress());
            deleteWorkText.setVisibility(View.VISIBLE);
            workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, null);
        } else {
            deleteWorkText.setVisibility(View.GONE);
            workAddressText.setText(getString(R.string.text_add_work));
            workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null,
                    AppCompatResources.getDrawable(this, R.drawable.plus),
                    null);
        }
    }

    /**
     * Clears a favourite with the same update call used for saving, sending the home or work
     * fields reset. The local copy in currentTrip and the row are cleared only after a valid,
     * successful response.
     */
    private void deleteFavoriteAddress(final boolean isHome) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", userSession.getUserId());
            obj.put("token", userSession.getToken());
            if (isHome) {
                obj.put("home_address", "");
                obj.put("home_latitude", 0);
                obj.put("home_longitude", 0);
            } else {
                obj.put("work_address", "");
                obj.put("work_latitude", 0);
                obj.put("work_longitude", 0);
            }

            // In this method the progress indicator is shown after the JSON is built, so a
            // JSONException while building it never shows the progress.
            AppUtils.showProgress(this, "", false, null);

            ApiClient.getClient()
                    .create(ApiService.class)
                    .updateFavoriteAddress(ApiClient.toRequestBody(obj))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                      Response<IsSuccessResponse> response) {
                            if (DateFormats.getInstance().isValidResponse(response)) {
                                AppUtils.hideProgress();
                                if (response.body().isSuccess()) {
                                    if (isHome) {
                                        deleteHomeText.setVisibility(View.GONE);
                                        homeAddressText.setText(getString(R.string.text_add_home));
                                        homeAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                null, null,
                                                AppCompatResources.getDrawable(DestinationSelectionActivity.this, R.drawable.plus),
                                                null);
                                        // The row is reset to its add state before currentTrip is
                                        // cleared, and the hidden delete label makes the next tap
                                        // open the picker.
                                        currentTrip.clearHomeAddress();
                                    } else {
                                        deleteWorkText.setVisibility(View.GONE);
                                        workAddressText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                null, null,
                                                AppCompatResources.getDrawable(DestinationSelectionActivity.this, R.drawable.plus),
                                                null);
                                        workAddressText.setText(getString(R.string.text_add_work));
                                        currentTrip.clearWorkAddress();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleThrowable(SettingActivity.class.getSimpleName(), t);
                            AppUtils.showNetworkError(DestinationSelectionActivity.this);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("Setting Activity", e);
        }
    }

    /**
     * Hides the keyboard before the window goes away, then returns resultCode to the calling
     * activity.
     */
    private void finishWithResult(int resultCode) {
        hideKeyboard();
        setResult(resultCode);
        finish();
    }

    /**
     * Decides whether the screen can close after a pickup or destination change, in two stages.
     */
    private void validateAndFinish() {
        // A toast is shown only when the pickup has neither an address nor coordinates; a pickup
        // that has just one of the two passes this check.
        if (TextUtils.isEmpty(currentTrip.getPickupAddress()) && currentTrip.getPickupLatLng() == null) {
            AppUtils.showToast(getResources().getString(
                    R.string.msg_plz_select_pic_up_add), this);
            return;
        }

        // Any missing pickup or destination value returns quietly and keeps the screen open. For
        // example, after choosing only a pickup the destination address is empty, so nothing
        // happens until a destination is also chosen.
        if (TextUtils.isEmpty(currentTrip.getPickupAddress()) || TextUtils.isEmpty(currentTrip.getDestinationAddress())
                || currentTrip.getPickupLatLng() == null || currentTrip.getDestinationLatLng() == null)
            return;

        finishWithResult(1);
    }

    /**
     * Any view attached to the window can supply the token for hiding the keyboard; the
     * destination field is used here.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(destinationLocationView.getWindowToken(), 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The location provider follows the activity's visible lifetime, so it only runs between
        // onStart and onStop.
        locationTracker.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationTracker.onStop();
    }

    @Override
    public void onGpsStateChanged(boolean isEnabled) {
        if (isEnabled)
            closeGpsDialog();
        else
            openGpsDialog();
    }

    @Override
    public void onApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles every view that initViews wired to this activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClearPickUpTextMap:
                // Only the field text is cleared; the address and coordinates in currentTrip stay
                // as they were until a new selection overwrites them.
                pickupLocationView.getText().clear();
                pickupLocationView.requestFocus();
                break;
            case R.id.ivClearTextDestMap:
                destinationLocationView.getText().clear();
                destinationLocationView.requestFocus();
                break;
            case R.id.llDestinationLater:
                // Skipping the destination still needs a pickup, by the same rule as the first
                // check in validateAndFinish. The destination is then cleared and the screen
                // closes with result 1 without going through the full validation.
                if (TextUtils.isEmpty(currentTrip.getPickupAddress()) && currentTrip.getPickupLatLng() == null) {
                    AppUtils.showToast(getResources().getString(
                            R.string.msg_plz_select_pic_up_add), this);
                    return;
                }
                currentTrip.clearDestination();
                finishWithResult(1);
                break;
            case R.id.llHome:
                // With a saved home address, it goes into the active field and may close the
                // screen through validateAndFinish. Otherwise the picker opens as type 3 to add
                // one, with no starting position.
                if (deleteHomeText.getVisibility() == View.VISIBLE) {
                    applySelectedLocation(
                            CurrentTrip.getInstance().getHomeAddress(),
                            new LatLng(CurrentTrip.getInstance().getHomeLatitude(),
                                    CurrentTrip.getInstance().getHomeLongitude()),
                            activeField);
                } else {
                    showLocationDialog(3, null, null);
                }
                break;
            case R.id.llSetLocation:
                // The picker is seeded with the active field's current coordinates and address,
                // which are null if nothing has been chosen yet. For example, with the destination
                // field active, the destination values are passed with type 2.
                LatLng latLng = activeField == 2
                        ? currentTrip.getDestinationLatLng() : currentTrip.getPickupLatLng();
                String address = activeField == 2
                        ? currentTrip.getDestinationAddress() : currentTrip.getPickupAddress();
                showLocationDialog(activeField, latLng, address);
                break;
            case R.id.llWork:
                // Work follows the same path as home, using the saved work coordinates, or opens
                // the picker as type 4 when no work address is saved.
                if (deleteWorkText.getVisibility() == View.VISIBLE) {
                    applySelectedLocation(
                            CurrentTrip.getInstance().getWorkAddress(),
                            new LatLng(CurrentTrip.getInstance().getWorkLatitude(),
                                    CurrentTrip.getInstance().getWorkLongitude()),
                            activeField);
                } else {
                    showLocationDialog(4, null, null);
                }
                break;
            // Both delete labels call the same request, and the boolean selects home (true) or
            // work (false).
            case R.id.tvDeleteHome:
                deleteFavoriteAddress(true);
                break;
            case R.id.tvDeleteWork:
                deleteFavoriteAddress(false);
                break;
        }
    }
}
