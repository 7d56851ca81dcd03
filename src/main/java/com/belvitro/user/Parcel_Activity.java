/*
 * Collects a parcel order from the signed-in user and posts it to the server, then sends a
 * follow-up alert once the order is accepted. onCreate binds the views, fills the sender card from
 * the session and AppPrefs, and fills the city row from resources. When a city is selected, it
 * also calls loadParcels, which fills the area row and reveals the receiver, phone and note
 * sections. The send button opens a confirm dialog; a positive answer runs validateInput and then
 * sendParcel. On a successful response, sendParcel shows a success dialog and calls notifyAdmin.
 */
package com.belvitro.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AreaAdapter;
import app.adapters.CityAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.belvitro.user.components.ConfirmDialog;
import com.belvitro.user.components.CustomCircularProgressView;
import com.belvitro.user.components.MyAppTitleFontTextView;
import com.belvitro.user.components.MyFontButton;
import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.datamodels.Parcel;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppUtils;
import utils.ImageLoader;
import utils.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click events from the city text view, the profile image and the city RecyclerView all reach
 * onClick below, because this activity is passed as their listener.
 */
public class Parcel_Activity extends BaseActivity {

    /**
     * Three separately loaded animations, so each revealed section can run its own slide-in at the
     * same moment.
     */
    private Animation slideInAnimation, slideInAnimationTwo, slideInAnimationThree;
    /**
     * All three are set to GONE in onCreate and become visible only in the success branch of
     * loadParcels.
     */
    private LinearLayout receiveProfileLayout,noteLayout,phoneLayout;
    /**
     * The sender fields are looked up in onCreate, but sendParcel reads sender data from the
     * session and AppPrefs instead; it reads only the receiver name, receiver phone and note
     * fields.
     */
    private MyFontEdittextView senderNameField,senderAddressField,senderPhoneField,receiverNameField,receiverPhoneField,noteField;
    private Spinner receiverCitySpinner;
    private MyFontTextView senderPhoneView, senderAddressView,toCityReceiverView,receiveAreaView;
    private MyFontButton sendButton;

    private CustomCircularProgressView progressView;

    private MyAppTitleFontTextView senderNameView;

    private ImageView profileImage;

    private ConfirmDialog confirmDialog;

    /**
     * Shared by both init methods, each of which reassigns it; onCreate runs initCityList before
     * initAreaList, so afterwards it refers to the area list.
     */
    private RecyclerView recyclerView;
    /**
     * Raw list of the strings from R.array.toCities; the adapter built on it sees the added items
     * because it receives the same list instance.
     */
    private ArrayList cityList;
    private CityAdapter cityAdapter;
    /**
     * Raw list that loadParcels refills with the Parcel objects returned by the server.
     */
    private ArrayList areaList;
    private AreaAdapter areaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_);
        setStatusBarColor(R.color.color_yellow);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.send_parcel));
        setToolbarRightButton(getResources().getString(R.string.track_parcel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Parcel_Activity.this,GetParcelActivity.class));
            }
        });

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.atg);
        slideInAnimationTwo = AnimationUtils.loadAnimation(this, R.anim.atgtwo);
        slideInAnimationThree = AnimationUtils.loadAnimation(this, R.anim.atgthree);
        noteLayout = findViewById(R.id.llprofilenote);
        phoneLayout = findViewById(R.id.llprofilePhone);
        receiveProfileLayout = findViewById(R.id.llreceiveProfile);
        // The receiver sections start hidden so the slide-in animations in loadParcels have
        // something to reveal.
        receiveProfileLayout.setVisibility(View.GONE);
        noteLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);

        receiveAreaView = findViewById(R.id.tvreceivearea);

        senderNameField = findViewById(R.id.etProfileFirstName);
        senderAddressField = findViewById(R.id.etProfileAddress);
        senderPhoneField = findViewById(R.id.etProfileContactNumber);

        progressView = findViewById(R.id.ivProgressBarProfile);

        sendButton = findViewById(R.id.btnSendParcel);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        receiverCitySpinner = findViewById(R.id.receiverCity);

        receiverNameField = findViewById(R.id.etReceiverFirstName);
        receiverPhoneField = findViewById(R.id.etReceiverPhoneNo);
        noteField = findViewById(R.id.note);


        toCityReceiverView = findViewById(R.id.tvtoCityReceiver);
        // Shows whatever AppPrefs holds as the selected city; tapping it is handled in onClick,
        // which opens CityListActivity.
        toCityReceiverView.setText(AppPrefs.getSelectedCity());
        toCityReceiverView.setTypeface(toCityReceiverView.getTypeface(), Typeface.BOLD);
        toCityReceiverView.setOnClickListener(this);

        loadSenderInfo();
        initCityList();
        initAreaList();
        // With an empty selected city no request is made, so the receiver, phone and note sections
        // stay hidden.
        if (!AppPrefs.getSelectedCity().isEmpty()) loadParcels();
    }

    private void initAreaList() {
        areaList = new ArrayList();
        recyclerView = findViewById(R.id.rcvAreasList);
        // Horizontal, non-reversed layout, so areas scroll sideways in a single row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        areaAdapter = new AreaAdapter(this, this, areaList);
        recyclerView.setAdapter(areaAdapter);
    }

    private void initCityList() {
        cityList = new ArrayList();
        recyclerView = findViewById(R.id.rcvCityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        cityAdapter = new CityAdapter(this, this, cityList);
        // Cities come from a fixed resource array, not from the server, and are added before the
        // adapter is attached.
        String[] array = getResources().getStringArray(R.array.toCities);
        cityList.addAll(Arrays.asList(array));
        recyclerView.setAdapter(cityAdapter);
        recyclerView.setOnClickListener(this);
    }

    /**
     * Builds the order body, posts it through addParcel, and reacts asynchronously. It is reached
     * after the confirm dialog passes validateInput, and directly from onClick for R.id.btnSend.
     */
    private void sendParcel(){
        AppUtils.showProgress(Parcel_Activity.this, getResources().getString(R.string.msg_waiting_for_registering), false, null);

        // Uses the default locale and time zone, giving a full timestamp that is sent as
        // created_on.
        String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());

        // Digits are not SimpleDateFormat pattern letters, so 00:00:00 is copied literally and
        // pickDate holds today's date with a midnight time.
        String pickDate = new SimpleDateFormat("MM/dd/yyyy 00:00:00").format(Calendar.getInstance().getTime());
        System.out.println("Today is== + \n ==____ : " + date);

        JSONObject jsonObject = new JSONObject();
        try {
            // Sender name, phone, address and city come from userSession and AppPrefs, not from
            // the editable sender fields.
            jsonObject.put("senderName",userSession.getFirstName()+" "+userSession.getLastName());
            jsonObject.put("senderPhoneNumber",userSession.getContactNumber());
            jsonObject.put("senderAddress",AppPrefs.getAddress());
            jsonObject.put("senderCity",AppPrefs.getCity());
            // senderArea and senderAddress are both filled from AppPrefs.getAddress().
            jsonObject.put("senderArea",AppPrefs.getAddress());
            jsonObject.put("senderMethod","");
            jsonObject.put("sendcollectorName","");
            jsonObject.put("receiverName",receiverNameField.getText().toString());
            // The phone goes as the rider typed it: a leading zero and any other character stay.
            jsonObject.put("receiverPhoneNumber", receiverPhoneField.getText().toString());
            // receiverAddress and receiverArea both take AppPrefs.getToCity(), while receiverCity
            // takes the selected city that is also used as the origin in loadParcels.
            jsonObject.put("receiverAddress", AppPrefs.getToCity());
            jsonObject.put("receiverCity", AppPrefs.getSelectedCity());
            jsonObject.put("receiverArea", AppPrefs.getToCity());
            // With Android's JSONObject, putting null removes the key, so receivecollectorName is
            // absent from the body rather than sent as null.
            jsonObject.put("receivecollectorName", null);
            // The bus name, payment type, currency, status and zero amounts are constants and do
            // not depend on anything the user entered.
            jsonObject.put("busName", "Acme");
            jsonObject.put("driverName", "");
            jsonObject.put("datePicked", pickDate);
            jsonObject.put("paymentType", "CASH");
            jsonObject.put("currencyType", "SHL");
            jsonObject.put("note",noteField.getText().toString());
            jsonObject.put("transitOffice", "No");
            jsonObject.put("onTransit", "No");
            jsonObject.put("created_by", "App");
            jsonObject.put("discount", 0);
            jsonObject.put("amount", 0);
            jsonObject.put("totalAmount", 0);
            jsonObject.put("created_on", date);
            jsonObject.put("transactiontype", "App");
            jsonObject.put("status", "Pending");

            // Retrofit runs the call off the main thread and delivers the callbacks on the main
            // thread, so the UI can be touched inside them.
            ApiClient.getClient().create(ApiService.class).addParcel(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // Progress is hidden only when isValidResponse passes. isSuccess true shows
                    // the success dialog and then fires notifyAdmin, and false shows a retry
                    // snackbar.
                    if (parseContent.isValidResponse(response)) {
                        AppUtils.hideProgress();
                        if (response.body().isSuccess()) {
                            showSuccessDialog(getResources().getString(R.string.text_succesfully_send_parcel), "", getResources().getDrawable(R.drawable.ic_checkbox_circle_line), getResources().getColor(R.color.color_check));
                            notifyAdmin();
                        }
                        else
                            Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.text_re_try),Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    // Logs under PaymentActivity's simple name and shows the shared network error.
                    AppLogger.handleThrowable(PaymentActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(Parcel_Activity.this);

                }
            });

        } catch (JSONException e) {
            // Only the put calls can throw here; the exception is logged and no request is sent.
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Fills the sender card from the session. The address line shows AppPrefs.getCity(), not
     * the address.
     */
    private void loadSenderInfo(){
        profileImage = findViewById(R.id.ivProfileImage);
        profileImage.setOnClickListener(this);
        // Loads the session image circle-cropped at 200 by 200, with the ellipse drawable shown
        // until it arrives.
        ImageLoader.with(this).load(userSession.getProfileImageUrl()).circleCrop().placeholder(R.drawable.ellipse).override(200,200).into(profileImage);
        senderNameView = findViewById(R.id.tvSenderName);
        senderPhoneView = findViewById(R.id.tvsenderPhone);
        senderAddressView = findViewById(R.id.tvSenderAddress);
        senderNameView.setText(userSession.getFirstName()+" "+userSession.getLastName());
        senderPhoneView.setText(userSession.getContactNumber());


        senderAddressView.setText(AppPrefs.getCity());
    }

    @SuppressLint("ResourceAsColor")
    private void showSuccessDialog(String title, String body, Drawable icon, int buttonColor) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_success);

        // These attributes come from the activity's window, so the MATCH_PARENT width is applied
        // there; the dialog's own window only gets the transparent background.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ImageView headerIcon = dialog.findViewById(R.id.headerIcon);
        headerIcon.setImageDrawable(icon);

        TextView tvDialogTitle = dialog.findViewById(R.id.tvDailogTitle);

        TextView tvDialogBody = dialog.findViewById(R.id.tvdailogBody);

        tvDialogTitle.setText(title);
        tvDialogBody.setText(body);


        Button button = dialog.findViewById(R.id.btnClose);
        // The caller passes a resolved color int, read from resources in sendParcel.
        button.setBackgroundColor(buttonColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog before calling closeScreen, so the dialog is not left
                // attached to the window.
                dialog.dismiss();
                closeScreen();
            }
        });


        // Showing a dialog while the activity is finishing can throw a window token error, so the
        // dialog is skipped in that case.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onNoData() {

    }

    @Override
    public void onClick(View view) {

        // Cases are matched on view ids. Ids not listed, such as the profile image or the city
        // RecyclerView, fall through with no action.
        switch (view.getId()) {

            case R.id.btnSend:
                // This path calls sendParcel without the confirm dialog or validateInput.
                sendParcel();
                break;

            case R.id.tvtoCityReceiver:

                Intent cityIntent = new Intent(this, CityListActivity.class);
                // The extra passes the literal "3" under cityKey; its meaning is defined by
                // CityListActivity.
                cityIntent.putExtra("cityKey", "3");
                startActivity(cityIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                break;
        }

    }
    /**
     * Fetches parcels whose origin is the selected city, copies them into areaList, and then
     * reveals the receiver sections.
     */
    public void loadParcels() {
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_get_documents), false, null);
        String origin = AppPrefs.getSelectedCity();
        ApiClient.getClient().create(ApiService.class).getParcels(origin).enqueue(new Callback<List<Parcel>>() {
            @Override
            public void onResponse(Call<List<Parcel>> call, Response<List<Parcel>> response) {
                if (parseContent.isValidResponse(response)) {
                    List<Parcel> parcelList = response.body();
                    areaList.clear();
                    // The body list is copied into the raw list element by element, so areaList
                    // stays the same instance the adapter holds.
                    areaList.addAll(Arrays.asList(parcelList.toArray()));
                    areaAdapter.notifyDataSetChanged();
                    AppUtils.hideProgress();
                    // Each section is made visible before its animation starts, so the slide-in is
                    // drawn.
                    receiveProfileLayout.setVisibility(View.VISIBLE);
                    noteLayout.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.VISIBLE);
                    receiveProfileLayout.startAnimation(slideInAnimation);
                    phoneLayout.startAnimation(slideInAnimationTwo);
                    noteLayout.startAnimation(slideInAnimationThree);
                    receiveAreaView.setVisibility(View.VISIBLE);
                } else {
                    // An invalid response shows a toast chosen by the HTTP status code and hides
                    // the progress.
                    AppUtils.showErrorToast(response.code(), Parcel_Activity.this);
                    AppUtils.hideProgress();
                }

            }

            @Override
            public void onFailure(Call<List<Parcel>> call, Throwable t) {
                AppUtils.showNetworkError(Parcel_Activity.this);

            }
        });

    }

    @Override
    public void setLoading(boolean visible) {
        // Bridges the base class's loading callback to its show or hide helpers.
        if (visible)
            showLoading();
        else
            hideLoading();

    }

    @Override
    public void setRefreshing(boolean visible) {
        // Same bridge as setLoading, for the refresh indicator.
        if (visible)
            showRefreshing();
        else
            hideRefreshing();
    }

    @Override
    public void onRetry() {

    }
    @Override
    public void onBackNavigation() {
        // Back navigation starts MainDrawerActivity as a new activity.
        startActivity(new Intent(Parcel_Activity.this, MainDrawerActivity.class));
    }

    /**
     * Each check that fails overwrites errorMsg, so the toast shows the last failing check and
     * focus ends on its field. For example, with an empty name and the 8-digit phone 61234567, the
     * toast shows the phone length message and the phone field is focused.
     */
    protected boolean validateInput() {
        String errorMsg = null;
        // The to-city check is an else-if, so it runs only when a from-city is selected; an empty
        // from-city hides a missing to-city.
        if (AppPrefs.getSelectedCity().equals("")) {
            errorMsg = getString(R.string.msg_please_select_city_send_from);

        } else if (AppPrefs.getToCity().equals("")) {
            errorMsg = getString(R.string.msg_please_enter_valid_tocity);
        }
        if (TextUtils.isEmpty(receiverNameField.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_please_enter_valid_name);
            receiverNameField.requestFocus();
        }
        if (TextUtils.isEmpty(noteField.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_please_enter_note);
            noteField.requestFocus();
        }
        if (TextUtils.isEmpty(receiverPhoneField.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_enter_number);
            receiverPhoneField.setError(errorMsg);
            receiverPhoneField.requestFocus();
        }
        // The phone must be exactly 9 characters, counted before trimming. An empty field
        // therefore also fails here, which replaces the enter-number message with the length
        // message.
        if (receiverPhoneField.getText().toString().length() > 9 ||
                receiverPhoneField.getText().toString().length() < 9) {
            // Passes 9 as both the minimum and the maximum length.
            errorMsg = getPhoneLengthErrorMessage(9, 9);
            receiverPhoneField.requestFocus();
            receiverPhoneField.setError(errorMsg);
        }

        if (errorMsg != null) {
            AppUtils.showToast(errorMsg, this);
            return false;
        }

        return true;
    }
    protected void showConfirmDialog() {
        // Each call builds a new anonymous ConfirmDialog and stores it in the field, so the click
        // handlers dismiss the dialog they belong to.
        confirmDialog = new ConfirmDialog(this, getString(R.string.msg_are_you_sure_to_send), getString(R.string.msg_are_you_sure_to_send_body),
                getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();

            }

            @Override
            public void onPositiveClick() {
                confirmDialog.dismiss();
                // The dialog is dismissed first, and the order is posted only if every validation
                // check passes.
                if (validateInput()) {
                   sendParcel();
                }
            }
        };
        confirmDialog.show();
    }

    // Sends an alert about the new parcel to the office phone
    private void notifyAdmin() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A fixed senderPhone value, independent of the user and of the order.
            jsonObject.put("senderPhone","612345678");
            // Reads the name from senderNameView, which loadSenderInfo filled from the session
            // during onCreate.
            jsonObject.put("status", "Alert !!! New Parcel From app "+senderNameView.getText().toString());

            ApiClient.getClient().create(ApiService.class).sendAlert(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {


                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        // Progress is hidden again; the success flag is read, but the result is
                        // not used.
                        AppUtils.hideProgress();

                        response.body().isSuccess();
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    // A failed alert is only logged, with no message to the user, because the
                    // order has already been confirmed.
                    AppLogger.handleThrowable(PaymentActivity.class.getSimpleName(), t);

                }
            });

        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

}
