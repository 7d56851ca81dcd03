/*
 * Loads one past trip from the server and renders it as text fields, a driver photo, and a route
 * polyline with pickup and drop-off markers, with separate rating and invoice dialogs. The
 * response callback stores cityType, trip and currencyFormat, then calls bindTripDetails,
 * bindProvider and drawTripRoute in that order. The order matters because bindTripDetails creates
 * the routePolyline that drawTripRoute fills, and fitMapBounds later adds that polyline to the
 * map. The invoice dialog reads the stored trip, cityType and currencyFormat. submitRating reads
 * the views of whichever feedback dialog was built last.
 */
package com.belvitro.user;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.belvitro.user.components.CustomEventMapView;
import com.belvitro.user.components.MyFontButton;
import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.MyFontTextViewMedium;
import com.belvitro.user.models.datamodels.CityType;
import com.belvitro.user.models.datamodels.Provider;
import com.belvitro.user.models.datamodels.Trip;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;
import com.belvitro.user.models.responsemodels.TripHistoryDetailResponse;

import app.adapters.InvoiceItemAdapter;
import base.BaseActivity;
import app.fragment.FeedbackFragment;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import network.ApiService;
import network.ApiClient;
import network.DateFormats;

import utils.ApiConfig;
import utils.AppLogger;
import utils.AppUtils;
import utils.ImageLoader;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one past trip: cost, addresses, duration, distance, date, driver and route map, plus a
 * rating dialog and an invoice dialog. The trip request starts only after onMapReady receives the map.
 */
public class TripHistoryDetailActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Static, so one value is shared by every instance of this activity; it is written through
     * setSkipCameraIdle.
     */
    private static boolean skipCameraIdle;
    private TextView sourceAddressView, destAddressView, tripTimeView, distanceView, costView,
            dateView, createTimeView, driverNameView, tripNumberView;
    private ImageView driverPhotoView, fullScreenButton;
    /**
     * Both come from the launching intent's extras "trip_id" and "unit", and stay null when the
     * intent has no extras.
     */
    private String tripId, unitLabel;
    private LinearLayout rateLayout, detailsLayout, fromToLayout;
    private CustomEventMapView mapView;
    private GoogleMap map;
    /**
     * Endpoints used to fit the camera; updateEndpointMarkers clears and refills it on each call.
     */
    private ArrayList<LatLng> routePoints;
    /**
     * Created on the first updateEndpointMarkers call and only repositioned afterwards.
     */
    private Marker sourceMarker, destMarker;
    /**
     * Created by initRoutePolyline, filled with route points in drawTripRoute, and handed to the
     * map by addRoutePolyline.
     */
    private PolylineOptions routePolyline;
    private FrameLayout mapFrameLayout;
    /**
     * Rebuilt by showFeedbackDialog each time it is not already showing; ratingBar, commentInput
     * and submitButton point into the latest instance.
     */
    private Dialog feedbackDialog;
    private MyFontTextView feedbackDriverNameView;
    private RatingBar ratingBar;
    private MyFontEdittextView commentInput;
    private MyFontButton submitButton;
    /**
     * Set from the intent's "currency" extra once a successful response arrives; it is needed by
     * both the cost text and the invoice.
     */
    private NumberFormat currencyFormat;
    /**
     * Null until a successful history response; showInvoiceDialog fills its values only when both
     * cityType and trip are set.
     */
    private CityType cityType;
    private Trip trip;
    /**
     * Receives the x and y screen coordinates of mapFrameLayout from getLocationOnScreen in
     * onCreate.
     */
    private int[] mapScreenLocation = new int[2];

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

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
    public void onDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onBackNavigation() {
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
        goWithAdminApproved();
    }

    /**
     * The slide animations are applied after super.onBackPressed, so the closing transition slides
     * this screen out to the right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * One handler serves the rate row, the feedback dialog's submit button and the full-screen
     * icon; any other view id falls through without action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llHistoryRate:
                showFeedbackDialog();
                break;
            case R.id.btnDialogSubmitFeedback:
                // A rating of 0 means no star was chosen, so a toast asks for one and nothing is
                // sent.
                if (ratingBar.getRating() != 0) {
                    submitRating();
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_give_ratting), this);
                }
                break;
            case R.id.ivFullScreen:
                toggleDetails();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_detail);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_trip_history_detail));
        Bundle details = getIntent().getExtras();
        // Without extras, tripId and unitLabel stay null; the distance text then ends with "null"
        // and the request is built with a null trip id.
        if (details != null) {
            tripId = details.getString("trip_id");
            int unitType = details.getInt("unit");
            unitLabel = AppUtils.getUnitLabel(this, unitType);
        }
        mapFrameLayout = findViewById(R.id.mapFrameLayout);
        mapView = findViewById(R.id.mapView);
        // Only registers the callback; onMapReady fires later, and that is what starts the trip
        // request.
        mapView.getMapAsync(this);
        costView = findViewById(R.id.tvHistoryDetailCost);
        destAddressView = findViewById(R.id.tvFareDest);
        tripTimeView = findViewById(R.id.tvHistoryDetailTripTime);
        distanceView = findViewById(R.id.tvHistoryDetailDistance);
        createTimeView = findViewById(R.id.tvHistoryTripCreateTime);
        sourceAddressView = findViewById(R.id.tvFareSrc);
        dateView = findViewById(R.id.tvHistoryDetailDate);
        driverNameView = findViewById(R.id.tvHistoryDetailDriverName);
        driverPhotoView = findViewById(R.id.ivHistoryDetailPhotoDialog);
        tripNumberView = findViewById(R.id.tvHistoryTripNumber);
        rateLayout = findViewById(R.id.llHistoryRate);
        detailsLayout = findViewById(R.id.llDetails);
        fromToLayout = findViewById(R.id.llFromAndTo);
        fullScreenButton = findViewById(R.id.ivFullScreen);
        fullScreenButton.setOnClickListener(this);

        routePoints = new ArrayList<>();
        rateLayout.setOnClickListener(this);
        tripNumberView.setOnClickListener(this);
        // Forwards the activity lifecycle to the map view, together with the onResume, onPause and
        // onDestroy overrides below.
        mapView.onCreate(savedInstanceState);
        mapFrameLayout.getLocationOnScreen(mapScreenLocation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered on every resume so that onNetworkStateChanged opens or closes
        // the internet dialog.
        setNetworkListener(this);
        registerCallbacks(this);
        mapView.onResume();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before setupMap runs, so every later method that touches map finds it
        // set.
        map = googleMap;
        setupMap();
    }

    /**
     * fromToLayout's visibility serves as the toggle state, and both layouts are always hidden or
     * shown together, leaving the map the freed space when hidden.
     */
    private void toggleDetails() {
        if (fromToLayout.getVisibility() == View.VISIBLE) {
            detailsLayout.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            fromToLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends user id, token and trip id as a JSON body and shows a progress dialog until a valid
     * response arrives.
     */
    private void fetchTripDetails(final String tripId) {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_detail_history), false, null);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userSession.getUserId());
            params.put("token", userSession.getToken());
            params.put("trip_id", tripId);
            ApiClient
                    .getClient()
                    .create(ApiService.class)
                    .getTripHistoryDetail(ApiClient.toRequestBody(params))
                    .enqueue(new Callback<TripHistoryDetailResponse>() {
                        @Override
                        public void onResponse(Call<TripHistoryDetailResponse> call, Response<TripHistoryDetailResponse> response) {
                            // Views are bound only when the response is valid and reports success;
                            // the progress dialog is hidden for any valid response, whether or not
                            // it succeeded.
                            if (parseContent.isValidResponse(response)) {
                                if (response.body().isSuccess()) {
                                    cityType = response.body().getTripService();
                                    trip = response.body().getTrip();
                                    // The currency code comes from the launching intent, not from
                                    // the server response.
                                    currencyFormat = currencyFormatter.getFormat(getIntent().getStringExtra("currency"));
                                    bindTripDetails(response.body());
                                    bindProvider(response.body().getProvider());
                                    drawTripRoute(response.body());
                                }
                                AppUtils.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(Call<TripHistoryDetailResponse> call, Throwable t) {
                            AppLogger.handleThrowable(TripHistoryDetailActivity.class.getSimpleName(), t);
                            AppUtils.showNetworkError(TripHistoryDetailActivity.this);
                        }
                    });
        } catch (JSONException e) {
            // A JSONException from put stops the request before it is enqueued.
            AppLogger.handleException("HistoryDetailActivity", e);
        }


    }

    /**
     * Fills the text views from the trip and resets the polyline options before drawTripRoute adds
     * points to them.
     */
    private void bindTripDetails(TripHistoryDetailResponse response) {
        Trip trip = response.getTrip();
        initRoutePolyline();
        costView.setText(currencyFormat.format(trip.getTotal()));
        destAddressView.setText(trip.getDestinationAddress());
        sourceAddressView.setText(trip.getSourceAddress());
        tripTimeView.setText(parseContent.durationFormat.format(trip.getTotalTime()) + " " + getResources().getString(R.string.text_unit_mins));
        distanceView.setText(parseContent.distanceFormat.format(trip.getTotalDistance()) + " " + unitLabel);
        // If the server time fails to parse, date keeps the current time, so the time field shows
        // now and the date label reads as today.
        Date date = new Date();
        try {
            date = parseContent.serverDateFormat.parse(trip.getUserCreateTime());
        } catch (ParseException e) {
            AppLogger.handleException(TripHistoryDetailActivity.class.getSimpleName(), e);
        }
        createTimeView.setText(parseContent.timeFormat.format(date));
        setDateLabel(parseContent.dateFormat.format(date));
        tripNumberView.setText(getResources().getString(R.string.text_trip_number) + trip.getUniqueId());
        // The rate row appears only when both flags are 0; for example, an unrated trip with
        // isTripCancelled 1 hides it.
        rateLayout.setVisibility(trip.getIsProviderRated() == 0 && trip.getIsTripCancelled() == 0 ? View.VISIBLE : View.GONE);
        // The invoice button is added for a completed trip, or for an uncompleted one that carries
        // a cancellation fee; any other trip gets no invoice button.
        if (trip.getIsTripCompleted() == 1) {
            setToolbarRightButton(getResources().getString(R.string.text_invoice), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInvoiceDialog();
                }
            });
        } else if (trip.getIsCancellationFee() == 1) {
            setToolbarRightButton(getResources().getString(R.string.text_invoice), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInvoiceDialog();
                }
            });
        }
    }

    /**
     * Shows "first last" as the driver name and loads the picture path appended to the image base
     * URL, sized to 200 by 200, with the ellipse drawable shown while loading and on error.
     */
    private void bindProvider(Provider provider) {
        driverNameView.setText(provider.getFirstName() + " " + provider.getLastName());
        ImageLoader.with(this)
                .load(ApiConfig.IMAGE_BASE_URL + provider.getPicture())
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .into(driverPhotoView);
    }

    /**
     * Each inner list of the route is read as latitude at index 0 and longitude at index 1; a null
     * route leaves the polyline without points, while the endpoint markers are still placed.
     */
    private void drawTripRoute(TripHistoryDetailResponse response) {
        if (response.getStartTripToEndTripLocations() != null) {
            List<List<Double>> polyline = response.getStartTripToEndTripLocations();
            for (int i = 0, polylineSize = polyline.size(); i < polylineSize; i++) {
                List<Double> location = polyline.get(i);
                LatLng point = new LatLng(location.get(0), location.get(1));
                routePolyline.add(point);
            }
        }
        Trip trip = response.getTrip();
        // The lists need Double elements, and any other element type throws ClassCastException.
        // Both LatLng values are always non-null here, so both markers are always placed.
        updateEndpointMarkers(new LatLng(trip.getSourceLocation().get(0), trip.getSourceLocation().get(1)),
                new LatLng(trip.getDestinationLocation().get(0), trip.getDestinationLocation().get(1)));
    }

    /**
     * Turns off the my-location button and the map toolbar, installs the marker and camera
     * listeners, and only then requests the trip, so response handlers always find a configured
     * map.
     */
    private void setupMap() {
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            boolean enabled = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map neither centers on the marker nor
                // opens its title window.
                return enabled;
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Each time camera movement settles, the shared flag is reset to false.
                setSkipCameraIdle(false);
            }
        });

        fetchTripDetails(tripId);
    }

    private static void setSkipCameraIdle(boolean skipCameraIdle) {
        TripHistoryDetailActivity.skipCameraIdle = skipCameraIdle;
    }

    /**
     * Places or moves the pickup and drop-off markers, collects the non-null endpoints and fits
     * the camera to them without animation; an anchor of 0.5, 0.5 centers each pin icon on its
     * coordinate.
     */
    private void updateEndpointMarkers(LatLng pickup, LatLng dropoff) {
        // Clearing first makes the bounds cover only this call's endpoints, never those of an
        // earlier call.
        routePoints.clear();
        if (pickup != null) {
            if (sourceMarker == null) {
                BitmapDescriptor pickupIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.user_pin, null)));
                sourceMarker = map.addMarker(new MarkerOptions().position(pickup)
                        .title(getResources().getString(R.string.text_from))
                        .icon(pickupIcon).anchor(0.5f, 0.5f));
            } else {
                sourceMarker.setPosition(pickup);
            }
            routePoints.add(pickup);
        }
        if (dropoff != null) {
            if (destMarker == null) {
                BitmapDescriptor dropoffIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(), R.drawable.destination_pin, null)));
                destMarker = map.addMarker(new MarkerOptions().position(dropoff)
                        .title(getResources().getString(R.string.text_to))
                        .icon(dropoffIcon).anchor(0.5f, 0.5f));
            } else {
                destMarker.setPosition(dropoff);
            }
            routePoints.add(dropoff);
        }
        fitMapBounds(false, routePoints);
    }

    /**
     * Gives the map whatever points routePolyline holds at this moment; fitMapBounds calls it
     * after the camera update.
     */
    private void addRoutePolyline() {
        map.addPolyline(routePolyline);
    }

    /**
     * The width of 15 is in screen pixels. Replacing the options object drops any points added
     * earlier.
     */
    private void initRoutePolyline() {
        routePolyline = new PolylineOptions();
        routePolyline.color(ResourcesCompat.getColor(getResources(), R.color.color_app_red_path, null));
        routePolyline.width(15);
    }

    /**
     * Builds bounds from all the points and moves or animates the camera to them, then draws the
     * route. With an empty list, nothing happens: no camera change and no polyline.
     */
    private void fitMapBounds(boolean animate, ArrayList<LatLng> points) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        int pointsCount = points.size();
        if (pointsCount > 0) {
            for (int i = 0; i < pointsCount; i++) {
                boundsBuilder.include(points.get(i));
            }
            CameraUpdate cameraUpdate;
            // Padding is in pixels and applies on every side of the bounds. For example, a 480 dpi
            // screen is above 240 and gets 180 px, while a 160 dpi screen gets 0.
            if (getResources().getDisplayMetrics().densityDpi > 240.0f) {
                int mapFrameBottomPad = 180;
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapFrameBottomPad);
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0);
            }
            if (animate) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }
            addRoutePolyline();
        }
    }

    /**
     * Compares formatted strings, not dates. A match with today's string gives the today label, a
     * match with yesterday's gives the yesterday label, and any other date is parsed back and
     * shown as the day with its suffix followed by the month and year.
     */
    private void setDateLabel(String dateString) {
        Date date = new Date();
        String todayString = parseContent.dateFormat.format(date);
        AppLogger.debug("DATE", todayString);
        if (dateString.equals(todayString)) {
            dateView.setText(getResources().getString(R.string.text_today));
        } else if (dateString.equals(getYesterdayDate())) {
            dateView.setText(getResources().getString(R.string.text_yesterday));
        } else {
            try {
                date = parseContent.dateFormat.parse(dateString);
                // The day-of-month text is converted with Integer.valueOf, so dayOfMonthFormat has
                // to produce digits only.
                String dayNumberSuffix = AppUtils.getDayWithSuffix(Integer.valueOf(parseContent.dayOfMonthFormat.format(date)));
                dateView.setText(dayNumberSuffix + " " + parseContent.monthYearFormat.format(date));
            } catch (ParseException e) {
                AppLogger.handleException("HistoryDetailActivity", e);
            }
        }
    }

    /**
     * Calendar.add rolls across month and year boundaries; for example, on the first of March it
     * returns the last day of February.
     */
    private String getYesterdayDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return parseContent.dateFormat.format(cal.getTime());
    }

    /**
     * Returns early while a dialog is already showing, so taps cannot stack dialogs. Otherwise it
     * builds a fresh one, resetting the rating and comment, and copies the driver name from the
     * main screen.
     */
    private void showFeedbackDialog() {
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            return;
        }
        feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(R.layout.dialog_feedback_history);
        feedbackDriverNameView = feedbackDialog.findViewById(R.id.tvDriverNameDialog);
        ratingBar = feedbackDialog.findViewById(R.id.feedbackDialogRatingBar);
        commentInput = feedbackDialog.findViewById(R.id.etDialogComment);
        submitButton = feedbackDialog.findViewById(R.id.btnDialogSubmitFeedback);
        submitButton.setOnClickListener(this);
        feedbackDriverNameView.setText(driverNameView.getText().toString());
        // Full width plus a transparent window background leaves the layout's own background as
        // the only visible frame.
        WindowManager.LayoutParams lp = feedbackDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        feedbackDialog.getWindow().setAttributes(lp);
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        feedbackDialog.show();
    }

    /**
     * Sends the star rating as a float along with the typed comment. After a valid response, it
     * hides progress and dismisses the dialog. On success it also hides the rate row so the trip
     * cannot be rated twice; otherwise it shows the server's error code as a toast.
     */
    private void submitRating() {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userSession.getUserId());
            params.put("trip_id", tripId);
            params.put("review", commentInput.getText().toString());
            params.put("rating", ratingBar.getRating());
            params.put("token", userSession.getToken());
            ApiClient
                    .getClient()
                    .create(ApiService.class)
                    .giveFeedback(ApiClient.toRequestBody(params))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            // Validation here goes through the DateFormats singleton, while the
                            // detail request uses parseContent.
                            if (DateFormats.getInstance().isValidResponse(response)) {
                                AppUtils.hideProgress();
                                feedbackDialog.dismiss();
                                if (response.body().isSuccess()) {
                                    AppUtils.showToast(getResources().getString(R.string.text_succesfully_rated), TripHistoryDetailActivity.this);
                                    rateLayout.setVisibility(View.GONE);
                                } else {
                                    AppUtils.showErrorToast(response.body().getErrorCode(), TripHistoryDetailActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleThrowable(FeedbackFragment.class.getSimpleName(), t);
                            AppUtils.showNetworkError(TripHistoryDetailActivity.this);
                        }
                    });

        } catch (JSONException e) {
            AppLogger.handleException("FeedbackFragment", e);
        }

    }

    /**
     * Builds a new invoice dialog on every tap. The total is hidden first and shown only when trip
     * and cityType are loaded; without them the dialog opens with the layout's empty fields.
     */
    private void showInvoiceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_invoice);

        ImageView paymentImage = dialog.findViewById(R.id.ivPaymentImage);
        TextView paymentWithTextView = dialog.findViewById(R.id.tvPaymentWith);
        TextView invoiceNumberText = dialog.findViewById(R.id.tvInvoiceNumber);
        MyFontTextViewMedium tripTypeText = dialog.findViewById(R.id.tvInvoiceTripType);
        MyFontTextView minFareText = dialog.findViewById(R.id.tvInvoiceMinFareApplied);
        TextView distanceText = dialog.findViewById(R.id.tvInvoiceDistance);
        TextView timeTaken = dialog.findViewById(R.id.tvInvoiceTripTime);
        RecyclerView invoiceItemsRecycler = dialog.findViewById(R.id.rcvInvoice);
        invoiceItemsRecycler.setLayoutManager(new LinearLayoutManager(this));
        invoiceItemsRecycler.setNestedScrollingEnabled(false);
        TextView totalText = dialog.findViewById(R.id.tvInvoiceTotal);
        TextView totalLabel = dialog.findViewById(R.id.tvTotalText);
        totalLabel.setVisibility(View.GONE);
        totalText.setVisibility(View.GONE);
        LinearLayout layout = dialog.findViewById(R.id.llInvoiceInfo);
        layout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        layout.setElevation(0);
        if (trip != null && cityType != null) {
            String unit = AppUtils.getUnitLabel(this, trip.getUnit());
            // The minimum-fare line appears only when the minimum fare was used and trip type is
            // 0.
            if (trip.getIsMinFareUsed() == 1 && trip.getTripType() == 0) {
                minFareText.setVisibility(View.VISIBLE);
                minFareText.setText(getResources().getString(R.string.start_min_fare) + " " +
                        currencyFormat.format(cityType.getMinFare()) + " " + getResources().getString(R.string.text_applied));
            }
            // Payment mode 1 shows cash; any other value shows card.
            if (trip.getPaymentMode() == 1) {
                paymentImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.cash));
                paymentWithTextView.setText(getResources().getString(R.string.text_payment_with_cash));
            } else {
                paymentImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.card));
                paymentWithTextView.setText(getResources().getString(R.string.text_payment_with_card));
            }
            invoiceNumberText.setText(trip.getInvoiceNumber());
            distanceText.setText(DateFormats.getInstance().distanceFormat.format(trip.getTotalDistance()) + " " + unit);
            timeTaken.setText(DateFormats.getInstance().durationFormat.format(trip.getTotalTime()) + " " + getResources().getString(R.string.text_unit_mins));
            totalText.setText(currencyFormat.format(trip.getTotal()));
            totalText.setVisibility(View.VISIBLE);
            totalLabel.setVisibility(View.VISIBLE);
            // Types 11, 12 and 13 get their own labels. For any other type, the label shows fixed
            // price when the trip is fixed-fare and is hidden otherwise.
            switch (trip.getTripType()) {
                case 11:
                    tripTypeText.setVisibility(View.VISIBLE);
                    tripTypeText.setText(getResources().getString(R.string.text_airport_trip));
                    break;
                case 12:
                    tripTypeText.setVisibility(View.VISIBLE);
                    tripTypeText.setText(getResources().getString(R.string.text_zone_trip));
                    break;
                case 13:
                    tripTypeText.setVisibility(View.VISIBLE);
                    tripTypeText.setText(getResources().getString(R.string.text_city_trip));
                    break;
                default:
                    if (trip.isFixedFare()) {
                        tripTypeText.setVisibility(View.VISIBLE);
                        tripTypeText.setText(getResources().getString(R.string.text_fixed_price));
                    } else {
                        tripTypeText.setVisibility(View.GONE);
                    }
                    break;
            }
            // The invoice rows are derived from the trip, the city type and the same currency
            // format used for the total.
            RecyclerView.Adapter invoiceItemAdapter = new InvoiceItemAdapter(parseContent.buildInvoiceItems(this, trip, cityType, currencyFormat));
            invoiceItemsRecycler.setAdapter(invoiceItemAdapter);
            invoiceItemAdapter.notifyDataSetChanged();
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

}
