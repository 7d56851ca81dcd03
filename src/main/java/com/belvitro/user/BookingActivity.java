/*
 * Lists the rider's scheduled trips fetched from the server and lets the rider cancel one by
 * tapping it and choosing a reason in a dialog. onCreate sets up the list and calls
 * fetchSchedules, whose callback fills the shared trips list and builds the adapter. A tap stores
 * selectedPosition and opens showCancelDialog; its confirm button calls cancelTrip, and that
 * call's success callback removes the trip at selectedPosition. The cancelReason field links the
 * dialog's radio listener, its confirm button and the cancel callback. A card above the list shows
 * the ongoing trip from the inherited currentTrip when that trip is accepted, not ended and not
 * cancelled.
 */
package com.belvitro.user;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.MyTitleFontTextView;
import com.belvitro.user.models.datamodels.Trip;
import com.belvitro.user.models.responsemodels.CancelTripResponse;
import com.belvitro.user.models.responsemodels.SchedulesTripResponse;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;

import base.BaseActivity;

import app.adapters.TripAdapter;

import listeners.OnItemClickListener;
import listeners.RecyclerItemTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppUtils;

/**
 * BookingActivity
 * This activity shows the details of Booking.</br>
 * Displays the schedules trips
 */
public class BookingActivity extends BaseActivity{

    /**
     * Backing list for TripAdapter. fetchSchedules fills it and a successful cancel removes from
     * it, so its indices must stay aligned with adapter positions because selectedPosition indexes
     * into it.
     */
    private ArrayList<Trip> trips;
    private RecyclerView recyclerView;
    private TripAdapter adapter;
    /**
     * Set when a row is tapped, before the dialog opens. The cancel response callback reads it
     * later to remove that row from trips.
     */
    private int selectedPosition;
    /**
     * Reason shared across dialog events. Radio selections write it, the confirm button reads it,
     * and a successful cancel resets it to empty. An empty value means no usable reason.
     */
    private String cancelReason = "";
    /**
     * Shown in place of the list when there is nothing to display.
     */
    private MyTitleFontTextView emptyText;

    /**
     * Ongoing-trip card. It is filled from currentTrip in onCreate, and tapping it goes back.
     */
    private CardView ongoingTripCard;
    private MyFontTextView  ongoingTripText;
    private MyFontTextView  ongoingTripAddress;
    private MyFontTextView  ongoingTripStatus;

    /**
     * Displays the dialog for giving the reason to cancel the trip.
     *
     * @param tripId trip id
     */
    private void showCancelDialog(final String tripId) {
        final Dialog cancelDialog = new Dialog(BookingActivity.this);
        // The title feature must be requested before setContentView, or the window rejects it.
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancle_trip_reason);

        final MyFontEdittextView etOtherReason = cancelDialog.findViewById(R.id.etOtherReason);
        View btnIamSure = cancelDialog.findViewById(R.id.btnIamSure);
        View btnCancel = cancelDialog.findViewById(R.id.btnCancel);
        final RadioButton rbReasonOne = cancelDialog.findViewById(R.id.rbReasonOne);
        final RadioButton rbReasonTwo = cancelDialog.findViewById(R.id.rbReasonTwo);
        final RadioButton rbReasonThree = cancelDialog.findViewById(R.id.rbReasonThree);
        final RadioButton rbReasonOther = cancelDialog.findViewById(R.id.rbReasonOther);
        RadioGroup reasonGroup = cancelDialog.findViewById(R.id.dialogRadioGroup);
        btnIamSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With "other" checked, the typed text replaces any reason from an earlier radio
                // choice. A blank field makes cancelReason empty, which leads to the toast branch.
                if(rbReasonOther.isChecked())
                    cancelReason = etOtherReason.getText().toString();
                // The request is sent only with a non-empty reason. Otherwise the dialog stays
                // open so the rider can pick or type one.
                if(!cancelReason.isEmpty()) {
                    cancelTrip(tripId, cancelReason);
                    cancelDialog.dismiss();
                }else{
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_give_valid_reason),BookingActivity.this);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way leaves cancelReason holding whatever was last selected in this
                // dialog.
                onDialogClosed();
                cancelDialog.dismiss();
            }
        });

        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each preset button copies its own label into cancelReason and hides the
                // free-text field. "Other" only reveals the field and falls through to default's
                // break, and its text is read on confirm instead.
                switch (checkedId) {
                    case R.id.rbReasonOne:
                        cancelReason = rbReasonOne.getText().toString();
                        etOtherReason.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonTwo:
                        cancelReason = rbReasonTwo.getText().toString();
                        etOtherReason.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonThree:
                        cancelReason = rbReasonThree.getText().toString();
                        etOtherReason.setVisibility(View.GONE);
                        break;
                    case R.id.rbReasonOther:
                        etOtherReason.setVisibility(View.VISIBLE);
                    default:
                        break;
                }
            }
        });

        // The dialog is widened to full screen width and given a transparent window background so
        // the layout draws its own. Because it is not cancelable, back presses and outside touches
        // do not close it, only the two buttons do.
        final WindowManager.LayoutParams dialogParams = cancelDialog.getWindow().getAttributes();
        dialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        cancelDialog.getWindow().setAttributes(dialogParams);
        cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelDialog.setCancelable(false);
        cancelDialog.show();
    }

    /**
     * Maps the provider status to the card's status line: 2, 4, 6 and 9 pick the driver-started,
     * driver-arrived, trip-started and trip-completed strings. Any other value leaves the text
     * unchanged.
     */
    private void updateStatusText(int status) {
        switch (status) {
            case 2:
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_started));
                break;
            case 4:
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_arrvied));
                break;
            case 6:
                ongoingTripStatus.setText(getResources().getString(R.string.text_trip_started));
                break;
            case 9:
                ongoingTripStatus.setText(getResources().getString(R.string.text_trip_completed));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_my_booking));
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setStatusBarColor(R.color.color_yellow);
        recyclerView = findViewById(R.id.rcvBooking);
        ongoingTripCard = findViewById(R.id.cvOngoingTrip);
        // The activity itself is the click listener, and onClick routes taps on this card.
        ongoingTripCard.setOnClickListener(this);
        ongoingTripText = findViewById(R.id.tvOngoingTrip);
        ongoingTripAddress  = findViewById(R.id.tvOngoingTripAddress);
        ongoingTripStatus  = findViewById(R.id.tvOngoingTripStatus);
        ongoingTripText= findViewById(R.id.tvOngoingTrip);
        emptyText= findViewById(R.id.tvNoItemBooking);

        trips = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A tap on a row opens the cancel dialog for that row's trip id. Long presses do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, recyclerView,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        selectedPosition = position;
                        showCancelDialog(trips.get(position).getId());
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
        // The fetch is asynchronous, so the empty text shows first. The response callback then
        // calls setEmptyState again, and with a successful reply the list becomes visible.
        fetchSchedules();
        setEmptyState(false);

        // All three flags must hold: accepted equals 1, ended equals 0 and cancelled equals 0. For
        // example, an accepted trip with cancelled set to 1 hides the card.
        if(currentTrip.getIsProviderAccepted()==1 && currentTrip.getIsTripEnd()==0 && currentTrip.getIsTripCanceled()==0){
            setOngoingTripVisible(true);
            int status=currentTrip.getIsProviderStatus();
            ongoingTripAddress.setText(currentTrip.getSrcAddress());
            updateStatusText(status);

        }else{
            setOngoingTripVisible(false);
        }
    }

    /**
     * Whether display the text "No data found" or Booking items.
     *
     * @param status true to show the Booking items, false to show the empty text
     */
    private void setEmptyState(boolean status){
        if(status){
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the heading text and the card together so they never disagree.
     */
    private void setOngoingTripVisible(boolean status){
        ongoingTripText.setVisibility(status?View.VISIBLE:View.GONE);
        ongoingTripCard.setVisibility(status?View.VISIBLE:View.GONE);
    }

    /**
     * Makes the API call to cancel the Booking.
     *
     * @param tripId trip id
     * @param reason reason to cancel
     * @see CancelTripResponse
     */
    private void cancelTrip(final String tripId, final String reason) {
        // The progress dialog is dismissed in the response and the failure callbacks.
        AppUtils.showProgress(this, "", false, null);
        // Request body holds the user id, trip id, reason and session token. If building it throws
        // JSONException, the exception is logged and no request is made.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("trip_id", tripId);
            jsonObject.put("cancel_reason", reason);
            jsonObject.put("token",userSession.getToken());
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            apiService.cancelTrip(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<CancelTripResponse>() {
                @Override
                public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                    // Only a response accepted by parseContent is handled. On success the trip at
                    // selectedPosition leaves the list and the reason is reset for the next
                    // cancel. If the list is now empty, the empty text shows. Example: with trips
                    // A, B and C and selectedPosition 1, the list becomes A and C.
                    if (parseContent.isValidResponse(response)) {
                        AppUtils.hideProgress();
                        if (response.body().isSuccess()) {
                            trips.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                            cancelReason = "";
                            if(trips.isEmpty()){
                                setEmptyState(false);
                            }
                        } else {
                            // The server refused the cancel, so its error code is shown and the
                            // list stays as it was.
                            AppUtils.showErrorToast(response.body().getErrorCode(), BookingActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                    // On a network failure the error is logged and reported, and the list and
                    // cancelReason are left unchanged.
                    AppLogger.handleThrowable(BookingActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(BookingActivity.this);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("BookingActivity",e);
        }
    }

    /**
     * Makes the API call to display the Booking.
     *
     * @see SchedulesTripResponse
     */
    private void fetchSchedules(){
        AppUtils.showProgress(this, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            // Same user id and token pair as the cancel request, with no trip fields.
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getToken());
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            apiService.getScheduledTrips(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<SchedulesTripResponse>() {
                @Override
                public void onResponse(Call<SchedulesTripResponse> call, Response<SchedulesTripResponse> response) {
                    // isDataAvailable follows the server's success flag, not the list size. A
                    // successful reply with no trips therefore shows an empty list rather than the
                    // empty text.
                    if (parseContent.isValidResponse(response)) {
                        AppUtils.hideProgress();
                        boolean isDataAvailable = false;
                        if (response.body().isSuccess()) {
                            isDataAvailable = true;
                            // trips starts empty in onCreate and this fetch runs once from there,
                            // so the list holds exactly the server's trips. The new adapter wraps
                            // the same list that cancelTrip later edits.
                            trips.addAll(response.body().getScheduledTrips());
                            adapter = new TripAdapter(trips);
                            recyclerView.setAdapter(adapter);
                        }
                        setEmptyState(isDataAvailable);
                    }
                }

                @Override
                public void onFailure(Call<SchedulesTripResponse> call, Throwable t) {
                    AppLogger.handleThrowable(BookingActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(BookingActivity.this);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("BookingActivity",e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration repeats on every resume, so this activity receives the network, GPS and
        // admin-decision callbacks below.
        setNetworkListener(this);
        registerCallbacks(this);
    }

    @Override
    public void onDeclined() {
        // Admin decisions are passed to the shared handlers in BaseActivity.
        goWithAdminDeclined();
    }

    @Override
    public void onApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // Shows or closes the no-internet dialog as connectivity changes.
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onGpsStateChanged(boolean isConnected) {
        if (isConnected) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds a slide animation to the finish that super.onBackPressed performs.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cvOngoingTrip:
                // Tapping the ongoing-trip card leaves this screen the same way as a back press.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
