/*
 * Shows the seat grid for one trip, collects the passenger's name and contact number, and sends a
 * booking request before opening a confirmation or payment-check screen. onCreate reads the trip
 * from intent extras, builds a fixed 40-cell grid through setupSeatGrid and only then starts
 * loadSeats, whose callback appends a preset seat-id layout to the list shared with the adapter.
 * The book button opens a bottom dialog that rebinds the name and contact fields to its own
 * inputs. The dialog's confirm button checks the number and calls either submitBookingWithPayment
 * or submitBooking, which post nearly the same JSON body and differ in UpdateSeats, endpoint and
 * next screen. The book button is made visible from onResume, checkLocationAndPermissions and the
 * permission-result callback, depending on the permissions held.
 */
package com.belvitro.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.MyFontTextViewMedium;
import com.belvitro.user.models.CenterItem;
import com.belvitro.user.models.EdgeItem;
import com.belvitro.user.models.EmptyItem;
import com.belvitro.user.models.datamodels.Seats;
import com.belvitro.user.models.responsemodels.BookingResponse;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import app.adapters.SeatAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppPrefs;
import utils.AppUtils;
import utils.DatabaseHelper;
import items.ListItem;

/**
 * Activity responsible for managing seat display and selection for a specific bus trip.
 */
public class SeatsActivity extends BaseActivity {
    // UI Components
    private RecyclerView seatRecycler;
    private LinearLayout offerLayout;
    /**
     * Created in setupSeatGrid; the loadSeats callback calls notifyDataSetChanged on it, so it
     * must exist before the seat request returns.
     */
    private SeatAdapter seatAdapter;
    private Button bookButton;
    private RadioGroup paymentRadioGroup;
    /**
     * Both price and total start with the value chosen in onCreate. totalText's text is sent as
     * Amount and TotalAmount, and seatNoText's text as Seats, so the contents of these views are
     * the booking values.
     */
    private TextView ticketPriceText, totalText, seatNoText;
    private TextView seatArrayText;
    private MyFontTextView fromToText, dayNameText, arrivalText, routeDateText, routeIdText;
    /**
     * Reassigned to the payment dialog's inputs each time showPaymentDialog runs. The submit
     * methods read them, so they are only set once that dialog has been shown.
     */
    private MyFontEdittextView fullNameInput, contactInput;

    // Data
    private List<Seats> seats;
    /**
     * Raw list shared with SeatAdapter by reference. Each loadSeats callback appends to it rather
     * than replacing its contents.
     */
    private ArrayList seatIds;
    /**
     * Filled from intent extras in onCreate; any extra that is absent stays null.
     */
    private String price, busName, departure, arrival, departureTime, arrivalTime, routeDate;
    /**
     * busSeats is compared as a string in loadSeats to pick a layout.
     */
    private String routeId, transitPrice, busSeats;
    /**
     * seatCounter numbers seats across setupSeatGrid calls and is never reset, so a second call
     * would continue from 25.
     */
    private int seatCounter = 0, selectedSeatCount = 0;

    // Permissions
    int permissionRequestCode = 1;
    /**
     * Only CALL_PHONE is requested, and permissionRequestCode is passed with every request.
     */
    String[] callPermissions = {Manifest.permission.CALL_PHONE};

    /**
     * Loads available seat data from the API.
     */
    private void loadSeats(String routeId) {
        // The progress dialog is hidden in both callbacks: after a valid response, after a
        // rejected one and on failure.
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        // The route's seat request returns a list of integers. That list is only shown as text and
        // is not used to build the layout.
        Call<List<Integer>> call = ApiClient.getClient().create(ApiService.class).getRouteSeats(routeId);
        call.enqueue(new Callback<List<Integer>>() {
            @Override
            public void onResponse(Call<List<Integer>> call, Response<List<Integer>> response) {
                if (parseContent.isValidResponse(response)) {
                    List<Integer> numbers = response.body();
                    Integer[] newSeats;
                    // The layout is a preset array chosen by busSeats, not derived from the
                    // response. "10" gives 19 entries and "16" gives 31; any other value gets the
                    // same 26-entry array as "14".
                    if (busSeats.equals("10")) {
                        newSeats = new Integer[]{1, 98, 0, 99, 0, 2, 3, 0, 4, 0, 5, 6, 0, 7, 0, 8, 9, 0, 10};
                    } else if (busSeats.equals("14")) {
                        newSeats = new Integer[]{1, 98, 0, 99, 0, 2, 3, 0, 4, 0, 5, 6, 0, 7, 0, 8, 9, 0, 10, 0, 11, 12, 0, 13, 0, 14};
                    } else if (busSeats.equals("16")) {
                        newSeats = new Integer[]{1, 98, 0, 99, 0, 2, 3, 0, 98, 0, 4, 5, 0, 6, 0, 7, 8, 0, 9, 0, 10, 11, 0, 12, 0, 13, 14, 0, 15, 0, 16};
                    } else {
                        newSeats = new Integer[]{1, 98, 0, 99, 0, 2, 3, 0, 4, 0, 5, 6, 0, 7, 0, 8, 9, 0, 10, 0, 11, 12, 0, 13, 0, 14};
                    }
                    // Appends to the list the adapter holds, so notifyDataSetChanged below redraws
                    // with it. The server's numbers are not merged in.
                    seatIds.addAll(Arrays.asList(newSeats));
                    // seatArrayText is looked up in onCreate after loadSeats has started. It is
                    // set by the time this runs because the callback is delivered on the main
                    // thread after onCreate returns.
                    seatArrayText.setText(numbers.toString());
                    seatAdapter.notifyDataSetChanged();
                } else {
                    // A response that fails validation shows an error toast keyed by its HTTP
                    // status code.
                    AppUtils.showErrorToast(response.code(), SeatsActivity.this);
                }
                AppUtils.hideProgress();
            }

            @Override
            public void onFailure(Call<List<Integer>> call, Throwable t) {
                // Covers network and conversion failures: the error is logged, a network error is
                // shown and progress is hidden.
                AppLogger.handleThrowable(SeatsActivity.class.getSimpleName(), t);
                AppUtils.showNetworkError(SeatsActivity.this);
                AppUtils.hideProgress();
            }
        });
    }

    /**
     * Checks if all required permissions are granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context, a null permission array or an empty array counts as granted. Otherwise
        // the first permission that is not granted returns false.
        if (context != null && permissions != null) {
            for (String permission : permissions) {

                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the seat grid items and attaches the adapter.
     */
    private void setupSeatGrid() {
        // Builds 40 cells for a 5-column grid. In each row of five, columns 0, 1 and 3 are
        // numbered seats and columns 2 and 4 are empty cells, giving 8 rows and 24 seats numbered
        // 1 to 24 on the first call.
        List<ListItem> seatItems = new ArrayList<ListItem>();
        for (int i = 0; i < 40; i++) {
            // Example: i = 8 gives 8 % 5 = 3, the second-row seat after the aisle. It is numbered
            // 6, because seats 4 and 5 were added at i = 5 and i = 6.
            switch (i % 5) {
                case 0:
                    // Edge seat at the start of a row
                    seatItems.add(new EdgeItem(String.valueOf(++seatCounter)));
                    break;
                case 1:
                    // Seat next to the edge seat
                    seatItems.add(new CenterItem(String.valueOf(++seatCounter)));
                    break;
                case 2:
                    // Aisle gap
                    seatItems.add(new EmptyItem((ArrayList<Seats>) seats));
                    break;
                case 3:
                    // Edge seat after the aisle
                    seatItems.add(new EdgeItem(String.valueOf(++seatCounter)));
                    break;
                case 4:
                    // Empty cell at the end of a row
                    seatItems.add(new EmptyItem((ArrayList<Seats>) seats));
                    break;
            }
            // These steps sit inside the loop, so seatIds, the layout manager and the adapter are
            // recreated on every pass. The list shared with loadSeats is the one from the final
            // pass. The final adapter holds all 40 items, since every pass passes the same
            // seatItems list.
            seatIds = new ArrayList();
            seatRecycler = findViewById(R.id.rcvSeat);
            // Five spans match the five-cell row pattern built above.
            seatRecycler.setLayoutManager(new GridLayoutManager(this, 5));
            seatAdapter = new SeatAdapter(this, seatItems, this, seatIds);
            seatRecycler.setAdapter(seatAdapter);

        }
    }

    /**
     * Submits booking data and navigates to payment activity
     */
    private void submitBookingWithPayment() {
        // Progress stays up until a valid response arrives. On success this path leads to
        // CheckPaymentActivity rather than to a finished booking.
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_registering), false, null);
        // Takes the first 12 characters of a random UUID string: 8 hex digits, a hyphen and 3
        // more. It is passed only to the next screen and is not sent in the request.
        String requestId = UUID.randomUUID().toString().substring(0, 12);
        // Get today's date
        String formattedDate = new SimpleDateFormat("MM/dd/yyyy HH::ss").format(Calendar.getInstance().getTime());
        System.out.println("Today is== + \n ==____ : " + formattedDate);
        String currentTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // Fourteen digits from year down to seconds, with no separators. It is sent as
        // UpdateSeats, the one body field that differs from submitBooking.
        String currentCompleteTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

        JSONObject jsonObject = new JSONObject();
        try {
            // phone carries the entered number prefixed with "252", while PassengerPhoneNumber
            // carries it unprefixed.
            jsonObject.put("phone", "252" + contactInput.getText().toString());
            jsonObject.put("PassengerPhoneNumber", contactInput.getText().toString());
            jsonObject.put("Amount", totalText.getText().toString());
            jsonObject.put("Departure", departure);
            jsonObject.put("departureTime", departureTime);
            jsonObject.put("Arrival", arrival);
            jsonObject.put("arrivalTime", arrivalTime);
            jsonObject.put("DepartureDate", routeDate);
            jsonObject.put("Bus_name", busName);
            // Seats receives the CharSequence from seatNoText, whereas the intent extra later
            // converts it to String.
            jsonObject.put("Seats", seatNoText.getText());
            jsonObject.put("UpdateSeats", currentCompleteTime);
            jsonObject.put("Address", AppPrefs.getAddress());
            jsonObject.put("Description", "Belvitro APP");
            jsonObject.put("TaxiFare", "0");
            jsonObject.put("PaymentType", "API");
            jsonObject.put("CurrencyType", "SHL");
            jsonObject.put("messageType", "null");
            jsonObject.put("TripStatus", Integer.valueOf("0"));
            jsonObject.put("created_by", "admin");
            jsonObject.put("created_on", currentTime);
            jsonObject.put("PassengerName", fullNameInput.getText().toString());
            // JSONObject.put replaces the earlier Amount entry, here with the same text.
            jsonObject.put("Amount", totalText.getText().toString());
            jsonObject.put("TotalAmount", totalText.getText().toString());
            jsonObject.put("RefundAmount", Double.valueOf("0"));
            jsonObject.put("Discount", Double.valueOf("0"));
            jsonObject.put("route_id", routeId);
            // ApiClient converts the JSON into a request body, and the request is posted
            // asynchronously, so the callback runs after this method has returned.
            Call<BookingResponse> call = ApiClient.getClient().create(ApiService.class).bookSeatWithPayment(ApiClient.toRequestBody(jsonObject));
            call.enqueue(new Callback<BookingResponse>() {
                @Override
                @SuppressLint("ResourceAsColor")
                public void onResponse(Call<BookingResponse> call,
                              Response<BookingResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        AppUtils.hideProgress();
                        // isSuccess is the server's flag. When it is false, the failure dialog is
                        // shown, and its close button goes to the main drawer screen.
                        if (response.body().isSuccess()) {
                            // These extras come from this screen's fields and inputs, so they
                            // carry what was entered rather than data returned by the server.
                            Intent checkIntent = new Intent(SeatsActivity.this, CheckPaymentActivity.class);
                            checkIntent.putExtra("departure", departure);
                            checkIntent.putExtra("requestId", requestId);
                            checkIntent.putExtra("arrival", arrival);
                            checkIntent.putExtra("departureTime", departureTime);
                            checkIntent.putExtra("arrivalTime", arrivalTime);
                            checkIntent.putExtra("departureDate", routeDate);
                            checkIntent.putExtra("seatNo", seatNoText.getText().toString());
                            checkIntent.putExtra("busName", busName);
                            checkIntent.putExtra("totalAmount", totalText.getText().toString());
                            checkIntent.putExtra("currencyType", "SHL");
                            checkIntent.putExtra("routeId", routeId);
                            checkIntent.putExtra("passengerPhoneNumber", contactInput.getText().toString());
                            checkIntent.putExtra("passengerName", fullNameInput.getText().toString());
                            startActivity(checkIntent);
                        } else {
                            showResultDialog(getResources().getString(R.string.text_not_booking_title), getResources().getString(R.string.text_try_again), getResources().getDrawable(R.drawable.cancel_icon), getResources().getColor(R.color.color_cancel));
                        }
                    }
                }

                @Override
                public void onFailure(Call<BookingResponse> call, Throwable t) {
                    AppLogger.handleThrowable(SeatsActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(SeatsActivity.this);
                }
            });
        } catch (JSONException exc) {
            // Only building the JSON can throw here, and in that case no request is sent.
            AppLogger.handleException("SeatsActivity", exc);
        }
    }

    /**
     * Submits booking data and navigates to the booking success screen.
     */
    private void submitBooking() {
        // Builds the same body as submitBookingWithPayment, except that UpdateSeats is the literal
        // "NULL" and the endpoint is bookSeat.
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_registering), false, null);
        // Get today's date
        String formattedDate = new SimpleDateFormat("MM/dd/yyyy HH::ss").format(Calendar.getInstance().getTime());
        System.out.println("Today is== + \n ==____ : " + formattedDate);
        String currentTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", "252" + contactInput.getText().toString());
            jsonObject.put("PassengerPhoneNumber", contactInput.getText().toString());
            jsonObject.put("Amount", totalText.getText().toString());
            jsonObject.put("Departure", departure);
            jsonObject.put("departureTime", departureTime);
            jsonObject.put("Arrival", arrival);
            jsonObject.put("arrivalTime", arrivalTime);
            jsonObject.put("DepartureDate", routeDate);
            jsonObject.put("Bus_name", busName);
            jsonObject.put("Seats", seatNoText.getText());
            jsonObject.put("UpdateSeats", "NULL");
            jsonObject.put("Address", AppPrefs.getAddress());
            jsonObject.put("Description", "Belvitro APP");
            jsonObject.put("TaxiFare", "0");
            jsonObject.put("PaymentType", "API");
            jsonObject.put("CurrencyType", "SHL");
            jsonObject.put("messageType", "null");
            jsonObject.put("TripStatus", Integer.valueOf("0"));
            jsonObject.put("created_by", "admin");
            jsonObject.put("created_on", currentTime);
            jsonObject.put("PassengerName", fullNameInput.getText().toString());
            jsonObject.put("Amount", totalText.getText().toString());
            jsonObject.put("TotalAmount", totalText.getText().toString());
            jsonObject.put("RefundAmount", Double.valueOf("0"));
            jsonObject.put("Discount", Double.valueOf("0"));
            jsonObject.put("route_id", routeId);
            Call<BookingResponse> call = ApiClient.getClient().create(ApiService.class).bookSeat(ApiClient.toRequestBody(jsonObject));
            call.enqueue(new Callback<BookingResponse>() {
                @Override
                @SuppressLint("ResourceAsColor")
                public void onResponse(Call<BookingResponse> call,
                              Response<BookingResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        AppUtils.hideProgress();
                        if (response.body().isSuccess()) {
                            // On success the next screen is filled from the booking object
                            // returned by the server, not from local fields.
                            String bookingId = response.body().getBooking().getId();
                            Intent intent = new Intent(SeatsActivity.this, SuccessBookingActivity.class);
                            intent.putExtra("bookingId", bookingId);
                            intent.putExtra("departure", response.body().getBooking().getDeparture());
                            intent.putExtra("arrival", response.body().getBooking().getArrival());
                            intent.putExtra("departureTime", response.body().getBooking().getDepartureTime());
                            intent.putExtra("arrivalTime", response.body().getBooking().getArrivalTime());
                            intent.putExtra("departureDate", response.body().getBooking().getDepartureDate());
                            intent.putExtra("seatNo", response.body().getBooking().getSeats());
                            intent.putExtra("busName", response.body().getBooking().getBus_name());
                            intent.putExtra("totalAmount", response.body().getBooking().getTotalAmount());
                            intent.putExtra("currencyType", response.body().getBooking().getCurrencyType());
                            // bookingId is put a second time under the same key with the same
                            // value.
                            intent.putExtra("bookingId", bookingId);
                            startActivity(intent);
                        } else {
                            showResultDialog(getResources().getString(R.string.text_not_booking_title), getResources().getString(R.string.text_try_again), getResources().getDrawable(R.drawable.cancel_icon), getResources().getColor(R.color.color_cancel));
                        }
                    }
                }

                @Override
                public void onFailure(Call<BookingResponse> call, Throwable t) {
                    AppLogger.handleThrowable(SeatsActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(SeatsActivity.this);
                }
            });
        } catch (JSONException exc) {
            AppLogger.handleException("SeatsActivity", exc);
        }
    }

    /**
     * Displays a dialog based on booking result.
     */
    @SuppressLint("ResourceAsColor")
    private void showResultDialog(String status, String message, Drawable icon, int color) {
        final Dialog dialog = new Dialog(SeatsActivity.this);
        dialog.setContentView(R.layout.dialog_success);
        // MATCH_PARENT width is written to the activity's window attributes. The dialog's own
        // window only gets a transparent background, so the layout's shape shows through.
        Window window = SeatsActivity.this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView imgHeader = dialog.findViewById(R.id.headerIcon);
        // Both callers pass the not-booked title, the try-again message, the cancel icon and the
        // cancel color.
        imgHeader.setImageDrawable(icon);
        TextView title = dialog.findViewById(R.id.tvDailogTitle);
        TextView tvSubTitleText = dialog.findViewById(R.id.tvdailogBody);
        title.setText(status);
        tvSubTitleText.setText(message);
        title.setText(status);
        Button btnCheck = dialog.findViewById(R.id.btnClose);
        btnCheck.setBackgroundColor(color);
        btnCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the dialog also calls goToMainDrawerActivity.
                dialog.dismiss();
                goToMainDrawerActivity();
            }
        });
        dialog.show();
    }

    /**
     * Displays the trip and payment details dialog.
     */
    @SuppressLint("ResourceAsColor")
    private void showPaymentDialog(String status, Drawable icon, Drawable icon1, int color) {
        final Dialog dialog = new Dialog(SeatsActivity.this);
        dialog.setContentView(R.layout.dialog_info_payment);
        Window window = SeatsActivity.this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        MyFontTextViewMedium subTitleText = dialog.findViewById(R.id.tvdailogBody);
        MyFontTextView fromcity = dialog.findViewById(R.id.from_city);
        fromcity.setText(departure);
        MyFontTextView tocity = dialog.findViewById(R.id.to_city);
        tocity.setText(arrival);
        MyFontTextView bname = dialog.findViewById(R.id.busName);
        bname.setText(busName);
        MyFontTextView seatNu = dialog.findViewById(R.id.tvSeatNo);
        seatNu.setText(seatNoText.getText().toString());
        MyFontTextView dTime = dialog.findViewById(R.id.tvDepartureTime);
        dTime.setText(departureTime);
        MyFontTextView dDate = dialog.findViewById(R.id.tvDepartureDate);
        // Keeps the first 10 characters of routeDate; a shorter string throws
        // StringIndexOutOfBoundsException.
        dDate.setText(routeDate.substring(0, 10));
        // Rebinds the activity fields to this dialog's inputs, prefilled from the session, so
        // later reads by the submit methods see what was typed here.
        fullNameInput = dialog.findViewById(R.id.etFullName);
        fullNameInput.setText(userSession.getFirstName() + " " + userSession.getLastName());
        contactInput = dialog.findViewById(R.id.etContactNumber);
        contactInput.setText(userSession.getContactNumber());
        paymentRadioGroup = dialog.findViewById(R.id.paymentRadioGroup);
        // With payment enabled and a session number already starting with "63", the subtitle shows
        // the payment-update message from the start.
        if (userSession.isPaymentEnabled()) {
            if (contactInput.getText().toString().startsWith("63")) {
                subTitleText.setText(R.string.msg_available_payments_update);
            }
        }
        paymentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // checkedId is the RadioButton selected
                RadioButton rb = group.findViewById(checkedId);
                // Each choice fills the contact field with a two-character prefix. The zaad choice
                // instead keeps the session number when it already starts with "63", and its
                // subtitle depends on isPaymentEnabled.
                switch (checkedId) {
                    case R.id.edahab:
                        // This replaces whatever was typed, leaving the user to enter the seven
                        // remaining characters after the prefix.
                        contactInput.setText("65");
                        subTitleText.setText(R.string.msg_available_payments);
                        contactInput.requestFocus();
                        break;
                    case R.id.zaad:
                        if (userSession.isPaymentEnabled()) {

                            if (userSession.getContactNumber().startsWith("63")) {
                                contactInput.setText(userSession.getContactNumber());
                                subTitleText.setText(R.string.msg_available_payments_update);
                            } else {
                                contactInput.setText("63");
                                subTitleText.setText("");
                            }

                        } else {
                            if (userSession.getContactNumber().startsWith("63")) {
                                contactInput.setText(userSession.getContactNumber());
                                subTitleText.setText(R.string.msg_available_payments);
                            } else {
                                contactInput.setText("63");
                                subTitleText.setText("");
                            }
                        }

                        break;
                }
            }
        });
        Button btnCheck = dialog.findViewById(R.id.btnClose);

        btnCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order (empty, then length, then routing), and each failure focuses
                // the contact input and stops.
                if (TextUtils.isEmpty((contactInput).getText().toString().trim())) {
                    AppUtils.showToast(getString(R.string.msg_enter_email_or_phone), getApplicationContext());
                    contactInput.requestFocus();
                    return;
                }
                // The contact number must have exactly 9 digits
                if ((contactInput).getText().toString().length() > 9 || (contactInput).getText().toString().length() < 9) {
                    contactInput.requestFocus();
                    AppUtils.showToast(getString(R.string.msg_enter_email_or_phone), getApplicationContext());
                    return;
                }

                // Only a number starting with "63" with payment enabled takes the payment path.
                // Any other valid number books directly; for example, a nine-character entry
                // starting "65" goes to submitBooking.
                if (contactInput.getText().toString().startsWith("63")) {

                    if (userSession.isPaymentEnabled()) {
                        submitBookingWithPayment();
                    } else {
                        submitBooking();
                    }

                } else {
                    submitBooking();
                }
            }
        });

        // Animation and bottom gravity are set before show so they apply when the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

    }

    /**
     * Validates selected seat input fields.
     */
    protected boolean validateSeatSelection() {
        String errorMessage = null;
        // Returns false when seatNoText is blank after trimming, and true otherwise.
        if (TextUtils.isEmpty(seatNoText.getText().toString().trim())) {
            AppUtils.showToast(getString(R.string.msg_please_select_seat), this);
            errorMessage = getString(R.string.msg_please_select_seat);
        }
        if (errorMessage != null) {
            AppUtils.showToast(errorMessage, this);
            return false;
        }
        return true;
    }

    /**
     * Handles back key press.
     */
    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Handles connectivity changes (online/offline).
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
        // true closes the no-internet dialog; false opens it.
        if (connected)
            closeInternetDialog();
        else
            openInternetDialog();
    }

    @Override
    public void onRetry() {
        // Both retry and swipe refresh defer to the base class's retry.
        retry();
    }

    /**
     * Checks connectivity, location services and the call permission before showing the book button.
     */
    @Override
    public void checkLocationAndPermissions(boolean showSettings) {
        // Checks stop at the first unmet condition: no internet, then GPS off, then a missing call
        // permission, which triggers a request. The book button is shown when the call permission
        // is held.
        if (!AppUtils.isInternetConnected(this)) {
            openInternetDialog();
        } else if (!AppUtils.isGpsEnabled(this)) {
            openGpsDialog();
        } else if (!SeatsActivity.hasPermissions(this, callPermissions)) {
            ActivityCompat.requestPermissions(this, callPermissions, permissionRequestCode);
        } else if (SeatsActivity.hasPermissions(this, callPermissions)) {
            bookButton.setVisibility(View.VISIBLE);
        } else {
            closeGpsDialog();
            closeInternetDialog();
        }
    }

    @Override
    public void onSwipeRefresh() {
        retry();
    }

    /**
     * Opens the payment dialog when the book button is clicked with a seat selected.
     */
    @Override
    public void onClick(View v) {
        // Only btnBook is handled. It opens the payment dialog only when a seat text is present.
        switch (v.getId()) {
            case R.id.btnBook:
                if (validateSeatSelection()) {
                    showPaymentDialog(getResources().getString(R.string.text_not_booking_title), getResources().getDrawable(R.drawable.edahab), getResources().getDrawable(R.drawable.zad), getResources().getColor(R.color.color_check));
                }
                break;
        }
    }

    /**
     * Reads the trip details and sets up the seat screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seats);
        offerLayout = findViewById(R.id.llOffer);
        Window w = getWindow();
        // Lets the window draw the status bar background, so the yellow color set next takes
        // effect.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.color_yellow));
        // Read the trip data from the intent
        price = getIntent().getStringExtra("price");
        busName = getIntent().getStringExtra("busName");
        departure = getIntent().getStringExtra("departure");
        arrival = getIntent().getStringExtra("arrival");
        departureTime = getIntent().getStringExtra("departuretime");
        arrivalTime = getIntent().getStringExtra("arrivaltime");
        routeDate = getIntent().getStringExtra("route_date");
        routeId = getIntent().getStringExtra("route_id");
        transitPrice = getIntent().getStringExtra("transitPrice");
        busSeats = getIntent().getStringExtra("busSeats");
        routeIdText = findViewById(R.id.tvRouteId);
        routeIdText.setText(routeId);
        // Opens the writable database and calls onUpgrade directly, with old and new version both
        // 3.
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.onUpgrade(db, 3, 3);
        initToolbar();
        // setupSeatGrid must run before loadSeats, because the seat callback writes to seatIds and
        // notifies seatAdapter, and both are created there.
        setupSeatGrid();
        loadSeats(routeId);
        setToolbarTitle(getResources().getString(R.string.available_seats));
        // These views are found after loadSeats starts; the seat callback reads seatArrayText only
        // later.
        ticketPriceText = findViewById(R.id.txtTicketPrice);
        totalText = findViewById(R.id.tvTotal);
        seatNoText = findViewById(R.id.tvSeatNoMain);
        seatArrayText = findViewById(R.id.tvArray);
        // transitPrice is used when the stored from or to city is "Berbera", and price otherwise.
        // For example, a trip from Berbera shows transitPrice as both the ticket price and the
        // total.
        if (AppPrefs.getFromCity().equals("Berbera")) {
            AppLogger.debug("transitPrice", transitPrice);
            ticketPriceText.setText(transitPrice);
            totalText.setText(transitPrice);
        } else if (AppPrefs.getToCity().equals("Berbera")) {
            ticketPriceText.setText(transitPrice);
            totalText.setText(transitPrice);
        } else {
            ticketPriceText.setText(price);
            totalText.setText(price);
        }
        // Visibility of this button is set by the permission checks; its clicks go to onClick.
        bookButton = findViewById(R.id.btnBook);
        bookButton.setOnClickListener(this);
        // Header views are filled with departure, departure time, arrival and arrival time, in
        // that order.
        fromToText = findViewById(R.id.tvfromTo);
        fromToText.setText(departure);
        dayNameText = findViewById(R.id.tvDayName);
        dayNameText.setText(departureTime);
        arrivalText = findViewById(R.id.airport_shortcode2);
        arrivalText.setText(arrival);
        routeDateText = findViewById(R.id.route_date);
        routeDateText.setText(arrivalTime);
    }


    /**
     * Asks for the call permission again when location and call permissions were all denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call permission is requested again only when coarse location, fine location and call
        // are all denied. If either location permission is held, the book button is shown even
        // without the call permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, callPermissions, permissionRequestCode);
        } else {
            bookButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and only ever shows the button, never hides it.
        if (SeatsActivity.hasPermissions(this, callPermissions)) {
            bookButton.setVisibility(View.VISIBLE);
        }
    }

}
