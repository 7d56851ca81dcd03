/*
 * Runs the rider's screen for a trip in progress. It loads the trip from the server and steps the
 * provider status through driver started, arrived, trip started and completed, showing each step
 * on the map, the driver card, status dialogs, sounds and timers. Updates reach it by a per-trip
 * socket topic, by local broadcasts and by host-activity callbacks; most of them lead either to
 * fetchTripDetails for a full refresh or to updateMapPositions for a provider move.
 * fetchTripDetails copies server state into the host's currentTrip, and handleProviderStatus
 * compares it with the tripStatus field so each step is announced once. Payment mode, promo codes,
 * destination changes, cancellation and SOS are separate server calls started from onClick.
 * Listeners, the receiver and the timers are attached in onCreate and onStart, and onStop detaches
 * or stops them.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.FirebaseDatabase;
import com.belvitro.user.ChatActivity;
import com.belvitro.user.MainDrawerActivity;
import com.belvitro.user.R;
import com.belvitro.user.components.AddressPickerDialog;
import com.belvitro.user.components.ConfirmDialog;
import com.belvitro.user.components.CustomEventMapView;
import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.MyFontTextViewMedium;
import com.belvitro.user.components.PaymentModeDialog;
import com.belvitro.user.components.ProgressStatusDialog;
import com.belvitro.user.components.PromoDialog;
import com.belvitro.user.models.datamodels.Message;
import com.belvitro.user.models.datamodels.PaymentGateway;
import com.belvitro.user.models.datamodels.TripDetailOnSocket;
import com.belvitro.user.models.responsemodels.AllEmergencyContactsResponse;
import com.belvitro.user.models.responsemodels.CancelTripResponse;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;
import com.belvitro.user.models.responsemodels.PromoResponse;
import com.belvitro.user.models.responsemodels.ProviderDetailResponse;
import com.belvitro.user.models.responsemodels.TripPathResponse;
import com.belvitro.user.models.responsemodels.TripResponse;
import com.belvitro.user.models.responsemodels.UpdateDestinationResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import app.adapters.PaymentGatewayAdapter;

import location.LocationEvent;
import location.LocationListener;

import network.ApiClient;
import network.ApiService;
import network.DateFormats;

import routes.RouteDrawer;

import utils.ApiConfig;
import utils.AppLogger;
import utils.AppUtils;
import utils.ImageLoader;
import utils.LatLngInterpolator;
import utils.SocketManager;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that implements the host's map, route, location, trip-detail, cancel, message and
 * connectivity callbacks, and reads and writes trip state through the host's currentTrip and
 * userSession.
 */
public class TripFragment extends BaseFragment implements OnMapReadyCallback, MainDrawerActivity.ToggleListener,
        RouteDrawer.RouteDrawerListener, MainDrawerActivity.TripDetailListener, LocationListener,
        MainDrawerActivity.CancelTripListener, MainDrawerActivity.MessageListener {

    /**
     * Static, so every instance of this fragment shares one Timer reference. tripTimerRunning
     * keeps a second schedule from starting, and stopTripTimer cancels it.
     */
    private static Timer tripTimer;
    private ImageView callDriverButton, etaShareView, chatButton, messageIndicator, driverCarView, driverPhotoView;
    private MyFontTextViewMedium driverNameView, plateNoLabel, carIdLabel, waitTimeLabel;
    private TextView ratingView, carNumberView, carModelView, waitTimeView, pickupAddressView, destinationAddressView, tripNumberView, paymentLabel, promoButton;
    private MyFontTextView completedTripsView;
    private Spinner paymentSpinner;
    private ArrayList<PaymentGateway> paymentGateways;
    private PaymentGatewayAdapter paymentAdapter;
    private ImageButton cashButton, cardButton;
    private FloatingActionButton targetLocationFab, paymentFab;
    private LinearLayout cardLayout, cashLayout, driverDetailLayout, waitTimeLayout, carTimeLayout, tripNoLayout;
    private FrameLayout paymentLayout;
    private Button cancelButton;
    private CustomEventMapView mapView;
    private GoogleMap googleMap;
    private boolean cardsVisible;
    /**
     * Points the camera should frame. updateMapPositions rebuilds the list on every call as the
     * provider position plus either the destination or the pickup, and the target-location button
     * reuses it to refit the view.
     */
    private ArrayList<LatLng> routePoints;
    /**
     * One-shot request for a zoomed camera move centred on the provider. animateCamera runs only
     * while it is true and clears it at once; the target button and a successful destination
     * change set it again. While it is false, each provider update pans through
     * moveCameraThenUpdate.
     */
    private boolean cameraFollow = true;
    /**
     * Bearing of the last follow-camera move. Bearings from trip updates are passed on relative to
     * it.
     */
    private float lastBearing = 0;
    /**
     * Kept false while an ETA distance lookup runs, so repeated share taps are ignored.
     */
    private boolean etaShareEnabled = true;
    /**
     * Reason sent with a cancellation. The radio buttons set it, the free text replaces it when
     * "other" is checked, and the dialog's cancel button clears it.
     */
    private String cancelReason = "";
    /**
     * Next provider status this screen has not yet announced. It stays -1 until the first trip
     * fetch copies the server status in. handleProviderStatus runs a step only when the server
     * status equals this value, and each step handler moves it on (2, 4, 6, 9), so a repeated
     * fetch does not replay a step.
     */
    private int tripStatus = -1;
    /**
     * Unit label from the trip's unit code. It is appended to shown distances, and
     * fetchDistanceMatrix compares it to choose between miles and kilometres.
     */
    private String distanceUnit;
    /**
     * Null until a fetch sees non-zero destination coordinates. Route drawing, ETA sharing and the
     * camera's goal all check it.
     */
    private LatLng destinationLatLng;
    private LatLng pickupLatLng;
    private LatLng providerLatLng;
    private RouteDrawer routeDrawer;
    private AddressPickerDialog addressDialog;
    private PaymentModeDialog paymentDialog;
    private PromoDialog promoDialog;
    private ConfirmDialog sosDialog;
    private ProgressStatusDialog statusDialog;
    private Dialog pendingDialog;
    private Dialog cancelReasonDialog;
    private SoundPool soundPool;
    private int bulletinSoundId;
    private int arrivedSoundId;
    /**
     * soundLoaded turns true when a sample load finishes with status 0. soundPlaying is a single
     * flag shared by both sounds, so neither sound can start until a stop call clears it.
     */
    private boolean soundLoaded;
    private boolean soundPlaying;
    private boolean waitTimerRunning;
    private boolean tripTimerRunning;
    private CountDownTimer waitTimer;
    private Marker destinationMarker;
    private Marker providerMarker;
    private Marker userMarker;
    private Polyline routePolyline;
    /**
     * Style and points of the travelled path. fetchTripPath seeds it from the server and
     * updateRoute grows it. The planned route from RouteDrawer is kept separately in
     * routePolyline.
     */
    private PolylineOptions routeOptions;
    /**
     * Chat node for this trip, keyed by the chat id that onCreate copies from the trip id. It is
     * listened to between onStart and onStop.
     */
    private com.google.firebase.database.Query messageQuery;
    private NumberFormat currencyFormat;
    private SocketManager socketManager;
    /**
     * Result of the last trip fetch, null until the first response arrives; onResume checks for
     * null before reading the fixed-fare flag. applyPromo writes the new promo id into it so that
     * removePromo can send that id.
     */
    private TripResponse tripResponse;
    private IntentFilter tripIntentFilter;
    private TripStatusReceiver tripReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Returns the initial bearing from start to end as given by Location.bearingTo, in degrees
     * east of true north within -180 to 180, or 0 when either point is null. For example, a point
     * due east of start gives about 90.
     */
    private float computeBearing(LatLng start, LatLng end) {
        float bearing = 0;
        if (start != null && end != null) {
            Location locationA = new Location("start");
            locationA.setLatitude(start.latitude);
            locationA.setLongitude(start.longitude);
            Location locationB = new Location("end");
            locationB.setLatitude(end.latitude);
            locationB.setLongitude(end.longitude);
            bearing = locationA.bearingTo(locationB);
            AppLogger.debug("BEARING", String.valueOf(bearing));
        }
        return bearing;
    }
    /**
     * Slides the marker from its current spot to toPosition over 3000 ms at constant speed,
     * setting the interpolated position on each animation frame. A null marker is ignored. The
     * start point is read when the call is made, so a new call begins from wherever the marker
     * sits at that moment.
     */
    private void animateMarker(final Marker marker, LatLng toPosition,
                               final LatLngInterpolator latLngInterpolator, final float rotation) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition =new LatLng(toPosition.latitude, toPosition.longitude);
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float fraction = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(fraction, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        // The centre anchor keeps the car icon centred on the point, matching the
                        // anchor given when the marker is created.
                        marker.setAnchor(0.5f, 0.5f);
                    } catch (Exception ex) {
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                }
            });
            valueAnimator.start();
        }
    }
    /**
     * Counts trip minutes. The Timer thread only posts a MinuteTickRunnable to the UI thread, and
     * that runnable shows the count and then adds one, so the counter is read and changed only on
     * the UI thread.
     */
    private class TripTimerTask extends TimerTask {
        int minutes;

        TripTimerTask(int minute) {
            this.minutes = minute;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new MinuteTickRunnable(this));
        }

        class MinuteTickRunnable implements Runnable {
            final TripTimerTask timerTask;

            MinuteTickRunnable(TripTimerTask timerTask) {
                this.timerTask = timerTask;
            }

            @Override
            public void run() {
                // The count is shown first and then incremented: a task started at 5 shows 5 on
                // its first run and 6 a minute later.
                showTotalTime(timerTask.minutes);
                timerTask.minutes += 1;
            }
        }
    }

    /**
     * Starts the minute counter from the server's total time unless it is already running. The
     * first tick comes after 1 s and later ticks every 60 s. Nothing starts while the fragment is
     * detached.
     */
    private void startTripTimer(int minute) {
        if (isAdded()) {
            AppLogger.debug("MINUTE",""+minute);
            AppLogger.debug("TripTimeCounter","Start");
            if (tripTimerRunning == false) {
                tripTimerRunning = true;
                tripTimer = new Timer();
                tripTimer.scheduleAtFixedRate(new TripTimerTask(minute), 1000L, 60000L);
            }
        }
    }

    /**
     * Handles the provider-accepted flag from a fresh fetch. Value 1 dismisses the host's
     * trip-cancelled dialog, and 2 asks the host to show its cancel-reason dialog with this
     * fragment as listener. Other values do nothing.
     */
    private void handleAcceptance(int acceptance) {
        switch (acceptance) {
            case 1:
                activity.dismissTripCancelledDialog();
                break;
            case 2:
                activity.showCancelReasonDialog(this);
                break;
        }
    }

    /**
     * Shows a seconds counter for waiting time. It starts at the server value and grows by one on
     * each tick, for at most 24 hours (86,400,000 ms). A negative start is shown as its absolute
     * value while the label still reads the start-after text, and the label switches once the
     * count passes 0. Example: -3 shows 2s, 1s, 0s, then 1s under the wait-time label. A call made
     * while the counter runs is ignored.
     */
    private void startWaitTimer(int seconds) {
        if (!waitTimerRunning) {
            AppLogger.debug("SECONDS",String.valueOf(seconds));
            AppLogger.debug("WaitTimeCountDownTimerStart","Start");
            toggleWaitTimeLayout(true);
            waitTimerRunning = true;
            waitTimer = new CountDownTimer(86400000L, 1000L) {
                long elapsedSeconds = seconds;

                @Override
                public void onFinish() {
                    waitTimerRunning = false;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    elapsedSeconds = elapsedSeconds + 1;

                    if (elapsedSeconds > 0 && (TextUtils.equals(waitTimeLabel.getText().toString(),
                            activity.getResources().getString(R.string.text_wait_time_start_after)))) {
                        waitTimeLabel.setText(activity.getResources().getString(R.string.text_wait_time));
                    }
                    waitTimeView.setText(String.format("%ss", elapsedSeconds < 0 ? String.valueOf(elapsedSeconds * -1) : String.valueOf(elapsedSeconds)));
                }
            };
            waitTimer.start();
        }
    }

    /**
     * Fits the payment controls to what the session allows. With cash mode 0 it hides the card
     * option, locks the payment button and replaces the gateway list with a single cash entry (id
     * 1). With card mode 0 it hides the cash option and locks the button. Otherwise it appends a
     * cash entry after the server's gateways. The UI then shows the trip's current mode, where 0
     * is card and 1 is cash.
     */
    private void setupPaymentOptions(ArrayList<PaymentGateway> paymentGateways) {
        if (activity.userSession.getCashMode() == 0) {
            cardLayout.setVisibility(View.GONE);
            paymentFab.setClickable(false);
            paymentGateways.clear();
            PaymentGateway paymentGateway = new PaymentGateway();
            paymentGateway.setId(1);
            paymentGateway.setName(activity.getResources().getString(R.string.text_cash));
            paymentGateways.add(paymentGateway);
        } else {
            if (activity.userSession.getCardMode() == 0) {
                cashLayout.setVisibility(View.GONE);
                paymentFab.setClickable(false);
            } else {
                PaymentGateway paymentGateway = new PaymentGateway();
                paymentGateway.setId(1);
                paymentGateway.setName(activity.getResources().getString(R.string.text_cash));
                paymentGateways.add(paymentGateway);
            }
        }
        setPaymentModeUi(activity.currentTrip.getPaymentMode() == 0);
    }

    /**
     * Runs a step only when the server status matches tripStatus. Example, first fetch at status
     * 2: fetchTripDetails sets tripStatus to 2, case 2 matches, and onDriverStarted runs and sets
     * it to 4; a later fetch still at 2 no longer matches. Status 1 only primes tripStatus to 2.
     */
    private void handleProviderStatus(int status) {
        switch (status) {
            case 1:
                tripStatus = 2;
                break;
            case 2:
                if (tripStatus == status) {
                    onDriverStarted();
                }
                break;
            case 4:
                if (tripStatus == status) {
                    onDriverArrived();
                }
                // Waiting is counted only when the trip has a waiting price and the fare is not
                // fixed. The counter resumes from the server's total wait time.
                if (activity.currentTrip.getPriceForWaitingTime() > 0 && !waitTimerRunning && !tripResponse.getTrip().isFixedFare()) {
                    startWaitTimer(activity.currentTrip.getTotalWaitTime());
                }
                break;
            case 6:
                if (tripStatus == status) {
                    onTripStarted();
                }
                // Shown time and timer are refreshed on every status-6 fetch, not only the first,
                // so after onStop has stopped the timer it resumes from the server total.
                // startTripTimer ignores the call if the timer already runs.
                showTotalTime(CurrentTrip.getInstance().getTotalTime());
                startTripTimer(CurrentTrip.getInstance().getTotalTime());
                dismissCancelDialog();
                break;
            // Completion is handled on every fetch that reports status 9, with no tripStatus
            // check.
            case 9:
                onTripCompleted();
                break;
        }
    }

    /**
     * Shares an ETA only after the trip has started (status 6) and a destination exists. Otherwise
     * the flag is set back and a toast names the missing condition. The flag stays false while the
     * distance lookup runs.
     */
    private void shareEta() {
        etaShareEnabled = false;
        if (activity.currentTrip.getIsProviderStatus() == 6 && destinationLatLng != null) {
            fetchEtaText(pickupLatLng, destinationLatLng);
        } else {
            etaShareEnabled = true;
            String message = (activity.currentTrip.getIsProviderStatus() == 6)
                    ? activity.getResources().getString(
                    R.string.msg_with_out_destination_eta_not_share)
                    : activity.getResources().getString(R.string.msg_share_et_after_trip_start);
            AppUtils.showToast(message, activity);
        }
    }

    /**
     * Opens the system share chooser with the ETA text and re-enables the share button.
     */
    private void shareEtaText(String string) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, string);
        startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.text_wait_share_eta)));
        etaShareEnabled = true;
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, which is why startTripTimer creates a
     * new Timer each time.
     */
    private void stopTripTimer() {
        if (tripTimerRunning) {
            AppLogger.debug("TripTimeCounter","Stop");
            tripTimerRunning = false;
            tripTimer.cancel();
        }
    }

    /**
     * Nulls the field after dismissing, so showCancelReasonDialog builds a fresh dialog next time.
     * It is called whenever the trip moves to a new step.
     */
    private void dismissCancelDialog() {
        if (cancelReasonDialog != null) {
            cancelReasonDialog.dismiss();
            cancelReasonDialog = null;
        }
    }

    /**
     * Acts only while the wait counter runs, so both onStop and onTripStarted can call it.
     * Stopping also swaps the wait row back out.
     */
    private void stopWaitTimer() {
        AppLogger.debug("WaitTimeCountDownTimerStart","Stop");
        if (waitTimerRunning) {
            toggleWaitTimeLayout(false);
            waitTimerRunning = false;
            waitTimer.cancel();
        }
    }

    /**
     * Dismissing the dialog also stops the bulletin sound, which ties a step's sound to its
     * dialog. Nothing happens when no dialog is showing.
     */
    private void dismissStatusDialog() {
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
            statusDialog = null;
            stopBulletinSound();
        }
    }

    /**
     * A fixed-rate trip keeps its destination, so the address view stops taking taps.
     * onActivityCreated passes true, so the view takes no taps until the first fetch decides.
     */
    private void setDestinationClickable(boolean isFixedRate) {
        destinationAddressView.setClickable(!isFixedRate);
    }

    private void dismissPendingDialog() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
    }

    /**
     * Centres the map on the provider at zoom 17 with the given bearing over 3000 ms, but only
     * while cameraFollow is set and the map exists. The flag is cleared as soon as the animation
     * is started, not only in its callbacks, so position updates that arrive during the animation
     * take the pan path instead of restarting the zoom.
     */
    private void animateCamera(float bearing, LatLng providerLatLng) {
        if (providerLatLng != null && cameraFollow && googleMap != null) {
            lastBearing = bearing;
            AppLogger.debug("CAMERA_BEARING", String.valueOf(bearing));
            CameraPosition cameraPosition = CameraPosition.builder(googleMap.getCameraPosition())
                    .bearing(bearing)
                    .target(providerLatLng)
                    .zoom(17.0F)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    AppLogger.debug("CAMERA","FINISH");
                    cameraFollow = false;
                }

                @Override
                public void onCancel() {
                    AppLogger.debug("CAMERA","cancelling camera");
                    cameraFollow = false;
                }
            });
            cameraFollow = false;
        }
    }

    /**
     * During the trip (status 6), appends the provider point to the travelled path and draws the
     * whole path as a polyline; before status 6 it draws nothing. It needs routeOptions from
     * initRouteOptions and a ready map.
     */
    private void updateRoute(LatLng newLatLng) {
        if (activity.currentTrip.getIsProviderStatus() == 6) {
            routeOptions.add(newLatLng);
            googleMap.addPolyline(routeOptions);
        }
    }

    /**
     * Pans to the point with the given bearing and keeps the current zoom. 3000 ms after the pan
     * ends or is cancelled, it adds the provider position to the travelled path. The delayed
     * runnable reads the providerLatLng field, not the argument, so a newer position received in
     * the meantime is the one drawn.
     */
    private void moveCameraThenUpdate(LatLng latLng, float bearing) {
        if (latLng != null && googleMap != null) {
            CameraPosition cameraPosition = CameraPosition.builder(googleMap.getCameraPosition())
                    .bearing(bearing)
                    .target(latLng)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    AppLogger.debug("CameraPathDraw", "FINISH");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateRoute(providerLatLng);
                        }
                    }, 3000L);
                }
                @Override
                public void onCancel() {
                    AppLogger.debug("CameraPathDraw", "cancelling camera");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateRoute(providerLatLng);
                        }
                    }, 3000L);
                }
            });
        }
    }

    /**
     * Reports the cancellation to the socket server as type 10, with user id, token, trip id and
     * device type. Nothing is sent when the socket is missing or not connected.
     */
    private void notifyTripCancel() {
        if (socketManager != null && socketManager.isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", activity.userSession.getUserId());
                jsonObject.put("token", activity.userSession.getToken());
                jsonObject.put("type", 10).put("trip_id", activity.userSession.getTripId());
                jsonObject.put("device_type", "Android");
                socketManager.getClient().emit(SocketManager.EVENT_TRIP_ACTION, jsonObject);
            } catch (JSONException e) {
                AppLogger.handleException(TripFragment.class.getSimpleName(), e);
            }
        }
    }

    /**
     * Updates the icon and label and also writes the mode into currentTrip (0 card, 1 cash).
     * Callers that revert the UI after a failed request therefore revert the stored mode too.
     */
    private void setPaymentModeUi(boolean isCardSelected) {
        if (isCardSelected) {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.card_white));
            paymentLabel.setText(activity.getResources().getString(R.string.text_card));
            activity.currentTrip.setPaymentMode(0);
        } else {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.cash_white));
            paymentLabel.setText(activity.getResources().getString(R.string.text_cash));
            activity.currentTrip.setPaymentMode(1);
        }
    }

    /**
     * Central refresh. It posts user id and token, stores a valid response, and when trip
     * validation passes it rebuilds the trip card from currentTrip before passing the statuses to
     * handleAcceptance and handleProviderStatus. A failed validation is treated as the trip having
     * ended: dialogs close, the trip is marked cancelled and the screen goes back to the map.
     * synchronized covers only building and enqueuing the request; Retrofit runs the callback
     * later, outside the lock.
     */
    private synchronized void fetchTripDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("token", activity.userSession.getToken());
            ApiClient.getClient().create(ApiService.class).getTripDetails(ApiClient.toRequestBody(jsonObject)).enqueue(new retrofit2.Callback<TripResponse>() {
                @Override
                public void onResponse(retrofit2.Call<TripResponse> call, retrofit2.Response<TripResponse> response) {
                    if (!DateFormats.getInstance().isValidResponse(response)) {
                        return;
                    }
                    // A fresh trip state takes over from any step sound that is still playing.
                    stopBulletinSound();
                    tripResponse = response.body();
                    if (activity.parseContent.validateTrip(tripResponse)) {
                        currencyFormat = activity.currencyFormatter.getFormat(
                                activity.currentTrip.getCurrencyCode()
                        );
                        setDestinationClickable(activity.currentTrip.isFixedRate());
                        // Load car image
                        ImageLoader.with(activity.getApplicationContext())
                                .load(activity.currentTrip.getDriverCarImage())
                                .override(activity.getResources().getDimensionPixelSize(
                                        R.dimen.vehicle_pin_width),
                                        activity.getResources().getDimensionPixelSize(
                                                R.dimen.vehicle_pin_height))
                                .placeholder(R.drawable.driver_car)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(driverCarView);
                        pickupLatLng = new LatLng(
                                activity.currentTrip.getSrcLatitude(),
                                activity.currentTrip.getSrcLongitude()
                        );
                        // Zero in either coordinate counts as no destination, so destinationLatLng
                        // keeps its previous value, which is null at first.
                        if (activity.currentTrip.getDestLatitude() != 0 && activity.currentTrip.
                                getDestLongitude() != 0) {
                            destinationLatLng = new LatLng(
                                    activity.currentTrip.getDestLatitude(),
                                    activity.currentTrip.getDestLongitude()
                            );
                        }
                        // An empty driver name marks the first successful fetch: the trip number
                        // and title are set and provider details are requested. Once
                        // fetchProviderDetails fills in the name, later fetches skip this block.
                        if (TextUtils.isEmpty(driverNameView.getText().toString())) {
                            tripNumberView.setText(activity.currentTrip.getTripNumber());
                            String tripText = activity.getResources().getString(R.string.text_trip_number) + activity.currentTrip.getTripNumber();
                            activity.titleView.setText(tripText);
                            fetchProviderDetails();
                        }
                        // Get Distance Unit
                        distanceUnit = AppUtils.getUnitLabel(activity, activity.currentTrip.getUnit());
                        if (!TextUtils.isEmpty(activity.currentTrip.getSrcAddress())) {
                            pickupAddressView.setText(
                                    AppUtils.trimAddress(activity.currentTrip.getSrcAddress())
                            );
                        }
                        if (!TextUtils.isEmpty(activity.currentTrip.getDestAddress())) {
                            destinationAddressView.setText(
                                    AppUtils.trimAddress(activity.currentTrip.getDestAddress())
                            );
                        }
                        setPromoState(activity.currentTrip.getIsPromoUsed() == 1);
                        handleAcceptance(activity.currentTrip.getIsProviderAccepted());
                        // The server status is copied in only while tripStatus is still -1, and
                        // the payment list is filled at the same moment. Later fetches keep the
                        // local tripStatus so steps are compared rather than reset. A server
                        // status below 1 leaves tripStatus at -1, and the next fetch tries again.
                        if (tripStatus == -1 && activity.currentTrip.getIsProviderStatus() >= 1) {
                            tripStatus = activity.currentTrip.getIsProviderStatus();
                            // Set payment options
                            paymentGateways.addAll(tripResponse.getPaymentGateway());
                            setupPaymentOptions(paymentGateways);
                            paymentAdapter.notifyDataSetChanged();
                        }
                        handleProviderStatus(activity.currentTrip.getIsProviderStatus());
                        AppUtils.hideProgress();
                    } else {
                        AppUtils.hideProgress();
                        dismissCancelDialog();
                        dismissStatusDialog();
                        activity.currentTrip.setIsTripCanceled(1);
                        leaveTrip();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TripResponse> call, Throwable t) {
                    AppLogger.handleThrowable(MainDrawerActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(activity);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MainDrawerActivity", e);
        }
    }

    private void openChat(){
        Intent chatActivity = new Intent(activity, ChatActivity.class);
        startActivity(chatActivity);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Queries the distance-matrix endpoint at ApiConfig.mapsUrl for pickup to destination and
     * builds a share text from localized pieces in this order: reach text, destination address,
     * with-text, provider full name, in-text, duration text. Progress is shown before the call and
     * hidden on a valid response or on failure.
     */
    private void fetchEtaText(LatLng pickupLatLng, LatLng destinationLatLng) {
        AppLogger.debug("API_DISTANCE_MATRIX","called");
        AppUtils.showProgress(activity, "", false, null);
        // Coordinates are sent as "lat,lng" strings; for example 2.04 and 45.31 become
        // "2.04,45.31".
        String origin = pickupLatLng.latitude + "," + pickupLatLng.longitude;
        String destination = destinationLatLng.latitude + "," + destinationLatLng.longitude;
        HashMap<String, String> params = new HashMap<>();
        params.put("origins", origin);
        params.put("destinations", destination);
        params.put("key", activity.userSession.getApiKey());
        new ApiClient().baseUrl(ApiConfig.mapsUrl).create(ApiService.class).getDistanceMatrix(params).enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                if (DateFormats.getInstance().isValidResponse(response)) {
                    AppUtils.hideProgress();
                    HashMap<String, String> dataMap = activity.parseContent.parseDistanceMatrix(response);
                    if (dataMap != null) {
                        String willReachText = activity.getResources().getString(R.string.text_i_will_reach) + " ";
                        String destinationAddress = dataMap.get("destination_addresses") + " ";
                        String by = activity.getResources().getString(R.string.text_with) + " ";
                        String providerName = activity.currentTrip.getProviderFirstName() + " " + activity.currentTrip.getProviderLastName() + " ";
                        String time = activity.getResources().getString(R.string.text_in) + " ";
                        String duration = dataMap.get("text");
                        String etaMsg = willReachText + destinationAddress + by + providerName + time + duration;
                        shareEtaText(etaMsg);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                AppLogger.handleThrowable(RideMapFragment.class.getSimpleName(), t);
                AppUtils.hideProgress();
            }
        });
    }

    /**
     * Opens an address picker seeded with the current destination, unless a picker is already
     * showing. A pick with request code 2 is sent to the server, and the destination marker is
     * moved or created at once, before the server answers.
     */
    private void showDestinationDialog() {
        if (activity.isFinishing()) {
            return;
        }
        if (addressDialog == null || !addressDialog.isShowing()) {
            addressDialog = new AddressPickerDialog(activity, destinationLatLng, activity.currentTrip.getDestAddress(),
                    2) {
                @Override
                public void onAddressSelected(String address, LatLng latLng, int requestCode) {
                    if (requestCode == 2) {
                        updateDestination(latLng, address);
                        if (destinationMarker != null) {
                            destinationMarker.setPosition(latLng);
                        } else {
                            addDestinationMarker(latLng);
                        }
                    }
                }
            };
            addressDialog.show();
        }
    }

    /**
     * Offers the modes the session allows. Choosing the mode already active only closes the
     * dialog, with no server call.
     */
    private void showPaymentDialog() {
        if (activity.isFinishing()) {
            return;
        }
        if (paymentDialog == null || !paymentDialog.isShowing()) {
            paymentDialog = new PaymentModeDialog(activity) {
                @Override
                public void onModeSelected(int mode) {
                    if (CurrentTrip.getInstance().getPaymentMode() != mode) {
                        updatePaymentMode(mode);
                    }
                    dismiss();
                }
            };
            paymentDialog.setAvailability(activity.userSession.getCashMode(), activity.userSession.getCardMode());
            paymentDialog.show();
        }
    }

    /**
     * Builds the filter and receiver only. onStart registers them and onStop removes them, so this
     * has to run first, which onCreateView ensures.
     */
    private void initReceiver() {
        tripIntentFilter = new IntentFilter();
        tripIntentFilter.addAction("eber.client.TRIP_START");
        tripIntentFilter.addAction("eber.client.TRIP_END");
        tripIntentFilter.addAction("eber.client.PROVIDER_STARTED");
        tripIntentFilter.addAction("eber.client.PROVIDER_ARRIVED");
        tripIntentFilter.addAction("eber.client.WAITING_FOR_TIP");
        tripIntentFilter.addAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
        tripReceiver = new TripStatusReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    /**
     * Handles local broadcasts about trip steps. Each step change starts a full fetch and leaves
     * the decision to handleProviderStatus. A provider cancellation skips the fetch and leaves at
     * once. Broadcasts are dropped while the activity is finishing or the fragment is detached.
     */
    public class TripStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity.isFinishing() || !isAdded()) {
                return;
            }
            switch (intent.getAction()) {
                case "eber.client.TRIP_START":
                case "eber.client.TRIP_END":
                case "eber.client.WAITING_FOR_TIP":
                case "eber.client.PROVIDER_STARTED":
                case "eber.client.PROVIDER_ARRIVED":
                    fetchTripDetails();
                    break;
                case "eber.client.TRIP_CANCEL_BY_PROVIDER":
                    activity.showTripCancelledDialog();
                    leaveTrip();
                    break;
            }
        }
    }

    /**
     * Goes back to the host's map screen, but only while the fragment is attached.
     */
    private void leaveTrip() {
        if (isAdded()) {
            activity.showMapFragment();
        }
    }

    /**
     * Builds a new full-width dialog with a transparent background each time none is showing. At
     * status 4 it also shows the cancellation fee in the trip currency, using the currencyFormat
     * that fetchTripDetails sets.
     */
    private void showCancelReasonDialog() {
        if (activity.isFinishing())
            return;

        if (cancelReasonDialog != null && cancelReasonDialog.isShowing())
            return;

        cancelReasonDialog = new Dialog(activity);
        cancelReasonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelReasonDialog.setContentView(R.layout.dialog_cancle_trip_reason);

        LinearLayout cancelChargeLayout = (LinearLayout) cancelReasonDialog.findViewById(R.id.llCancelCharge);
        MyFontTextViewMedium cancelCharge = (MyFontTextViewMedium) cancelReasonDialog.findViewById(R.id.tvCancelCharge);

        final MyFontEdittextView etOtherReason = (MyFontEdittextView) cancelReasonDialog.findViewById(R.id.etOtherReason);
        final RadioButton rbOne = (RadioButton) cancelReasonDialog.findViewById(R.id.rbReasonOne);
        final RadioButton rbTwo = (RadioButton) cancelReasonDialog.findViewById(R.id.rbReasonTwo);
        final RadioButton rbThree = (RadioButton) cancelReasonDialog.findViewById(R.id.rbReasonThree);
        final RadioButton rbOther = (RadioButton) cancelReasonDialog.findViewById(R.id.rbReasonOther);
        RadioGroup dialogRadioGroup = (RadioGroup) cancelReasonDialog.findViewById(R.id.dialogRadioGroup);

        // check cancellation fee
        if (activity.currentTrip.getIsProviderStatus() == 4) {
            cancelCharge.setText(currencyFormat.format(activity.currentTrip.getCancellationFee()));
            cancelChargeLayout.setVisibility(View.VISIBLE);
        }

        // An empty reason, such as "other" with blank text, keeps the dialog open and shows a
        // toast. Otherwise trip-detail updates are detached before cancelTrip, so they stop
        // refreshing this screen while the cancellation runs.
        cancelReasonDialog.findViewById(R.id.btnIamSure).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rbOther.isChecked()) {
                            cancelReason = etOtherReason.getText().toString();
                        }
                        if (!cancelReason.isEmpty()) {
                            activity.setTripDetailListener(null);
                            activity.cancelTrip(cancelReason, TripFragment.this);
                            cancelReasonDialog.dismiss();
                        } else {
                            AppUtils.showToast(activity.getResources().getString(R.string.msg_plz_give_valid_reason), activity);
                        }
                    }
                });
        // Clearing the reason means a stale choice is not sent later.
        cancelReasonDialog.findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelReason = "";
                        dismissCancelDialog();
                    }
                });
        // The first three options copy the button text as the reason and hide the free-text field.
        // "Other" only shows the field; its text is read when the user confirms.
        dialogRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.rbReasonOne:
                        cancelReason = rbOne.getText().toString();
                        etOtherReason.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonTwo:
                        cancelReason = rbTwo.getText().toString();
                        etOtherReason.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonThree:
                        cancelReason = rbThree.getText().toString();
                        etOtherReason.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonOther:
                        etOtherReason.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        WindowManager.LayoutParams params = cancelReasonDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        cancelReasonDialog.getWindow().setAttributes(params);
        cancelReasonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so only the two buttons close the dialog.
        cancelReasonDialog.setCancelable(false);
        cancelReasonDialog.show();
    }

    /**
     * Sets the travelled-path style to the app's red at width 15. It must run before fetchTripPath
     * or updateRoute add points, which onCreateView ensures by calling it before the first fetch.
     */
    private void initRouteOptions() {
        routeOptions = new PolylineOptions();
        routeOptions.color(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_red_path, null));
        routeOptions.width(15);
    }

    /**
     * Status 4 step: announces the arrival, plays the arrival sound, reloads the stored paths and
     * closes any cancel dialog. Status 6 is expected next.
     */
    private void onDriverArrived() { // status 4
        tripStatus = 6;
        showStatusDialog(activity.getResources().getString(R.string.text_driver_arrvied));
        playArrivedSound();
        fetchTripPath();
        dismissCancelDialog();
    }

    /**
     * Status 2 step: announces that the driver has started, plays the bulletin sound, reloads the
     * paths and closes any cancel dialog. Status 4 is expected next.
     */
    private void onDriverStarted() { // status 2
        tripStatus = 4;
        showStatusDialog(activity.getResources().getString(R.string.text_driver_started));
        playBulletinSound();
        fetchTripPath();
        dismissCancelDialog();
    }

    /**
     * A trip the user has already rated goes back to the map; otherwise the invoice screen opens.
     * The status dialog is closed first in both cases.
     */
    private void onTripCompleted() {
        int isRated = activity.currentTrip.getIsProviderRated();
        dismissStatusDialog();
        if (isRated == 1) {
            leaveTrip();
        } else {
            if (isAdded()) {
                activity.showInvoiceFragment();
            }
        }
    }

    /**
     * Status 6 step. It stops the waiting count and the arrival sound, turns the cancel button
     * into SOS (onClick checks for tripStatus 9), relabels the car detail fields as total distance
     * and total time, sets the distance to 0 and reloads the paths. Stopping the arrival sound
     * first clears soundPlaying, so the bulletin sound can play.
     */
    private void onTripStarted() { // status 6
        stopWaitTimer();
        stopArrivedSound();
        tripStatus = 9;
        cancelButton.setText(activity.getResources().getString(R.string.text_sos));
        showStatusDialog(activity.getResources().getString(R.string.text_trip_started));
        playBulletinSound();
        carIdLabel.setText(activity.getResources().getString(R.string.text_total_distance));
        plateNoLabel.setText(activity.getResources().getString(R.string.text_total_time));
        showTravelledDistance(0);
        fetchTripPath();
        dismissCancelDialog();
    }

    /**
     * Input is set to capital letters. An empty code keeps the dialog open and shows a toast; a
     * successful apply closes the dialog from the response handler.
     */
    private void showPromoDialog() {
        if (activity.isFinishing()) {
            return;
        }
        if (promoDialog == null || !promoDialog.isShowing()) {
            promoDialog = new PromoDialog(activity, activity.getResources().getString(R.string.text_promo_apply),
                    activity.getResources().getString(R.string.text_apply),
                    activity.getResources().getString(R.string.text_cancel),
                    activity.getResources().getString(R.string.text_enter_promo_hint), false) {

                @Override
                public void onApply(EditText v) {
                    String promoCode = v.getText().toString();
                    if (!promoCode.isEmpty()) {
                        applyPromo(promoCode);
                    } else {
                        AppUtils.showToast(activity.getResources().getString(R.string.text_enter_promo_code), activity);
                    }
                }

                @Override
                public void onNeutralClick() {
                }

                @Override
                public void onNegativeClick() {
                    dismiss();
                }
            };
            promoDialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            promoDialog.show();
        }
    }

    /**
     * Shows a warning first. Continuing opens the payment dialog and cancelling does nothing more.
     */
    private void showPromoRemoveDialog() {
        new ConfirmDialog(activity, activity.getResources().getString(R.string.text_attention),
                activity.getResources().getString(R.string.msg_promo_void),
                activity.getResources().getString(R.string.text_continue_or_next),
                activity.getResources().getString(R.string.text_cancel)) {

            @Override
            public void onPositiveClick() {
                dismiss();
                showPaymentDialog();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        }.show();
    }

    /**
     * Sends the code with user id, token and trip id. On success the promo button switches to its
     * applied state and the promo id is stored in tripResponse for a later removal; otherwise the
     * server's error code is shown.
     */
    private void applyPromo(String promoCode) {
        AppUtils.showProgress(activity, activity.getResources().getString(R.string.msg_waiting_for_apply_promo), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("promocode", promoCode);
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("token", activity.userSession.getToken());
            jsonObject.put("trip_id", activity.userSession.getTripId());
            ApiClient.getClient().create(ApiService.class).applyPromo(ApiClient.toRequestBody(jsonObject)).enqueue(new retrofit2.Callback<PromoResponse>() {
                @Override
                public void onResponse(retrofit2.Call<PromoResponse> call, retrofit2.Response<PromoResponse> response) {
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            if (promoDialog != null && promoDialog.isShowing()) {
                                promoDialog.dismiss();
                            }
                            AppUtils.showToast(response.body().getMessage(), activity);
                            setPromoState(true);
                            tripResponse.getTrip().setPromoId(response.body().getPromoId());
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                        }
                        AppUtils.hideProgress();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<PromoResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                    AppUtils.showNetworkError(activity);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Does nothing without a stored promo id. Progress is hidden as soon as any response arrives,
     * before validation.
     */
    private void removePromo() {
        if (!TextUtils.isEmpty(tripResponse.getTrip().getPromoId())) {
            AppUtils.showProgress(activity, activity.getResources().getString(R.string.msg_waiting_for_apply_promo), false, null);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("promo_id", tripResponse.getTrip().getPromoId());
                jsonObject.put("user_id", activity.userSession.getUserId());
                jsonObject.put("token", activity.userSession.getToken());
                jsonObject.put("trip_id", activity.userSession.getTripId());
                ApiClient.getClient().create(ApiService.class).removePromo(ApiClient.toRequestBody(jsonObject)).enqueue(new retrofit2.Callback<IsSuccessResponse>() {

                    @Override
                    public void onResponse(retrofit2.Call<IsSuccessResponse> call, retrofit2.Response<IsSuccessResponse> response) {
                        AppUtils.hideProgress();
                        if (DateFormats.getInstance().isValidResponse(response)) {
                            if (response.body().isSuccess()) {
                                AppUtils.showToast(response.body().getMessage(), activity);
                                setPromoState(false);
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<IsSuccessResponse> call, Throwable t) {
                        AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                        AppUtils.showNetworkError(activity);
                    }
                });
            } catch (JSONException e) {
                AppLogger.handleException("tripFragment", e);
            }
        }
    }

    /**
     * The button's tag holds the applied state as a Boolean. onClick reads it to choose between
     * removing and applying, and the payment button reads it to decide whether to warn first.
     */
    private void setPromoState(boolean status) {
        if (status) {
            promoButton.setText(String.format("%s %s", activity.getResources().getString(R.string.text_promo_applied), activity.getResources().getString(R.string.text_tap_to_remove)));
            promoButton.setTag(true);
        } else {
            promoButton.setText(activity.getResources().getString(R.string.text_have_promocode));
            promoButton.setTag(false);
        }
    }

    /**
     * Animates whichever option row is showing, cash first, and hides both rows 300 ms later so
     * the animation can play. cardsVisible is cleared at once.
     */
    private void hidePaymentOptions() {
        Animation out;
        if (cashLayout.getVisibility() == View.VISIBLE) {
            out = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            cashLayout.startAnimation(out);
        } else {
            out = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            cardLayout.startAnimation(out);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cardLayout.setVisibility(View.GONE);
                cashLayout.setVisibility(View.GONE);
            }
        }, 300L);
        cardsVisible = false;
    }

    /**
     * The adapter holds the same list object that fetchTripDetails and setupPaymentOptions fill,
     * so notifyDataSetChanged is enough to refresh the spinner.
     */
    private void initPaymentAdapter() {
        paymentGateways = new ArrayList<>();
        paymentAdapter = new PaymentGatewayAdapter(activity, paymentGateways);
        paymentSpinner.setAdapter(paymentAdapter);
    }

    /**
     * Requests the new mode (0 card, 1 cash). On success the new UI stays, and the promo is
     * removed when the session's card promo flag (for mode 0) or cash promo flag (for mode 1) is
     * 0. A refused request, an invalid response or a failure puts the UI and stored mode back to
     * the other mode: for mode 0, setPaymentModeUi(false) restores cash.
     */
    private void updatePaymentMode(final int mode) {
        AppUtils.showProgress(activity, activity.getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.userSession.getTripId());
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("token", activity.userSession.getToken());
            jsonObject.put("payment_type", mode);
            ApiClient.getClient().create(ApiService.class).updatePaymentType(ApiClient.toRequestBody(jsonObject)).enqueue(new retrofit2.Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(retrofit2.Call<IsSuccessResponse> call, retrofit2.Response<IsSuccessResponse> response) {
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            AppUtils.showToast(response.body().getMessage(), activity);
                            setPaymentModeUi(mode == 0);
                            if ((activity.userSession.getCardPromoUsed() == 0 && mode == 0)
                                    || (activity.userSession.getCashPromoUsed() == 0 && mode == 1)) {
                                removePromo();
                            }
                        } else {
                            // set back payment method
                            setPaymentModeUi(mode == 1);
                            AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                        }
                        AppUtils.hideProgress();
                    } else {
                        setPaymentModeUi(mode == 1);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                    AppUtils.showNetworkError(activity);
                    // set back payment method
                    setPaymentModeUi(mode == 1);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MapFragmentApp", e);
        }
    }

    /**
     * SOS starts by asking the server for the user's emergency contacts. On success a 10-second
     * countdown begins; otherwise a toast says there are no contacts.
     */
    private void checkEmergencyContacts() {
        JSONObject jsonObject = new JSONObject();
        AppUtils.showProgress(activity, getResources().getString(R.string.msg_loading), false, null);
        try {
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("token", activity.userSession.getToken());
            ApiClient.getClient().create(ApiService.class).getEmergencyContacts(ApiClient.toRequestBody(jsonObject)).enqueue(new retrofit2.Callback<AllEmergencyContactsResponse>() {
                @Override
                public void onResponse(retrofit2.Call<AllEmergencyContactsResponse> call, retrofit2.Response<AllEmergencyContactsResponse> response) {
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        AppUtils.hideProgress();
                        if (response.body().isSuccess()) {
                            showSosCountdown(10);
                        } else {
                            AppUtils.showToast(activity.getResources().getString(R.string.text_no_emergency_contact), activity);
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<AllEmergencyContactsResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                    AppUtils.hideProgress();
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Shows the seconds left once per second and sends the SOS when time runs out. Both buttons
     * cancel the countdown first, so Send sends once and Cancel sends nothing. The countdown is a
     * local object that the dialog's handlers capture.
     */
    private void showSosCountdown(final int second) {
        if (activity.isFinishing()) {
            return;
        }
        final CountDownTimer countdown = new CountDownTimer(1000L * second,
                1000) {
            @Override
            public void onFinish() {
                sosDialog.dismiss();
                sendSos();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 9500 ms shows 9.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                sosDialog.setMessage(String.valueOf(seconds));
            }
        };
        sosDialog = new ConfirmDialog(activity, activity.getResources().getString(R.string.text_sos), "",
                activity.getResources().getString(R.string.text_send),
                activity.getResources().getString(R.string.text_cancel)) {

            @Override
            public void onPositiveClick() {
                countdown.cancel();
                dismiss();
                sendSos();
            }

            @Override
            public void onNegativeClick() {
                countdown.cancel();
                dismiss();
            }
        };
        MyFontTextView dialogMessage = (MyFontTextView) sosDialog.findViewById(R.id.tvDialogMessage);
        // getDimension returns pixels, so the size is set in pixel units.
        dialogMessage.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.size_general));
        sosDialog.show();
        countdown.start();
    }

    /**
     * Reads the last known location first and then posts the map link with user id and token, so
     * the request goes out only after the location callback fires.
     */
    private void sendSos() {
        AppUtils.showProgress(activity, activity.getResources().getString(R.string.msg_loading), false, null);
        activity.locationHelper.getLastLocation(activity, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Without a known location the SOS goes out with no map link.
                String mapLink = location == null ? "" : "https://www.google.co.in/maps/place/" + location.getLatitude() + "," + location.getLongitude();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id", activity.userSession.getUserId());
                    jsonObject.put("token", activity.userSession.getToken());
                    jsonObject.put("map", mapLink);
                    ApiClient.getClient().create(ApiService.class).sendSos(ApiClient.toRequestBody(jsonObject)).enqueue(new retrofit2.Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(retrofit2.Call<IsSuccessResponse> call, retrofit2.Response<IsSuccessResponse> response) {
                            if (DateFormats.getInstance().isValidResponse(response)) {
                                if (response.body().isSuccess()) {
                                    AppUtils.hideProgress();
                                    AppUtils.showToast(response.body().getMessage(), activity);
                                } else {
                                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                                    AppUtils.hideProgress();
                                }
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                            AppUtils.showNetworkError(activity);
                        }
                    });
                } catch (JSONException e) {
                    AppLogger.handleException("MainDrawerActivity", e);
                }

            }
        });
    }

    /**
     * Reuses a dialog that is showing by changing its text, so steps that follow each other do not
     * stack dialogs. A new dialog is shown only while the activity is not finishing.
     */
    private void showStatusDialog(String status) {
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.setStatus(status);
        } else {
            statusDialog = new ProgressStatusDialog(activity, status) {
                @Override
                public void onCloseClick() {
                    dismissStatusDialog();
                }
            };
            if (!activity.isFinishing()) {
                statusDialog.show();
            }
        }
    }

    /**
     * Frames all the points with map_padding around them, either jumping or animating. A null or
     * empty list leaves the camera alone. It needs a ready map.
     */
    private void fitRouteBounds(final boolean animate, final ArrayList<LatLng> points) {
        if (points != null && !points.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int pointCount = points.size();
            for (int i = 0; i < pointCount; i++) {
                builder.include(points.get(i));
            }
            CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    activity.getResources().getDimensionPixelOffset(R.dimen.map_padding));
            if (animate) {
                googleMap.animateCamera(camera);
            } else {
                googleMap.moveCamera(camera);
            }
        }
    }

    /**
     * Map refresh for each provider position. The car marker is created on first use from the car
     * image already loaded into driverCarView and then slid to the new point. The user marker is
     * added once at the pickup, and that first call fits the camera to all points; later calls
     * update the destination marker and pass the camera to updateCamera.
     */
    private void updateMapPositions(final LatLng providerLatLng, LatLng userLatLng, LatLng destLatLng, float bearing) {
        if (googleMap != null) {
            // Rebuilt from scratch, so the list holds only this call's points.
            routePoints.clear();

            if (providerLatLng != null) {
                if (providerMarker == null) {
                    BitmapDescriptor carIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(driverCarView.getDrawable()));
                    MarkerOptions carMarkerOpt = new MarkerOptions().position(providerLatLng).icon(carIcon);
                    providerMarker = googleMap.addMarker(carMarkerOpt);
                    providerMarker.setAnchor(0.5f, 0.5f);
                }

                animateMarker(providerMarker, providerLatLng, new LatLngInterpolator.LinearLatLngInterpolator(), bearing);
                // The slide has only just started, so the marker still sits at its old spot and
                // this is the bearing from the old position to the new one.
                final float markerBearing = computeBearing(providerMarker.getPosition(), providerLatLng);
                // A NaN bearing skips the camera pan.
                if (!Float.isNaN(markerBearing)) {
                    if (!cameraFollow) {
                        moveCameraThenUpdate(providerLatLng, markerBearing);
                    }
                }
                routePoints.add(providerLatLng);
            }

            // userMarker doubles as the first-call flag: it is null only before the first update.
            boolean shouldFitBounds = userMarker == null;
            if (shouldFitBounds) {
                // Load user image
                BitmapDescriptor userIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.user_pin));
                MarkerOptions userMarkerOption = new MarkerOptions().position(userLatLng).icon(userIcon).anchor(0.5f, 0.5f);
                userMarker = googleMap.addMarker(userMarkerOption);
            }

            if (destLatLng != null) {
                // destinationMarker holds the destination pin that addDestinationMarker creates. It is
                // created once and reused afterwards.
                if (destinationMarker == null) {
                    addDestinationMarker(destLatLng);
                } else {
                    destinationMarker.setPosition(destLatLng);
                }
            }

            // After the driver arrives or while the trip runs (status 4 or 6), the frame targets
            // the destination, or the provider alone when there is none. Before that it targets
            // the pickup.
            if (activity.currentTrip.getIsProviderStatus() == 4 ||
                    activity.currentTrip.getIsProviderStatus() == 6) {
                if (destLatLng != null) {
                    routePoints.add(destLatLng);
                }
            } else {
                routePoints.add(userLatLng);
            }

            if (shouldFitBounds) { // only one time
                try {
                    fitRouteBounds(false, routePoints);
                } catch (Exception e) {
                    AppLogger.handleException("tripFragment", e);
                }
            } else {
                updateCamera();
            }

        }
    }

    /**
     * Takes the bearing from the provider to the next goal: the destination from status 4 on, the
     * pickup before. With a null goal computeBearing gives 0, so the map faces north.
     * animateCamera then acts only if cameraFollow is set.
     */
    private void updateCamera() {
        LatLng origin;
        LatLng dest;
        if (activity.currentTrip.getIsProviderStatus() >= 4) {
            origin = providerLatLng;
            dest = destinationLatLng;
        } else {
            origin = providerLatLng;
            dest = pickupLatLng;
        }
        animateCamera(computeBearing(origin, dest), providerLatLng);

    }

    /**
     * Adds the destination pin centred on the point and keeps it in destinationMarker. It needs a
     * ready map.
     */
    private void addDestinationMarker(LatLng destLatLng) {
        // set destination marker
        BitmapDescriptor destIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromResource(activity, R.drawable.destination_pin));
        MarkerOptions destinationMarkerOption = new MarkerOptions().position(destLatLng)
                .icon(destIcon).anchor(0.5f, 0.5f);
        destinationMarker = googleMap.addMarker(destinationMarkerOption);
    }

    /**
     * Formats the distance with the shared distance format plus the unit label, into the view that
     * onTripStarted relabels as total distance.
     */
    private void showTravelledDistance(double distance) {
        carNumberView.setText(String.format("%s %s", activity.parseContent.distanceFormat.format(distance), distanceUnit));
    }

    /**
     * Writes the minutes, formatted with the shared duration format, plus the minutes unit into
     * the view that onTripStarted relabels as total time.
     */
    final void showTotalTime(int time) {
        carModelView.setText(String.format("%s %s", activity.parseContent.durationFormat.format(time),
                activity.getResources().getString(R.string.text_unit_mins)));
    }

    /**
     * Starting swaps the trip-number row for the wait row. Stopping hides both and shows the
     * car-and-time row.
     */
    private void toggleWaitTimeLayout(boolean start) {
        if (start) {
            tripNoLayout.setVisibility(View.GONE);
            waitTimeLayout.setVisibility(View.VISIBLE);
        } else {
            waitTimeLayout.setVisibility(View.GONE);
            tripNoLayout.setVisibility(View.GONE);
            carTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up road distance and time between pickup and provider when both exist and the session
     * enables the lookup. Distance goes from metres to miles (times 0.000621371) when the unit
     * label matches unit_code_0, otherwise to kilometres (times 0.001); duration goes from seconds
     * to minutes. Example: 5000 and 900 become about 3.11 miles or 5 km, and 15 minutes.
     */
    private void fetchDistanceMatrix(LatLng userLatLng, LatLng providerLatLng) {
        if (userLatLng != null && providerLatLng != null) {
            if (!activity.userSession.isDistanceMatrixEnabled()) {
                return;
            }
            AppLogger.debug("API_DISTANCE_MATRIX","called");
            String origin = userLatLng.latitude + "," + userLatLng.longitude;
            String destination = providerLatLng.latitude + "," + providerLatLng.longitude;
            HashMap<String, String> params = new HashMap<>();
            params.put("origins", origin);
            params.put("destinations", destination);
            params.put("key", activity.userSession.getApiKey());
            new ApiClient().baseUrl(ApiConfig.mapsUrl).create(ApiService.class).getDistanceMatrix(params).enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        try {
                            HashMap<String, String> dataMap = activity.parseContent.parseDistanceMap(response.body().string());
                            if (dataMap != null) {
                                double distance = Double.valueOf(dataMap.get("distance"));
                                double duration = Double.valueOf(dataMap.get("duration"));
                                distance *= distanceUnit.equals(activity.getResources().getString(R.string.unit_code_0)) ? 0.000621371 : 0.001;
                                duration /= 60;
                                showDuration(duration);
                                showDistance(distance);
                            }
                        } catch (IOException e) {
                            AppLogger.handleException(TripFragment.class.getSimpleName(), e);
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                }
            });
        }
    }

    /**
     * Writes the looked-up distance into the same view that showTravelledDistance uses.
     */
    private void showDistance(double distance) {
        carNumberView.setText(String.format("%s %s",
                activity.parseContent.distanceFormat.format(distance), distanceUnit));
    }

    /**
     * Writes the looked-up duration in minutes into the same view that showTotalTime uses.
     */
    private void showDuration(double duration) {
        carModelView.setText(String.format("%s %s",
                activity.parseContent.durationFormat.format(duration),
                activity.getResources().getString(R.string.text_unit_mins)));
    }

    /**
     * Stores a newly drawn pickup-to-destination polyline on the server so that fetchTripPath can
     * draw it again later without a new route request. The start-to-pickup path is sent empty and
     * the reply is ignored.
     */
    private void uploadTripPath(String googlePathPickUpToDestinationLocations) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.userSession.getTripId());
            jsonObject.put("googlePathStartLocationToPickUpLocation", "");
            jsonObject.put("googlePickUpLocationToDestinationLocation", googlePathPickUpToDestinationLocations);
            jsonObject.put("token", activity.userSession.getToken());
            jsonObject.put("user_id", activity.userSession.getUserId());
            ApiClient.getClient().create(ApiService.class).updateTripPath(ApiClient.toRequestBody(jsonObject)).enqueue(new retrofit2.Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(retrofit2.Call<IsSuccessResponse> call, retrofit2.Response<IsSuccessResponse> response) {
                }

                @Override
                public void onFailure(retrofit2.Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }


    /**
     * Sends the new destination coordinates and address. On success, after the driver arrives or
     * while the trip runs, the route is redrawn from the pickup to the destination the server
     * returns as [latitude, longitude], and cameraFollow is set so the next update recentres.
     * destinationLatLng itself is not changed here.
     */
    private void updateDestination(final LatLng latLng, final String address) {
        AppUtils.showProgress(activity, activity.getString(R.string.msg_waiting_for_update_destination), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.userSession.getTripId());
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("d_latitude", latLng.latitude);
            jsonObject.put("d_longitude", latLng.longitude);
            jsonObject.put("token", activity.userSession.getToken());
            jsonObject.put("destination_address", address);
            ApiClient.getClient().create(ApiService.class).updateDestination(ApiClient.toRequestBody(jsonObject)).enqueue(new retrofit2.Callback<UpdateDestinationResponse>() {
                @Override
                public void onResponse(retrofit2.Call<UpdateDestinationResponse> call, retrofit2.Response<UpdateDestinationResponse> response) {
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            AppUtils.showToast(response.body().getMessage(), activity);
                            if (activity.currentTrip.getIsProviderStatus() == 6
                                    || activity.currentTrip.getIsProviderStatus() == 4) {
                                routeDrawer.drawRoute(pickupLatLng, new LatLng((Double) response.body().getDestinationLocation().get(0),
                                        (Double) response.body().getDestinationLocation().get(1)),
                                        activity.userSession.isMapRouteEnabled());
                            }
                            cameraFollow = true;
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                        }
                        AppUtils.hideProgress();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<UpdateDestinationResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                    AppUtils.showNetworkError(activity);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MapFragmentApp", e);
        }
    }

    /**
     * Loads the stored paths for this trip when routes are enabled. The planned route is drawn
     * only when a destination is known. Each recorded travelled point is appended to routeOptions,
     * and those points appear once updateRoute draws the path.
     */
    private void fetchTripPath() {
        if (!activity.userSession.isMapRouteEnabled()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", activity.userSession.getToken());
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("trip_id", activity.userSession.getTripId());
            ApiClient.getClient().create(ApiService.class).getTripPath(ApiClient.toRequestBody(jsonObject)).enqueue(new retrofit2.Callback<TripPathResponse>() {
                @Override
                public void onResponse(retrofit2.Call<TripPathResponse> call, retrofit2.Response<TripPathResponse> response) {
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            String googlePath = response.body().getTriplocation().getGooglePickUpLocationToDestinationLocation();
                            if (destinationLatLng != null) {
                                // A stored pickup-to-destination path is drawn directly. Without
                                // one, the route is requested afresh, and a freshly drawn route
                                // comes back through onRouteDrawn.
                                if (TextUtils.isEmpty(googlePath)) {
                                    routeDrawer.drawRoute(pickupLatLng, destinationLatLng, activity.userSession.isMapRouteEnabled());
                                } else {
                                    routeDrawer.new DrawRouteTask(39).execute(googlePath);
                                }
                            } else {
                                AppLogger.debug("tripFragment","destLatLng = " + String.valueOf(destinationLatLng));
                            }
                            // Each entry is a [latitude, longitude] pair.
                            List<List<Double>> traveledRouteLatLng = response.body().getTriplocation().getStartTripToEndTripLocations();
                            for (int i = 0, size = traveledRouteLatLng.size(); i < size; i++) {
                                List<Double> latLngArray = traveledRouteLatLng.get(i);
                                LatLng point = new LatLng(latLngArray.get(0), latLngArray.get(1));
                                routeOptions.add(point);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<TripPathResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MainDrawerActivity", e);
        }
    }

    /**
     * Fills the provider card on first load: name, photo, the first character of the rating ("4.8"
     * shows "4") and the count of completed requests. With the provider's position it places the
     * markers, draws the route from pickup to provider and asks for the distance and time between
     * them.
     */
    private void fetchProviderDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", CurrentTrip.getInstance().getProviderId());
            ApiClient.getClient().create(ApiService.class).getProviderDetails(ApiClient.toRequestBody(jsonObject)).enqueue(new retrofit2.Callback<ProviderDetailResponse>() {
                @Override
                public void onResponse(retrofit2.Call<ProviderDetailResponse> call, retrofit2.Response<ProviderDetailResponse> response) {
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (activity.parseContent.validateProvider(response.body())) {
                            driverNameView.setText(String.format("%s %s", activity.currentTrip.getProviderFirstName(),
                                    activity.currentTrip.getProviderLastName()));
                            // Load profile image
                            ImageLoader.with(activity)
                                    .load(activity.currentTrip.getProviderProfileImage())
                                    .override(200, 200)
                                    .placeholder(R.drawable.ellipse)
                                    .error(R.drawable.ellipse)
                                    .centerCrop()
                                    .into(driverPhotoView);
                            ratingView.setText(activity.currentTrip.getRating().substring(0, 1));

                            List<Double> latLngArray = response.body().getProvider().getProviderLocation();

                            // A missing location keeps the previous providerLatLng, which may be
                            // null; updateMapPositions then skips the car marker.
                            if (latLngArray != null && !latLngArray.isEmpty()) {
                                providerLatLng = new LatLng(latLngArray.get(0), latLngArray.get(1));
                            }
                            updateMapPositions(providerLatLng, pickupLatLng, destinationLatLng, 0);
                            routeDrawer.drawRoute(pickupLatLng, providerLatLng, activity.userSession.isMapRouteEnabled());
                            fetchDistanceMatrix(pickupLatLng, providerLatLng);
                            completedTripsView.setText("Waxa U dhameeyey "+response.body().getProvider().getCompletedRequest()+" Socdaal ");
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ProviderDetailResponse> call, Throwable t) {
                    AppLogger.handleThrowable(MainDrawerActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Subscribes or unsubscribes socketListener on a topic named by the trip id in single quotes;
     * for example, id abc gives 'abc'. It needs an attached fragment, a connected socket and a
     * trip id, and otherwise does nothing.
     */
    private void subscribeTrip(boolean subscribe) {
        if (!isAdded()) {
            return;
        }
        if (socketManager != null && socketManager.isConnected() &&
                !TextUtils.isEmpty(activity.userSession.getTripId())) {
            String topic = String.format("'%s'", activity.userSession.getTripId());
            if (subscribe) {
                socketManager.getClient().on(topic, socketListener);
            } else {
                socketManager.getClient().off(topic, socketListener);
            }
        }
    }

    /**
     * One-stream pool for the two step sounds, with notification-ringtone usage. Both files load
     * in the background, and play calls do nothing until a load reports success.
     */
    private void initSounds() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attributes)
                .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The flag follows whichever load finished last.
                soundLoaded = status == 0;
            }
        });

        bulletinSoundId = soundPool.load(activity, R.raw.bullitin, 1);
        arrivedSoundId = soundPool.load(activity, R.raw.driver_arrived_at_pickup, 1);
    }

    /**
     * Plays once at full volume when a sound has loaded, nothing is marked as playing, and the
     * user allows the arrival sound.
     */
    public void playArrivedSound() {
        AppLogger.debug("LOADED",""+soundLoaded);
        if (soundLoaded && !soundPlaying && activity.userSession.isDriverArrivedSoundOn()) {
            soundPool.play(arrivedSoundId, 1, 1, 1, 0, 1f);
            soundPlaying = true;
        }
    }

    public void stopArrivedSound() {
        if (soundPlaying) {
            soundPool.stop(arrivedSoundId);
            soundPlaying = false;
        }
    }

    /**
     * Same rules as playArrivedSound, gated by the trip-status sound setting instead.
     */
    public void playBulletinSound() {
        AppLogger.debug("LOADED",""+soundLoaded);
        if (soundLoaded && !soundPlaying && activity.userSession.isTripStatusSoundOn()) {
            soundPool.play(bulletinSoundId, 1, 1, 1, 0, 1f);
            soundPlaying = true;
        }
    }

    public void stopBulletinSound() {
        if (soundPlaying) {
            soundPool.stop(bulletinSoundId);
            soundPlaying = false;
        }
    }

    /**
     * Finishes setup once the views exist. It forwards onCreate to the MapView and requests the
     * map, shows progress until the first fetch, wires the clicks, registers for location updates,
     * and creates routePoints and the payment list. The destination view's tap is turned off last,
     * after setOnClickListener has made the view clickable.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setToolbarStyle(false, R.color.color_white, 0);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        AppUtils.showProgress(activity, activity.getResources().getString(R.string.msg_loading), false, null);
        paymentLayout.setVisibility(View.VISIBLE);
        paymentFab.setOnClickListener(this);
        registerCallback();
        cancelButton.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        etaShareView.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        promoButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        targetLocationFab.setOnClickListener(this);
        destinationAddressView.setOnClickListener(this);
        routePoints = new ArrayList<>();
        initPaymentAdapter();
        setDestinationClickable(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTripCancel:
                // One button: it cancels before the trip starts and sends SOS once onTripStarted
                // has set tripStatus to 9.
                if (tripStatus == 9) {
                    checkEmergencyContacts();
                } else {
                    showCancelReasonDialog();
                }
                break;
            case R.id.btnChat:
                openChat();
                break;
            case R.id.tvDestinationAddress:
                showDestinationDialog();
                break;
            case R.id.ivSelectPayment:
                // With a promo applied, changing payment first shows the void warning.
                if (promoButton.getTag() != null && (boolean) promoButton.getTag()) {
                    showPromoRemoveDialog();
                } else {
                    showPaymentDialog();
                }
                break;
            case R.id.ivBtnPromo:
                if (promoButton.getTag() != null && (boolean) promoButton.getTag()) {
                    removePromo();
                } else {
                    showPromoDialog();
                }
                break;
            case R.id.ivBtnCard:
                // A card tap calls the server only when cash (1) is active; otherwise it just
                // hides the options. The cash case mirrors this.
                if (activity.currentTrip.getPaymentMode() == 1) {
                    setPaymentModeUi(true);
                    hidePaymentOptions();
                    updatePaymentMode(0);
                } else {
                    hidePaymentOptions();
                }
                break;
            case R.id.ivBtnCash:
                if (activity.currentTrip.getPaymentMode() == 0) {
                    setPaymentModeUi(false);
                    hidePaymentOptions();
                    updatePaymentMode(1);
                } else {
                    hidePaymentOptions();
                }
                break;
            case R.id.btnCallDriver:
                // Calling needs both the country code and the phone number, and a blocked session
                // returns without a toast. The number is dialled as a leading 0 followed by the
                // provider phone.
                if (TextUtils.isEmpty(activity.currentTrip.getPhoneCountryCode())
                        || TextUtils.isEmpty(activity.currentTrip.getProviderPhone())) {
                    AppUtils.showToast(activity.getResources().getString(R.string.text_phone_not_available), activity);
                    return;
                }
                if (activity.userSession.isCallBlocked()) {
                    return;
                }
                activity.dialPhone("0" + activity.currentTrip.getProviderPhone());
                break;
            case R.id.ivEtaShare:
                if (etaShareEnabled) {
                    shareEta();
                }
                break;
            case R.id.ivTripTargetLocation:
                // Turns the follow camera back on and refits to the last frame.
                cameraFollow = true;
                if (routePoints != null) {
                    fitRouteBounds(true, routePoints);
                }
                break;
        }
    }

    /**
     * Sets up the parts tied to the fragment rather than its view: the socket and trip topic, the
     * chat id copied from the trip id and its message node, the sounds, and this fragment as
     * trip-detail listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setToolbarRightIcon(null, null);
        socketManager = SocketManager.getInstance();
        activity.userSession.setChatId(activity.userSession.getTripId());
        messageQuery = FirebaseDatabase.getInstance().getReference().child(activity.userSession.getChatId());
        subscribeTrip(true);
        initSounds();
        activity.setTripDetailListener(this);
    }

    /**
     * Binds every view field, then prepares the route style and the receiver before the first trip
     * fetch, whose response writes into these views. routeDrawer is created right after, before
     * the fetch callback can run on the main thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set view object
        View rootView = inflater.inflate(R.layout.fragment_trip, container, false);
        driverNameView = (MyFontTextViewMedium) rootView.findViewById(R.id.tvDriverName);
        carNumberView = (TextView) rootView.findViewById(R.id.tvCarNumber);
        carModelView = (TextView) rootView.findViewById(R.id.tvCarModal);
        callDriverButton = (ImageView) rootView.findViewById(R.id.btnCallDriver);
        driverPhotoView = (ImageView) rootView.findViewById(R.id.ivDriverPhoto);
        mapView = (CustomEventMapView) rootView.findViewById(R.id.tripMapView);
        cardLayout = (LinearLayout) rootView.findViewById(R.id.llMapCard);
        cashLayout = (LinearLayout) rootView.findViewById(R.id.llMapCash);
        plateNoLabel = (MyFontTextViewMedium) rootView.findViewById(R.id.tvLabelPlateNo);
        carIdLabel = (MyFontTextViewMedium) rootView.findViewById(R.id.tvLabelCarId);
        driverDetailLayout = (LinearLayout) rootView.findViewById(R.id.llDriverDetail);
        cardButton = (ImageButton) rootView.findViewById(R.id.ivBtnCard);
        cashButton = (ImageButton) rootView.findViewById(R.id.ivBtnCash);
        paymentFab = (FloatingActionButton) rootView.findViewById(R.id.ivSelectPayment);
        paymentLabel = (MyFontTextView) rootView.findViewById(R.id.tvSelectPayment);
        paymentLayout = (FrameLayout) rootView.findViewById(R.id.llSelectPayment);
        promoButton = (TextView) rootView.findViewById(R.id.ivBtnPromo);
        targetLocationFab = (FloatingActionButton) rootView.findViewById(R.id.ivTripTargetLocation);
        tripNumberView = (TextView) rootView.findViewById(R.id.tvTripNumber);
        waitTimeLayout = (LinearLayout) rootView.findViewById(R.id.llWaitTime);
        carTimeLayout = (LinearLayout) rootView.findViewById(R.id.llCarAndTimeDetail);
        tripNoLayout = (LinearLayout) rootView.findViewById(R.id.llTripNo);
        waitTimeLabel = (MyFontTextViewMedium) rootView.findViewById(R.id.tvWaitTimeLabel);
        waitTimeView = (MyFontTextView) rootView.findViewById(R.id.tvWaitTimeValue);
        etaShareView = (ImageView) rootView.findViewById(R.id.ivEtaShare);
        paymentSpinner = (Spinner) rootView.findViewById(R.id.tripPaymentSpinner);
        driverCarView = (ImageView) rootView.findViewById(R.id.ivDriverCar);
        cancelButton = (Button) rootView.findViewById(R.id.btnTripCancel);
        pickupAddressView = (TextView) rootView.findViewById(R.id.tvPickupAddress);
        destinationAddressView = (TextView) rootView.findViewById(R.id.tvDestinationAddress);
        chatButton = (ImageView) rootView.findViewById(R.id.btnChat);
        messageIndicator = (ImageView) rootView.findViewById(R.id.ivHaveMessage);
        ratingView = (TextView) rootView.findViewById(R.id.tvRatting);
        completedTripsView=(MyFontTextView)rootView.findViewById(R.id.lblTotalComplete);
        initRouteOptions();
        initReceiver();
        fetchTripDetails();
        routeDrawer = new RouteDrawer(activity, this);
        return rootView;
    }

    /**
     * Closes the status dialog, which also stops its sound, and forwards destruction to the
     * MapView, which needs its lifecycle calls passed on.
     */
    @Override
    public void onDestroy() {
        dismissStatusDialog();
        mapView.onDestroy();
        dismissPendingDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Fetches again on resume except at status 4 when no waiting counter needs starting, that is,
     * when the waiting price is 0, the counter already runs or the fare is fixed. Example: at
     * status 2 it fetches; at status 4 with the counter running it does not.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (activity.currentTrip.getIsProviderStatus() != 4 ||
                (activity.currentTrip.getPriceForWaitingTime() > 0 && !waitTimerRunning &&
                        (tripResponse == null || !tripResponse.getTrip().isFixedFare()))) {
            fetchTripDetails();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    private void registerCallback() {
        activity.setLocationUpdateListener(this);
    }

    @Override
    public void onEventReceived(LocationEvent event) {
    }

    /**
     * The map arrives asynchronously. Until then googleMap is null, and map updates that check for
     * it are skipped.
     */
    @Override
    public void onMapReady(GoogleMap mapController) {
        AppLogger.debug("tripFragment","GoogleMapReady");
        googleMap = mapController;
        configureMap();
    }

    @Override
    public void onLocationUpdate(Location location) {
    }

    /**
     * Normal map without toolbar or compass. Top and bottom padding from dimension resources make
     * camera centring and bounds fitting work inside the padded area.
     */
    private void configureMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setPadding(0, activity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_top), 0,
                activity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_bottom));
    }

    /**
     * Replaces the previous planned route with the new one. Only a route returned with NEW_ROUTE
     * is uploaded, and only after the driver arrives or while the trip runs.
     */
    @Override
    public void onRouteDrawn(PolylineOptions routeOptions, final String mapPolyline, int requestCode) {
        if (routeOptions != null) {
            if (routePolyline != null) {
                routePolyline.remove();
            }
            routePolyline = googleMap.addPolyline(routeOptions);
            if (requestCode == RouteDrawer.NEW_ROUTE) {
                if (CurrentTrip.getInstance().getIsProviderStatus() == 4 ||
                        CurrentTrip.getInstance().getIsProviderStatus() == 6) {
                    uploadTripPath(mapPolyline);
                }
            }
        }
    }

    /**
     * Handles details the host passes on, in the same way as the socket listener: a trip change
     * starts a full fetch; otherwise the travelled distance is shown during the trip and the
     * provider moves on the map. Ignored while the fragment is not visible.
     */
    @Override
    public void onTripDetail(TripDetailOnSocket tripDetails) {
        if (isVisible()) {
            if (tripDetails.isTripUpdated()) {
                fetchTripDetails();
            } else {
                if (activity.currentTrip.getIsProviderStatus() == 6 && googleMap != null) {
                    showTravelledDistance(tripDetails.getTotalDistance());
                }
                List<Double> latLngArray = tripDetails.getProviderLocations();
                if (latLngArray != null && !latLngArray.isEmpty()) {
                    providerLatLng = new LatLng(latLngArray.get(0), latLngArray.get(1));
                }
                // The bearing passed on is relative to the last follow-camera bearing; for
                // example, 120 after a camera at 90 gives 30.
                updateMapPositions(providerLatLng, pickupLatLng, destinationLatLng, (float) (tripDetails.getBearing() - lastBearing));
            }
        }
    }

    /**
     * Socket callbacks arrive off the UI thread, so the payload is parsed here and all view and
     * map work is posted to the UI thread. Only the first argument is read, as a JSONObject.
     */
    private Emitter.Listener socketListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args != null) {
                final JSONObject object = (JSONObject) args[0];
                final TripDetailOnSocket tripDetailOnSocket = ApiClient.getGson().fromJson(object.toString(), TripDetailOnSocket.class);
                AppLogger.debug("onTripDetail",object.toString());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible()) {
                            if (tripDetailOnSocket.isTripUpdated()) {
                                fetchTripDetails();
                            } else {
                                if (activity.currentTrip.getIsProviderStatus() == 6 && googleMap != null) {
                                    showTravelledDistance(tripDetailOnSocket.getTotalDistance());
                                }
                                List<Double> latLngArray = tripDetailOnSocket.getProviderLocations();
                                if (latLngArray != null && !latLngArray.isEmpty()) {
                                    providerLatLng = new LatLng(latLngArray.get(0), latLngArray.get(1));
                                }
                                updateMapPositions(providerLatLng, pickupLatLng, destinationLatLng, (float) (tripDetailOnSocket.getBearing() - lastBearing));
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Result of the cancel started from the reason dialog. Success sets provider-accepted to 2,
     * reports the cancellation to the socket and goes back to the map.
     */
    @Override
    public void onTripCancelled(CancelTripResponse response) {
        if (response.isSuccess()) {
            activity.dismissTripCancelledDialog();
            dismissStatusDialog();
            activity.currentTrip.setIsProviderAccepted(2);
            AppUtils.showToast(response.getMessage(), activity);
            notifyTripCancel();
            leaveTrip();
        } else {
            AppUtils.showErrorToast(response.getErrorCode(), activity);
            // The trip goes on: its updates refresh this screen again.
            activity.setTripDetailListener(this);
        }
    }

    /**
     * A true toggle fetches the trip again; false only hides any progress.
     */
    @Override
    public void onToggle(boolean isConnected) {
        if (isConnected) {
            fetchTripDetails();
        } else {
            AppUtils.hideProgress();
        }
    }

    /**
     * Shows the unread indicator when any unread message in the chat has type 11. The scan stops
     * at the first such message.
     */
    @Override
    public void onMessagesChanged(com.google.firebase.database.DataSnapshot dataSnapshot) {
        boolean messageFound = false;
        AppLogger.debug(TripFragment.class.getCanonicalName(),"message = " + dataSnapshot.getValue());
        for (com.google.firebase.database.DataSnapshot data : dataSnapshot.getChildren()) {
            Message message = data.getValue(Message.class);
            if (message != null && !message.isIs_read()) {
                messageFound = message.getType() == 11;
            }
            if (messageFound) {
                break;
            }
        }
        messageIndicator.setVisibility(messageFound ? View.VISIBLE : View.GONE);
    }

    /**
     * Attaches the listeners that onStop removes: the message listener, the connectivity toggle
     * and the trip receiver. It also connects the socket, clears the session's trip-active flag
     * and dismisses any trip-cancelled dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        SocketManager.getInstance().connect();
        activity.userSession.setTripActive(false);
        activity.dismissTripCancelledDialog();
        if (messageQuery != null) {
            messageQuery.addValueEventListener(this);
        }
        activity.setToggleListener(this);
        broadcastManager.registerReceiver(tripReceiver, tripIntentFilter);
    }

    /**
     * Both timers stop here, and the next status fetch restarts them from the server totals, so no
     * count runs while the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
        broadcastManager.unregisterReceiver(tripReceiver);
        if (messageQuery != null) {
            messageQuery.removeEventListener(this);
        }
        activity.setToggleListener(null);
        stopTripTimer();
    }
}
