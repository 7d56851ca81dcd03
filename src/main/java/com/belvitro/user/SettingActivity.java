/*
 * Runs the settings screen, where the rider turns three sound preferences on or off in
 * userSession, picks the app language and manages up to five emergency contacts kept on the
 * server. Adding a contact goes from onAddContactRequested, which checks READ_CONTACTS, to either
 * a permission request with code 5 or the contact picker. The picker result arrives in
 * contactPickerLauncher, whose callback sends the name and cleaned number to addEmergencyContact.
 * The adapter and every network callback share the emergencyContacts list, so setupContactsList
 * must create it before loadEmergencyContacts fills it. Updates and deletes come from adapter
 * callbacks and are addressed by list position.
 */
package com.belvitro.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.components.LanguageDialog;
import com.belvitro.user.components.MyFontButton;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.PermissionDialog;
import com.belvitro.user.models.datamodels.EmergencyContact;
import com.belvitro.user.models.responsemodels.AllEmergencyContactsResponse;
import com.belvitro.user.models.responsemodels.EmergencyContactResponse;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import base.BaseActivity;

import app.adapters.EmergencyContactAdapter;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the checked-change listener so all three sound switches report here; clicks are also
 * routed to this instance through the onClick override.
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private MyFontTextView versionTextView;
    /**
     * Each switch mirrors one boolean in userSession, and onCheckedChanged writes that boolean
     * back on every toggle.
     */
    SwitchCompat tripStatusSwitch, driverArrivedSwitch, pushNotificationSwitch;
    private MyFontTextView languageTextView;
    private LanguageDialog languageDialog;
    private PermissionDialog permissionDialog;

    //contacts
    private MyFontButton addContactButton;
    private RecyclerView contactsRecyclerView;
    /**
     * The adapter holds this same list reference, so the list is only changed in place (add,
     * addAll, remove) and never reassigned after setupContactsList.
     */
    private ArrayList<EmergencyContact> emergencyContacts;
    private MyFontTextView maxContactsTextView;
    private EmergencyContactAdapter contactAdapter;
    private LinearLayout notificationLayout;

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the activity is started; the callback reads the row that the contact picker returns.
     */
    ActivityResultLauncher<Intent> contactPickerLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result!=null){
                if(result.getResultCode()==RESULT_OK){
                    // The returned Intent's data is the content URI of the chosen phone entry,
                    // which is then queried for all of its columns.
                    Uri uri=result.getData().getData();
                    Cursor cursor=getContentResolver().query(uri,null,null,null,null);
                    // Every returned row is handled in turn, so each row that has a number
                    // produces its own add request.
                    if(cursor.getCount()>0){
                        while(cursor.moveToNext()){
                            String name=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            // HAS_PHONE_NUMBER comes back as a string, so it is parsed; a value
                            // above zero means the entry carries a number.
                            if(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))>0){
                                String number;
                                // The NUMBER column exists because launchContactPicker limits the
                                // picker to phone entries.
                                number=cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                for(int i=0;i<number.length();i++){
                                    // Removes dashes and spaces, so "555-123 4567" is sent as
                                    // "5551234567".
                                    number=number.replace("-","").replace(" ","");
                                }
                                // The server call runs at once, with no confirmation step, and the
                                // list grows only when the server answers with success.
                                addEmergencyContact(name,number);
                            }else{
                                // Contacts without a phone number cannot be saved, so the user
                                // only gets a toast.
                                AppUtils.showToast(getResources().getString(R.string.msg_selected_contact_is_empty),getApplicationContext());
                            }
                        }
                    }
                }
            }
        }
    });
    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered again on each resume so that network changes and callbacks
        // reach this screen while it is visible.
        setNetworkListener(this);
        registerCallbacks(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_settings));
        setStatusBarColor(R.color.color_yellow);

        versionTextView = findViewById(R.id.tvVersion);
        tripStatusSwitch = findViewById(R.id.switchTripStatusSound);
        driverArrivedSwitch = findViewById(R.id.switchDriverArrivedSound);
        pushNotificationSwitch = findViewById(R.id.switchPushNotificationSound);
        languageTextView = findViewById(R.id.tvLanguage);
        languageTextView.setText(userSession.getLanguageName());

        notificationLayout=findViewById(R.id.llNotification);
        // The notification sound row is hidden on Android 8.0 (API 26) and newer and shown on
        // older versions.
        notificationLayout.setVisibility(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?View.GONE:View.VISIBLE);

        // The listeners are attached before setChecked, so restoring the stored values can fire
        // onCheckedChanged, which only writes the same values back.
        pushNotificationSwitch.setOnCheckedChangeListener(this);
        driverArrivedSwitch.setOnCheckedChangeListener(this);
        tripStatusSwitch.setOnCheckedChangeListener(this);
        languageTextView.setOnClickListener(this);

        tripStatusSwitch.setChecked(userSession.isTripStatusSoundOn());
        driverArrivedSwitch.setChecked(userSession.isDriverArrivedSoundOn());
        pushNotificationSwitch.setChecked(userSession.isPushNotificationSoundOn());

        versionTextView.setText(getAppVersion());


        addContactButton = findViewById(R.id.btnAddContact);
        maxContactsTextView = findViewById(R.id.tvMaxContacts);

        addContactButton.setOnClickListener(this);
        findViewById(R.id.llLanguage).setOnClickListener(this);

        setLanguageText();
        // Must run before loadEmergencyContacts, because the load callback appends to the list and
        // notifies the adapter that this call creates.
        setupContactsList();
        loadEmergencyContacts();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void setLoading(boolean isOn) {
        // Maps the BaseActivity loading hook onto the shared loading indicator.
        if(isOn) {
            showLoading();
        }else {
            hideLoading();
        }
    }


    @Override
    public void onRetry() {
        retry();
    }

    @Override
    public void onNetworkStateChanged(boolean isInternetAvailable) {
        // The internet dialog is opened while the device is offline and closed once connectivity
        // returns.
        if (isInternetAvailable) {
            closeInternetDialog();
        }else {
            openInternetDialog();
        }
    }

    @Override
    public void onSwipeRefresh() {
        refreshData();
    }


    /**
     * Handles results that arrive through the older activity-result path. Request 5 re-runs the
     * add flow so the permission and the five-contact limit are checked again. Request 10 parses a
     * picked contact the same way the launcher callback does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(requestCode==5){
                onAddContactRequested();
            }else if(requestCode==10){
                Uri uri=data.getData();
                Cursor cursor=getContentResolver().query(uri,null,null,null,null);
                if(cursor.getCount()>0){
                    while(cursor.moveToNext()){
                        String name=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        if(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))>0){
                            String number;
                            number=cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            for(int i=0;i<number.length();i++){
                                number=number.replace("-","").replace(" ","");
                            }
                            addEmergencyContact(name,number);
                        }else{
                            AppUtils.showToast(getResources().getString(R.string.msg_selected_contact_is_empty),this);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation in reverse order after the activity finishes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch id selects the matching userSession flag, and the stored value always equals
        // isChecked.
        switch (compoundButton.getId()) {
            case R.id.switchTripStatusSound:
                if (isChecked) {
                    userSession.setTripStatusSoundOn(true);
                } else {
                    userSession.setTripStatusSoundOn(false);
                }
                break;
            case R.id.switchDriverArrivedSound:
                if (isChecked) {
                    userSession.setDriverArrivedSoundOn(true);
                } else {
                    userSession.setDriverArrivedSoundOn(false);
                }
                break;
            case R.id.switchPushNotificationSound:
                if (isChecked) {
                    userSession.setPushNotificationSoundOn(true);
                } else {
                    userSession.setPushNotificationSoundOn(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // The language label and the row around it both open the same dialog.
        switch (v.getId()) {
            case R.id.btnAddContact:
                onAddContactRequested();
                break;
            case R.id.tvLanguage:
            case R.id.llLanguage:
                showLanguageDialog();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was interrupted, so nothing is acted on.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // 5 is the READ_CONTACTS request code used by onAddContactRequested and by the
                // rationale dialog.
                case 5:
                    handleContactsPermissionResult(grantResults);
                    break;
            }
        }
    }

    private void handleContactsPermissionResult(int[] grantResults) {
        // Granted goes straight to the picker. Denied with a rationale available shows the
        // explanation dialog. Denied without a rationale, such as after the user chose not to be
        // asked again, shows the exit-or-settings dialog.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchContactPicker(10);
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                showContactsPermissionDialog();
            } else {
                showNotificationPermissionDialog(5);
            }
        }
    }

    private void showLanguageDialog() {
        // Prevents a second dialog from being stacked on top of one that is already showing.
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }

        languageDialog = new LanguageDialog(this) {
            @Override
            public void onLanguageSelected(String languageName, String languageCode) {
                languageTextView.setText(languageName);
                // Only a different language code is saved; it then closes every activity in the
                // task and restarts the app so the new language is used. Choosing the current
                // language only refreshes the label and closes the dialog.
                if (!TextUtils.equals(userSession.getLanguageCode(), languageCode)) {
                    AppLogger.debug(TAG, languageCode);
                    AppLogger.debug(TAG, languageName);
                    userSession.setLanguageCode(languageCode);
                    userSession.setLanguageName(languageName);
                    finishAffinity();
                    restartApp();
                }
                dismiss();
            }
        };
        languageDialog.show();
    }

    private void showContactsPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        permissionDialog = new PermissionDialog(this, getResources().getString(R.string.msg_reason_for_permission_contacts), getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
                handlePermissionDenied();
            }

            @Override
            public void onPositiveClick() {
                ActivityCompat.requestPermissions(SettingActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        5);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    private void showNotificationPermissionDialog(int requestCode) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        // The negative button (exit) closes every activity in the task. The positive button
        // (settings) runs onAddContactRequested again, which requests the permission once more if
        // it is still missing.
        permissionDialog = new PermissionDialog(this, getResources().getString(R.string.msg_permission_notification),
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
                onAddContactRequested();
            }
        };
        permissionDialog.show();
    }

    private void setLanguageText() {
        languageTextView.setText(userSession.getLanguageName());
    }

    //load the saved emergency contacts
    private void loadEmergencyContacts()
    {
        // The progress dialog is not cancelable (false), so it stays until an answer or a failure hides it.
        AppUtils.showProgress(this, getResources().getString(R.string.msg_loading),false,null);
        // The fetch is identified by the user id and session token only.
        JSONObject json=new JSONObject();
        try {
            json.put("user_id", userSession.getUserId());
            json.put("token", userSession.getToken());
           ApiClient.getClient().create(ApiService.class).getEmergencyContacts(ApiClient.toRequestBody(json)).enqueue(new Callback<AllEmergencyContactsResponse>() {
               @Override
               public void onResponse(Call<AllEmergencyContactsResponse> call, Response<AllEmergencyContactsResponse> response) {
                   // The progress dialog is hidden here only for responses that parseContent accepts.
                   if (SettingActivity.this.parseContent.isValidResponse(response)) {
                       if (response.body().isSuccess()) {
                           // The list is still empty at this point because loadEmergencyContacts
                           // is only called once, from onCreate, so the server list becomes the
                           // whole local list.
                           emergencyContacts.addAll(response.body().getEmergencyContactData());
                           contactAdapter.notifyDataSetChanged();
                           updateMaxContactsVisibility(emergencyContacts);
                       }
                       AppUtils.hideProgress();
                   }
               }

               @Override
               public void onFailure(Call<AllEmergencyContactsResponse> call, Throwable throwable) {
                   // On a transport failure the error is logged and the network error UI is shown.
                   AppLogger.handleThrowable(SettingActivity.class.getSimpleName(), throwable);
                   AppUtils.showNetworkError(SettingActivity.this);
               }
           });

        }catch (JSONException ex)
        {
            AppLogger.handleException("EmergencyContact",ex);
        }
    }


    //launch contact picker
    private void launchContactPicker(int requestCode) {
        // ACTION_PICK on contacts, narrowed to the phone content type, lets the user choose one
        // phone number; the result goes to contactPickerLauncher's callback and not to
        // onActivityResult.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        contactPickerLauncher.launch(contactPickerIntent);
    }


    //setup the recycler view adapter
    private void setupContactsList() {
        emergencyContacts=new ArrayList<>();
        emergencyContacts.clear();
        // The adapter reports row positions, and these are used as indexes into the same
        // emergencyContacts list to find the id, name and phone.
        contactAdapter = new EmergencyContactAdapter(this, emergencyContacts) {
            @Override
            public void onDeleteClick(int position) {
                deleteEmergencyContact(emergencyContacts.get(position).getId(), position);
            }

            @Override
            public void onAlwaysShareChanged(int position, boolean isChecked) {
                // Sends flag 1 when the share switch is turned on and 0 when it is turned off,
                // together with the unchanged name, phone and id of that row.
                if(isChecked)
                    updateEmergencyContact(emergencyContacts.get(position).getName(),emergencyContacts.get(position).getPhone(),emergencyContacts.get(position).getId(),1,position);
                else
                    updateEmergencyContact(emergencyContacts.get(position).getName(),emergencyContacts.get(position).getPhone(),emergencyContacts.get(position).getId(),0,position);
            }
        };
        contactsRecyclerView = findViewById(R.id.rcvEmergencyContact);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        contactsRecyclerView.setAdapter(contactAdapter);
        contactsRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        contactsRecyclerView.setNestedScrollingEnabled(false);
    }

    //update the state of emergency the contact
    private void updateEmergencyContact(String name,String number,String emgContactId,int flag,int position)
    {
        // Shown with an empty message and not cancelable, so the screen is blocked until the
        // update answer arrives.
        AppUtils.showProgress(this,"",false,null);
        JSONObject json=new JSONObject();
        try {
            json.put("phone", number);
            json.put("name", name);
            json.put("emergency_contact_detail_id", emgContactId);
            json.put("user_id", userSession.getUserId());
            json.put("token", userSession.getToken());
            // The server receives the full contact record, with the new share flag, on every
            // toggle.
            json.put("is_always_share_ride_detail", flag);
            ApiClient.getClient().create(ApiService.class).updateEmergencyContact(ApiClient.toRequestBody(json)).enqueue(new Callback<EmergencyContactResponse>() {
                @Override
                public void onResponse(Call<EmergencyContactResponse> call, Response<EmergencyContactResponse> response) {
                    if (SettingActivity.this.parseContent.isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            // Stores the flag that the server confirmed on the local item; the
                            // adapter is not notified because the switch already shows that state.
                            emergencyContacts.get(position).setIsAlwaysShareRideDetail(response.body().getEmergencyContactData().getIsAlwaysShareRideDetail());
                            AppUtils.hideProgress();
                        }else {
                            AppUtils.hideProgress();
                            AppUtils.showErrorToast(response.body().getErrorCode(),SettingActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<EmergencyContactResponse> call, Throwable throwable) {
                    AppLogger.handleThrowable(SettingActivity.class.getSimpleName(), throwable);
                    AppUtils.showNetworkError(SettingActivity.this);
                }
            });

        }catch (JSONException js)
        {
            AppLogger.handleException("EmergencyContact",js);
        }
    }

    //show the max contacts label only while fewer than five contacts are saved
    private void updateMaxContactsVisibility(ArrayList<EmergencyContact> emergencyContactArrayList)
    {
        // Uses the same limit of 5 as onAddContactRequested: with 4 saved contacts the label is
        // shown, and with 5 it is hidden.
        if(emergencyContactArrayList.size()>=5)
            maxContactsTextView.setVisibility(View.GONE);
        else
            maxContactsTextView.setVisibility(View.VISIBLE);
    }

    //add new contact
    private void addEmergencyContact(String name,String number)
    {
        // The progress dialog is hidden only on responses that parseContent accepts, whether the
        // add succeeded or not.
        AppUtils.showProgress(this,getResources().getString(R.string.msg_loading),false,null);
        JSONObject json=new JSONObject();
        try {
            json.put("user_id", userSession.getUserId());
            json.put("phone", number);
            json.put("name", name);
            json.put("token", userSession.getToken());
            // New contacts start with always-share turned on (flag 1).
            json.put("is_always_share_ride_detail", 1);
                    //always share true 1 false 0
            ApiClient.getClient().create(ApiService.class).addEmergencyContact(ApiClient.toRequestBody(json)).enqueue(new Callback<EmergencyContactResponse>() {
                @Override
                public void onResponse(Call<EmergencyContactResponse> call, Response<EmergencyContactResponse> response) {
                    if (SettingActivity.this.parseContent.isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            // The server's returned object is appended rather than the picked name
                            // and number, so the item carries the id that later update and delete
                            // calls need.
                            emergencyContacts.add(response.body().getEmergencyContactData());
                            updateMaxContactsVisibility(emergencyContacts);
                            contactAdapter.notifyDataSetChanged();
                            AppUtils.hideProgress();
                        }else {
                            AppUtils.hideProgress();
                            AppUtils.showErrorToast(response.body().getErrorCode(),SettingActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<EmergencyContactResponse> call, Throwable throwable) {
                    AppLogger.handleThrowable(SettingActivity.class.getSimpleName(), throwable);
                    AppUtils.showNetworkError(SettingActivity.this);
                }
            });
        }catch (JSONException ex)
        {
            AppLogger.handleException("EmergencyContact",ex);
        }
    }

    //adding contact request
    private void onAddContactRequested() {
        // Without READ_CONTACTS the picker is not opened; the permission answer continues in
        // onRequestPermissionsResult under code 5.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted and must be requested.
            ActivityCompat.requestPermissions(SettingActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    5);
        } else {
            // Opens the picker only while fewer than 5 contacts are loaded; at 5 or more, or
            // before the list exists, it shows the maximum-contacts toast.
            if ((emergencyContacts != null) && (emergencyContacts.size() < 5)) {
                launchContactPicker(10);
            } else {
                AppUtils.showToast(getString(R.string.msg_add_max_5_contact), this);
            }
        }
    }

    //dismiss permission dialog
    private void dismissPermissionDialog() {
        // Clearing the reference after dismissing lets the isShowing guards in both dialog
        // builders create a fresh dialog next time.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Deletes the server contact with the given id, then removes the row at the given position
     * once the server reports success.
     */
    private void deleteEmergencyContact(String emgContactId,int position)
    {
        AppUtils.showProgress(this,getResources().getString(R.string.msg_loading),false,null);
        JSONObject json=new JSONObject();
        try {
            json.put("emergency_contact_detail_id", emgContactId);
            json.put("token", userSession.getToken());
            json.put("user_id", userSession.getUserId());
            ApiClient.getClient().create(ApiService.class).deleteEmergencyContact(ApiClient.toRequestBody(json)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // As with the load call, the progress dialog is hidden only for accepted
                    // responses, and a failed delete leaves the list unchanged.
                    if (SettingActivity.this.parseContent.isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            // Removes by the position captured when the delete was clicked, then
                            // refreshes the adapter and the maximum label so the add limit frees
                            // up again.
                            emergencyContacts.remove(position);
                            contactAdapter.notifyDataSetChanged();
                            updateMaxContactsVisibility(emergencyContacts);
                        }
                        AppUtils.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable throwable) {
                    AppLogger.handleThrowable(SettingActivity.class.getSimpleName(), throwable);
                    AppUtils.showNetworkError(SettingActivity.this);
                }
            });

        }catch (JSONException ex)
        {
            AppLogger.handleException("EmergencyContact",ex);
        }
    }
}
