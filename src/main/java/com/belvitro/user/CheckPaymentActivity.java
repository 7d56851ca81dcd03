/*
 * Confirms a bus-ticket payment made over USSD by waiting for the payment SMS and then booking the
 * seat. onCreate reads the trip details from the launching intent, shows them, starts the SMS
 * user-consent flow and dials a USSD code built from the fare. When an SMS arrives, the listener
 * set up in registerSmsReceiver launches the consent intent through smsLauncher. The result of
 * that launcher passes the message text to handleSmsMessage, which cuts out a reference number and
 * calls submitBooking. submitBooking posts the booking and opens SuccessBookingActivity or a
 * failure dialog, reading the trip fields that onCreate filled in, so onCreate must run first.
 */
package com.belvitro.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.belvitro.user.components.MyFontButton;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.responsemodels.BookingResponse;

import base.BaseActivity;
import network.ApiClient;
import network.ApiService;
import receivers.SmsBroadcastReceiver;
import utils.AppLogger;
import utils.AppPrefs;
import utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPaymentActivity extends BaseActivity {

    ActivityResultLauncher<Intent> smsLauncher;

    /**
     * Trip values kept from onCreate so that submitBooking can send them later, after the SMS
     * arrives.
     */
    private  String totalAmount;
    private  String departure;
    private  String arrival;
    private  String departureTime;
    private  String arrivalTime;
    private  String seatNo;
    private  String busName;
    private  String departureDate;
    private  String currencyType;
    private  String routeId;
    private  String passengerName;
    private  String passengerPhoneNumber;
    SmsBroadcastReceiver smsReceiver;
    private MyFontTextView tvFromTo;
    private MyFontTextView tvStartTime;
    private MyFontTextView tvEndTime;
    private MyFontTextView tvSeatNo;
    private MyFontTextView tvTicketNo;
    private MyFontTextView tvRouteId;
    private MyFontTextView tvPassengerInfo;
    private MyFontTextView tvDepartureDate;
    private MyFontTextView tvTotalFare;
    /**
     * Made visible by a delayed task 50 seconds after onCreate; clicking it leaves the screen
     * through onBackPressed.
     */
    private MyFontButton btnRetry;
    /**
     * Kept so that onRequestPermissionsResult can dial the same code again once the phone-state
     * permission is granted.
     */
    private String ussdCode;
    /**
     * Registering the launcher in the constructor happens before the activity is started, which
     * the Activity Result API requires.
     */
    public CheckPaymentActivity(){
        smsLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only an accepted consent screen (RESULT_OK) carries the SMS text; a cancelled
                // one is ignored.
                if(result!=null && result.getResultCode()==RESULT_OK){
                    String message =result.getData().getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                    handleSmsMessage(message);

                }
            }
        });
    }
    public void handleSmsMessage(String message){
        // Fields are cut from fixed character positions, so the SMS must follow one exact layout.
        // A message shorter than 112 characters makes substring throw
        // StringIndexOutOfBoundsException, and a shifted layout yields wrong slices.
        String merchantName=message.substring(33,61);
        String referenceNo =message.substring(66,76);
        String merchantNo=message.substring(106,112);
        // Only an SMS whose merchant slice contains the expected marker starts a booking, with the
        // reference slice sent as request_id; any other SMS is only logged.
        if(merchantName.contains("NORVA")) {
            Toast.makeText(getApplicationContext(), "On Progess  Please Wait a Moment", Toast.LENGTH_SHORT).show();
            submitBooking(referenceNo);
        }
        AppLogger.debug("message", ", message:  +++ \nmerchant No=" + merchantNo + "\n merchant Name=" + merchantName + "\n refrence No=" + referenceNo + "\namount=");
    }
    @SuppressLint("ResourceAsColor")
    private void showResultDialog(String title, String description, Drawable image, int color) {

        // Builds a one-off result dialog; the close button takes the given colour and, after
        // dismissing, hands control to onDialogClosed.
        final Dialog dialog = new Dialog(CheckPaymentActivity.this);
        dialog.setContentView(R.layout.dialog_success);


        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Removes the default dialog background so only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView logoDialog = dialog.findViewById(R.id.headerIcon);
        logoDialog.setImageDrawable(image);

        TextView tvDailogTitle = dialog.findViewById(R.id.tvDailogTitle);
        TextView tvDailogMessage = dialog.findViewById(R.id.tvdailogBody);
        tvDailogTitle.setText(title);
        tvDailogMessage.setText(description);

        tvDailogTitle.setText(title);




        //Button
        Button closeButton = dialog.findViewById(R.id.btnClose);
        closeButton.setBackgroundColor(color);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();

                onDialogClosed();
            }
        });

        dialog.show();
    }

    /**
     * Turns a USSD code into a tel: URI and places the call directly, choosing a SIM on Android M
     * and later. '#' must be percent-encoded because in a URI it would start a fragment and be
     * dropped. For example "*1*2#" becomes "*1*2%23" and "#12#" becomes "%2312%23"; a code of any
     * other shape is used unchanged.
     */
    private void dialUssdCode(String code, String preference) {



        if (code.startsWith("*") && code.endsWith("#")) {
            String modifiedCode = code.substring(0, code.length() - 1);
            code = modifiedCode + Uri.encode("#");
        } else if (code.startsWith("#") && code.endsWith("#")) {
            String modifiedCode = code.substring(1, code.length() - 1);
            code = Uri.encode("#") + modifiedCode + Uri.encode("#");
        }

        Log.e("TAG", "dialCode: dinal Ussd Code = " +code);

        // ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission; the
        // explicit telecom component and extras aim the intent at the system call handler.
        Intent intent = new Intent(Intent.ACTION_CALL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setData(Uri.parse("tel:" + code));
        intent.putExtra("com.android.phone.force.slot", true);

        intent.setClassName("com.android.server.telecom",
                "com.android.server.telecom.components.UserCallActivity");

        intent.putExtra("Cdma_Supp", true);


        // Below Android M no account handle is attached, so the call goes out on the default
        // account.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1003 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1003);
                return;
            }


            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();

            // Both callers pass the same preference string, which selects the first call-capable
            // account; the other branch would select the second. If the list is too short for the
            // chosen index, no handle is attached.
            if(preference == "Telesom") {
                if ((phoneAccountHandleList != null) &&((phoneAccountHandleList.size() > 0)) ) {
                    intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandleList.get(0));

                }
            } else {
                if ((phoneAccountHandleList != null) &&((phoneAccountHandleList.size() > 1)) ) {
                    intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandleList.get(1));

                }
            }


        }

        startActivity(intent);




    }


    /**
     * Toolbar back navigation and the admin, GPS and network callbacks are left empty, so this
     * screen ignores those events.
     */
    @Override
    public void onBackNavigation() {

    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onGpsStateChanged(boolean isClicked) {

    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    @Override
    public void onApproved() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_payment);
        initToolbar();
        // Set the status bar color to yellow using getWindow()
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_yellow));

        // Start listening for SMS messages
        startSmsRetriever();

        setToolbarTitle(getResources().getString(R.string.confirming));

        btnRetry = findViewById(R.id.btnRetry);
        // The activity itself is the click listener; onClick maps btnRetry to back navigation.
        btnRetry.setOnClickListener(this);


        // Each trip value arrives as a string extra from the previous screen; a missing extra
        // leaves its field null.
        totalAmount = getIntent().getStringExtra("totalAmount");
        departure  = getIntent().getStringExtra("departure");
        arrival  = getIntent().getStringExtra("arrival");
        departureTime  = getIntent().getStringExtra("departureTime");
        arrivalTime  = getIntent().getStringExtra("arrivalTime");
        seatNo  = getIntent().getStringExtra("seatNo");
        busName  = getIntent().getStringExtra("busName");
        departureDate  = getIntent().getStringExtra("departureDate");
        currencyType  = getIntent().getStringExtra("currencyType");
        routeId  = getIntent().getStringExtra("routeId");
        passengerName  = getIntent().getStringExtra("passengerName");
        passengerPhoneNumber  = getIntent().getStringExtra("passengerPhoneNumber");
        tvFromTo=findViewById(R.id.tvfromTo);
        tvStartTime=findViewById(R.id.tvStartTime);
        tvEndTime=findViewById(R.id.tvEndTime);
        tvSeatNo = findViewById(R.id.tvSeatNo);
        tvTicketNo = findViewById(R.id.tvTicketNo);
        tvRouteId = findViewById(R.id.tvRouteId);
        tvTotalFare = findViewById(R.id.tvTotalFare);
        tvPassengerInfo = findViewById(R.id.tvPassengerInfo);
        tvDepartureDate = findViewById(R.id.tvDepartureDate);

        tvPassengerInfo.setTypeface(tvPassengerInfo.getTypeface(), Typeface.BOLD);
        tvTotalFare.setTypeface(tvTotalFare.getTypeface(), Typeface.BOLD);
        tvRouteId.setTypeface(tvRouteId.getTypeface(), Typeface.BOLD);
        tvDepartureDate.setTypeface(tvDepartureDate.getTypeface(), Typeface.BOLD);
        tvSeatNo.setTypeface(tvSeatNo.getTypeface(), Typeface.BOLD);
        tvTicketNo.setTypeface(tvTicketNo.getTypeface(), Typeface.BOLD);
        tvStartTime.setTypeface(tvStartTime.getTypeface(), Typeface.BOLD);
        tvEndTime.setTypeface(tvEndTime.getTypeface(), Typeface.BOLD);


        // The name shown comes from the logged-in session, not from the passengerName extra that
        // submitBooking sends.
        tvPassengerInfo.setText(userSession.getFirstName() + " " + userSession.getLastName());
        tvFromTo.setText("From :"+departure+ " To "+arrival);
        tvStartTime.setText(departureTime);
        tvEndTime.setText(arrivalTime);
        tvSeatNo.setText(seatNo);
        tvRouteId.setText(busName);
        // Shows only the first ten characters of the date string; a null value or one shorter than
        // ten characters makes this line throw.
        tvDepartureDate.setText(departureDate.substring(0, 10));
        tvTotalFare.setText(currencyType + " " + totalAmount);

        // The fare is placed inside the USSD code: a totalAmount of "15" makes the code end in
        // "*15#", which dialUssdCode then percent-encodes.
        ussdCode = "*223*123456*" + totalAmount + "#";
        dialUssdCode(ussdCode, "Telesom");

        //Timer for close button visibility

        Handler handler = new Handler(Looper.getMainLooper());
        // After 50,000 ms (50 seconds) the retry button appears, whether or not an SMS has
        // arrived.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Close button enable
                btnRetry.setVisibility(View.VISIBLE); // Close button enable
            }
        }, 50000);

    }

    // Register SMS receiver
    private void registerSmsReceiver() {
        // A new receiver is built and registered on every onStart. Its success callback gets the
        // consent intent from the SMS broadcast and launches it through smsLauncher, whose result
        // reaches handleSmsMessage.
        smsReceiver = new SmsBroadcastReceiver();
        smsReceiver.smsListener =new SmsBroadcastReceiver.SmsListener() {
            @Override
            public void onFailure() {

            }
            @Override
            public void onSuccess(Intent intent) {
                smsLauncher.launch(intent);
            }
        };
        // Only SMS_RETRIEVED_ACTION broadcasts reach the receiver.
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsReceiver,intentFilter);
    }

    /**
     * Starts both the user-consent flow, with a fixed sender argument, and the retriever. The
     * success and failure listeners do nothing, so a failed start leaves the screen waiting
     * without any notice.
     */
    private void startSmsRetriever() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        client.startSmsUserConsent(String.valueOf(222));
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Retriever started successfully
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here puts the receiver in place whenever the screen becomes visible, before
        // the SMS broadcast can arrive.
        registerSmsReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // dialUssdCode asks for the phone-state permission on first run and returns; it dials once granted.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Redials only for request code 1003 and only when the first permission was granted; a
        // denial leaves the code undialed.
        if (requestCode == 1003 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialUssdCode(ussdCode, "Telesom");
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId())
        {

            case R.id.btnRetry:

                // Retry leaves this screen through the normal back behaviour rather than dialing
                // again.
                onBackPressed();
                return;

        }
    }

    /**
     * Sends the booking with the SMS reference as request_id, and a progress dialog is shown while
     * the request runs. The JSON mixes trip fields from onCreate with fixed values such as the
     * currency and payment type, so the currencyType extra is displayed on screen but not sent.
     */
    private void submitBooking(String requestId){


        // Wating
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_registering), false, null);


        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH::ss");
        String reportDate = df.format(Calendar.getInstance().getTime());
        System.out.println("Today is== + \n ==____ : "+ reportDate);


        String createdOn;

        // created_on uses the current device time in the default locale, year first with a 24-hour
        // clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        createdOn = simpleDateFormat.format(date);

        JSONObject jsonObject = new JSONObject();
        try {

            // phone carries the raw number with a fixed prefix added, while PassengerPhoneNumber
            // sends it without the prefix.
            jsonObject.put("phone", "252"+ passengerPhoneNumber);
            jsonObject.put("PassengerPhoneNumber", passengerPhoneNumber);
            jsonObject.put("Departure", departure);
            jsonObject.put("departureTime", departureTime);
            jsonObject.put("Arrival", arrival);
            jsonObject.put("arrivalTime", arrivalTime);
            jsonObject.put("DepartureDate", departureDate);
            jsonObject.put("Bus_name", busName);
            jsonObject.put("Seats", seatNo);

            jsonObject.put("UpdateSeats", "NULL");



            jsonObject.put("Address", AppPrefs.getAddress());
            jsonObject.put("Description", "Norva APP USSD");
            jsonObject.put("TaxiFare", "0");
            jsonObject.put("PaymentType", "API");
            jsonObject.put("CurrencyType", "SHL");
            jsonObject.put("messageType", "null");
            jsonObject.put("TripStatus", Integer.valueOf("0"));
            jsonObject.put("created_by", "admin");

            jsonObject.put("created_on", createdOn);
            jsonObject.put("PassengerName", passengerName);
            jsonObject.put("Amount", totalAmount);
            jsonObject.put("TotalAmount", totalAmount);
            jsonObject.put("RefundAmount", Double.valueOf("0"));
            jsonObject.put("Discount", Double.valueOf("0"));

            jsonObject.put("route_id", routeId);
            jsonObject.put("request_id", requestId);





            // Make Api Call
            Call<BookingResponse> bookingRequest = ApiClient.getClient().create(ApiService.class).createBooking(ApiClient.toRequestBody(jsonObject));

            bookingRequest.enqueue(new Callback<BookingResponse>() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onResponse(Call<BookingResponse> apiCall, Response<BookingResponse> response) {

                    // Verify web service response
                    if (parseContent.isValidResponse(response)) {

                        AppUtils.hideProgress();

                        if (response.body().isSuccess()) {

                            // On success the next screen shows the booking as the server returned
                            // it, not the local extras.
                            String bookingId = (response.body().getBooking().getId());
                            String departure_value = response.body().getBooking().getDeparture();
                            String arrival_value = response.body().getBooking().getArrival();
                            String departureTime_value = response.body().getBooking().getDepartureTime();
                            String arrivalTime_value = response.body().getBooking().getArrivalTime();
                            String departureDate_value = response.body().getBooking().getDepartureDate();
                            String seatNo_value = response.body().getBooking().getSeats();
                            String busName_value = response.body().getBooking().getBus_name();
                            String totalAmount_value = response.body().getBooking().getTotalAmount();
                            String currencyType_value = response.body().getBooking().getCurrencyType();


                            Intent in = new Intent(CheckPaymentActivity.this, SuccessBookingActivity.class);
                            in.putExtra("bookingId", bookingId);
                            in.putExtra("departure", departure_value);
                            in.putExtra("arrival", arrival_value);
                            in.putExtra("departureTime", departureTime_value);
                            in.putExtra("arrivalTime", arrivalTime_value);
                            in.putExtra("departureDate", departureDate_value);
                            in.putExtra("seatNo", seatNo_value);
                            in.putExtra("busName", busName_value);
                            in.putExtra("totalAmount", totalAmount_value);
                            in.putExtra("currencyType", currencyType_value);
                            in.putExtra("bookingId", bookingId);
                            startActivity(in);

                        } else {
                            // A rejected booking opens the failure dialog in the cancel colour;
                            // its close button then calls onDialogClosed.
                            showResultDialog(getResources().getString(R.string.text_not_booking_title),getResources().getString(R.string.text_try_again), getResources().getDrawable(R.drawable.cancel_icon), getResources().getColor(R.color.color_cancel));
                        }
                    }
                }

                @Override
                public void onFailure(Call<BookingResponse> apiCall, Throwable t) {
                    // Network or conversion failures are logged and a network error is shown to
                    // the user.
                    AppLogger.handleThrowable(CheckPaymentActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(CheckPaymentActivity.this);
                }
            });
        }
        catch (JSONException e)
        {
            // If building the JSON fails, the request is never sent and only a log entry is made.
            AppLogger.handleException("CheckPaymentActivity", e);
        }
    }
}
