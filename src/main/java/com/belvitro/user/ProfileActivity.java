/*
 * Shows the signed-in user's profile from the session and lets the user switch into an edit mode,
 * then sends the edited fields, an optional new picture and an optional password or SMS code to
 * the server. The toolbar icon drives the flow: the first tap enables the fields, and later taps
 * validate them. A changed phone number goes through sendOtp and showOtpDialog; every save passes
 * through verifyAccountThenSave, which asks accounts without a social id for their current
 * password before updateProfile builds the multipart request. A new picture passes through
 * permission checks, a camera or gallery launcher, the cropper and a compression task, leaving the
 * file path in pictureFilePath for the next save. Phone length limits come from the CurrentTrip
 * singleton or, when it has none, from a countries request, and they bound both the phone field
 * and its validation.
 */
package com.belvitro.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.belvitro.user.components.CustomCircularProgressView;
import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.MyFontTextViewMedium;
import com.belvitro.user.components.PromoDialog;
import com.belvitro.user.components.ImagePickerDialog;
import com.belvitro.user.models.datamodels.Country;
import com.belvitro.user.models.responsemodels.CountriesResponse;
import com.belvitro.user.models.responsemodels.SettingsDetailsResponse;
import com.belvitro.user.models.responsemodels.UserDataResponse;
import com.belvitro.user.models.responsemodels.VerificationResponse;
import com.belvitro.user.models.singleton.CurrentTrip;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.HashMap;

import network.ApiClient;
import network.ApiService;
import base.BaseActivity;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.ImageLoader;
import utils.ImageCompressTask;
import utils.ImageFileHelper;
import utils.AppUtils;

public class ProfileActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult; they must stay
     * distinct because both methods dispatch on the number alone.
     */
    private static final int PERMISSION_GALLERY = 3;
    /**
     * The gallery and camera intents started in this class go through the two result launchers,
     * whose callbacks call the same handlers as these switch cases.
     */
    private static final int GET_IMAGE_FROM_GALLERY = 4;
    private static final int TAKE_IMAGE_FROM_CAMERA = 5;
    /**
     * The cropper started by cropImage reports back through onActivityResult, where this case
     * hands the result to handleCropResult.
     */
    private static final int CROP_IMAGE_REQUEST = 203;
    private MyFontEdittextView firstNameField, lastNameField, addressField, zipCodeField, phoneField, emailField, newPasswordField, cityField;
    /**
     * An empty path means no new picture, so updateProfile adds no picture part. handleCropResult
     * first sets it to the cropped file and then replaces it with the compressed file's path.
     */
    private String pictureFilePath = "";
    /**
     * Either the camera's output target or the picked gallery image. It is saved under "picUri" so
     * that a recreated activity can still crop it and returns to edit mode.
     */
    private Uri pictureUri;
    private ImageView profileImage;
    private LinearLayout  emailLayout, newPasswordLayout;
    private ImageFileHelper fileManager;
    private com.belvitro.user.components.PermissionDialog permissionDialog;
    /**
     * False after onCreate; the first toolbar tap sets it, and later taps save instead of
     * toggling. No shown path sets it back to false.
     */
    private boolean isEditing;
    private Button changePasswordButton;
    private TextInputLayout passwordLayout;
    private MyFontTextViewMedium countryCodeText;
    /**
     * Both stay 0 until the user's country code is matched. While they are 0, any non-empty number
     * fails the length check in validateInputs, and this class sets no length filter on the phone
     * field.
     */
    private int phoneMaxLength, phoneMinLength;
    private CustomCircularProgressView progressView;
    /**
     * Read from parseContent in onCreate before loadCountryCodes runs; the network path writes
     * lengths into these objects and then caches the list in CurrentTrip.
     */
    private ArrayList<Country> countries;
    /**
     * verifiedPhoneKey is the country code joined to the number, for example "+1" and "5550100"
     * give "+15550100"; while it equals the current fields, onClick skips sending a new code.
     * otpCode and oldPassword are what the two dialogs last collected, and updateProfile sends
     * both.
     */
    private String otpCode,verifiedPhoneKey,oldPassword;
    private ImagePickerDialog imagePickerDialog;
    private LinearLayout genderSelectLayout, genderLayout;
    private com.belvitro.user.components.OtpDialog otpDialog;
    private PromoDialog verifyAccountDialog;

    private MyFontTextView tripsText,parcelText,bookingText;

    /**
     * Starts the cropper with guidelines on; the cropped image comes back through onActivityResult
     * rather than through a launcher.
     */
    private void cropImage(Uri sourceUri) {
        CropImage.activity(sourceUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }
    /**
     * ACTION_GET_CONTENT with an image type lets any content provider return a picture; on
     * RESULT_OK the pickImageLauncher callback passes the data to handleGalleryResult.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        pickImageLauncher.launch(intent);
    }

    /**
     * Clearing the field lets the isShowing guards in the show methods build a new dialog next
     * time; a dialog that is not showing is left in the field.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * The cached path needs no request: the first country whose phone code equals the session's
     * sets both limits and the input filter. Otherwise the countries are fetched and the lengths
     * are merged into the local list.
     */
    private void loadCountryCodes() {
        if (CurrentTrip.getInstance().getCountryCodes() != null) {
            for (Country country : CurrentTrip.getInstance().getCountryCodes())
                if (TextUtils.equals(country.getCountryPhoneCode(), userSession.getCountryPhoneCode())) {
                    phoneMaxLength = country.getPhoneNumberLength();
                    phoneMinLength = country.getPhoneNumberMinLength();
                    setPhoneLengthFilter(phoneMaxLength);
                    break;
                }
        } else {
            AppUtils.showProgress(this, "", false
                    , null);
            ApiClient.getClient().create(ApiService.class)
                    .getCountries().enqueue(new Callback<CountriesResponse>() {
                @Override
                public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        AppUtils.hideProgress();
                        if (response.body().isSuccess()) {
                            // Lengths are copied only up to the user's own country code
                            for (Country country : countries) {
                                // Each local country is compared with every server country by
                                // phone code; if the server lists a code twice, the later entry's
                                // lengths win.
                                for (Country country2 : response.body().getCountry())
                                    if (TextUtils.equals(country2.getCountryPhoneCode(), country.getCountryPhoneCode())) {
                                        country.setPhoneNumberLength(country2.getPhoneNumberLength());
                                        country.setPhoneNumberMinLength(country2.getPhoneNumberMinLength());
                                    }
                                if (TextUtils.equals(country.getCountryPhoneCode(), userSession.getCountryPhoneCode())) {
                                    phoneMaxLength = country.getPhoneNumberLength();
                                    phoneMinLength = country.getPhoneNumberMinLength();
                                    setPhoneLengthFilter(phoneMaxLength);
                                    break;
                                }
                            }
                            // Cached so that the next time this screen opens it takes the branch
                            // without a request.
                            CurrentTrip.getInstance().setCountryCodes(countries);
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(),ProfileActivity.this);

                        }
                    }
                }

                @Override
                public void onFailure(Call<CountriesResponse> call, Throwable t) {
                    AppLogger.handleThrowable(ProfileActivity.class.getSimpleName(),t);
                    AppUtils.showNetworkError(ProfileActivity.this);
                }
            });
        }
    }

    /**
     * Posts the session and app details to the settings endpoint, saves the returned settings, and
     * fills the three counters with booking, parcel and completed-trip totals.
     */
    private void loadSettings(){

        JSONObject json = new JSONObject();
        try {
            // With no token, put receives null, which leaves user_id out of the JSON object.
            json.put("user_id",TextUtils.isEmpty(userSession.getToken()) ? null : userSession.getUserId());
            json.put("token",userSession.getToken());
            json.put("app_version",getAppVersion());
            json.put("device_type","android");
            ApiClient.getClient().create(ApiService.class)
                    .getSettings(ApiClient.toRequestBody(json)).enqueue(new Callback<SettingsDetailsResponse>() {
                @Override
                public void onResponse(Call<SettingsDetailsResponse> call, Response<SettingsDetailsResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        parseContent.saveSettings(response.body());
                        bookingText.setText(response.body().getUserData().getTotal_booking());
                        parcelText.setText(response.body().getUserData().getTotal_parcel());
                        tripsText.setText(response.body().getUserData().getCompleted_request());
                    }
                }

                @Override
                public void onFailure(Call<SettingsDetailsResponse> call, Throwable t) {
                    AppLogger.handleThrowable(BaseActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            // A JSON failure only prints the stack trace, and no request is sent.
            e.printStackTrace();
        }
    }
    /**
     * Index 0 is the camera result and index 1 the storage result, matching the order in which
     * every request in this class asks for them. From API 33 on, the storage result no longer
     * blocks the picker.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults[1] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU))
            showImagePicker();
        else {
            // Camera denied: if a rationale should be shown, the rationale dialog offers to retry;
            // otherwise control falls through to the denied dialog.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, Manifest.permission.CAMERA)) {
                    showCameraPermissionDialog();
                    return;
                }
            } else {
                // Camera granted, so only a denied storage result continues to the rationale
                // check; any other storage result ends here without a dialog.
                if (grantResults[1] != PackageManager.PERMISSION_DENIED) {
                    return;
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showCameraPermissionDialog();
                    return;
                }
            }
            // Reached when no rationale is to be shown after a denial; the rationale dialog is
            // dismissed first so the denied dialog's isShowing guard does not block it.
            dismissPermissionDialog();
            showPermissionDeniedDialog(PERMISSION_GALLERY);
        }
    }

    /**
     * RESULT_OK copies the cropped image to a file and compresses it on a task. The error code
     * shows the cropper's message, and any other result, such as a cancel, is ignored.
     */
    private void handleCropResult(int resultCode, Intent data) {
        final CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            // The path is set before compression starts, so a save that runs before onCompressed
            // sends the uncompressed file.
            pictureFilePath = ImageFileHelper.getFileFromUri(this, getContentResolver(), result.getUri()).getPath();
            new ImageCompressTask(this).setOnCompressListener(new ImageCompressTask.OnCompressListener() {
                @Override
                public void onCompressed(String filePaths) {
                    // When compression finishes, the preview shows the cropped image and the path
                    // switches to the compressed output.
                    loadProfileImage(result.getUri());
                    pictureFilePath = filePaths;
                }
            }).execute(pictureFilePath);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            AppUtils.showToast(result.getError().getMessage(), ProfileActivity.this);
        }
    }
    /**
     * Uses pictureUri as set by openCamera, or as restored in onRestoreInstanceState after a
     * recreation.
     */
    private void cropCapturedImage() {
        cropImage(pictureUri);
    }
    private void handleGalleryResult(Intent data) {
        // Null data, when no image was returned, leaves pictureUri and the preview unchanged.
        if (data != null) {
            pictureUri = data.getData();
            cropImage(pictureUri);
        }
    }
    /**
     * Rationale dialog; retry asks again for both permissions with PERMISSION_GALLERY, so the
     * answer comes back to handlePermissionResult.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) return;
            permissionDialog = new com.belvitro.user.components.PermissionDialog(this, getResources().getString(R.string.msg_reason_for_camera_permission),
                    getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
                @Override
                public void onNegativeClick() {
                    dismissPermissionDialog();
                }

                @Override
                public void onPositiveClick() {
                    ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}
                            , PERMISSION_GALLERY);
                    dismissPermissionDialog();
                }
            };
        permissionDialog.show();
    }
    /**
     * The right button stores the typed code and moves on to the password step; an empty code
     * shows an error, keeps the dialog open and clears the verified key.
     */
    private void showOtpDialog() {
        if (otpDialog != null && otpDialog.isShowing()) return;

            otpDialog = new com.belvitro.user.components.OtpDialog(this, false
                    , true) {
                @Override
                public void onClickLeftButton() {
                    dismiss();
                }

                @Override
                public void onClickRightButton(EditText field1, EditText otpFieldText) {
                    // the server checks the typed code when the profile is saved
                    otpCode = otpFieldText.getText().toString();
                    if (!TextUtils.isEmpty(otpCode)) {
                        dismiss();
                        // The save runs before the key is set, but updateProfile only enqueues its
                        // request. The key is therefore in place before any response arrives, and
                        // a refused save can still clear it.
                        verifyAccountThenSave();
                        verifiedPhoneKey = countryCodeText.getText().toString() + phoneField.getText().toString();
                    } else {
                        AppUtils.showToast(ProfileActivity.this.getResources().getString(R.string.msg_otp_wrong),ProfileActivity.this);
                        verifiedPhoneKey = "";
                    }
                }
            };
        otpDialog.show();
    }
    /**
     * Shown when permissions stay refused. The negative button closes every activity in the task
     * through finishAffinity; the positive button calls showImagePicker, which asks for the
     * permissions again if they are still missing.
     */
    private void showPermissionDeniedDialog(int requestCode) {
        if (permissionDialog != null && permissionDialog.isShowing()) return;

            permissionDialog = new com.belvitro.user.components.PermissionDialog(this, getResources().getString(R.string.msg_permission_notification),
                    getResources().getString(R.string.text_exit_caps), getResources().getString(R.string.text_settings)) {
                @Override
                public void onNegativeClick() {
                    dismissPermissionDialog();
                    finishAffinity();
                }

                @Override
                public void onPositiveClick() {
                    dismissPermissionDialog();
                    showImagePicker();
                }
            };
        permissionDialog.show();

    }

    /**
     * Accounts without a social id must type their current password, which updateProfile sends as
     * old_password; social accounts save at once.
     */
    private void verifyAccountThenSave() {
        if (TextUtils.isEmpty(userSession.getSocialId())) {
                verifyAccountDialog = new PromoDialog(this, getResources().getString(R.string.text_verify_account),
                    getResources().getString(R.string.text_yes), getResources().getString(R.string.text_no), getResources().getString(R.string.text_pass_current_hint), false) {
                @Override
                public void onNegativeClick() {
                    dismiss();
                }

                @Override
                public void onNeutralClick() {
                    dismiss();
                }

                @Override
                public void onApply(EditText editText) {
                    oldPassword = editText.getText().toString();
                    // An empty password keeps the dialog open and sends nothing.
                    if (!TextUtils.isEmpty(oldPassword)) {
                        verifyAccountDialog.dismiss();
                        updateProfile();
                    }
                }
            };
            verifyAccountDialog.show();
        } else updateProfile();
    }
    /**
     * Replaces every filter on the phone field with a single length filter; with 10, input beyond
     * ten characters is cut off.
     */
    private void setPhoneLengthFilter(int allowedLength) {
        InputFilter[] allowedLengthFilter = new InputFilter[]{new InputFilter.LengthFilter(allowedLength)};
        phoneField.setFilters(allowedLengthFilter);
    }
    /**
     * The new password field is not touched here; the change password button controls it. Email
     * changes only for accounts without a social id.
     */
    private void setFieldsEditable(boolean editable) {
        firstNameField.setEnabled(editable);
        lastNameField.setEnabled(editable);
        addressField.setEnabled(editable);
        phoneField.setEnabled(editable);
        zipCodeField.setEnabled(editable);
        cityField.setEnabled(editable);
        profileImage.setClickable(editable);
        countryCodeText.setEnabled(editable);
        if (TextUtils.isEmpty(userSession.getSocialId())) {
            emailField.setEnabled(editable);
            emailField.setFocusableInTouchMode(editable);
        }
        firstNameField.setFocusableInTouchMode(editable);
        lastNameField.setFocusableInTouchMode(editable);
        addressField.setFocusableInTouchMode(editable);
        phoneField.setFocusableInTouchMode(editable);
        zipCodeField.setFocusableInTouchMode(editable);
        cityField.setFocusableInTouchMode(editable);
        // Focusing the first name field when editing begins gives the user a place to start
        // typing.
        if (editable) {
            firstNameField.requestFocus();
        }
        changePasswordButton.setEnabled(editable);
        passwordLayout.setEnabled(editable);

    }
    /**
     * Fills the fields from the session and loads the profile picture as a 200 by 200 circle with
     * a placeholder, then requests the settings that fill the trip, parcel and booking counters.
     */
    private void populateFields() {
        firstNameField.setText(userSession.getFirstName());
        lastNameField.setText(userSession.getLastName());
        addressField.setText(userSession.getAddress());
        emailField.setText(userSession.getEmail());
        phoneField.setText(userSession.getContactNumber());
        cityField.setText(userSession.getCity());
        countryCodeText.setText(userSession.getCountryPhoneCode());
        ImageLoader.with(this).load(userSession.getProfileImageUrl()).circleCrop()
                .placeholder(R.drawable.ellipse).override(200, 200)
                .into(profileImage);
        loadSettings();
    }
    private void loadProfileImage(Uri image) {
        // A failed load shows the same drawable used as the placeholder.
        ImageLoader.with(this).load(image).error(R.drawable.ellipse).into(profileImage);
    }
    /**
     * From Nougat on, the camera gets a FileProvider content URI with read and write grants,
     * because file URIs may not be passed to other apps there. The provider authority used is the
     * package name, which must match the provider declared in the manifest.
     */
    private void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (AppUtils.isNougatOrAbove()) {
            pictureUri = FileProvider.getUriForFile(this, getApplicationContext()
                    .getPackageName(), fileManager.createImageFile());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else
            pictureUri = Uri.fromFile(fileManager.createImageFile().getAbsoluteFile());
        AppLogger.debug("URI", pictureUri.toString());
        // With EXTRA_OUTPUT the camera writes the full image to pictureUri, so the result callback
        // crops that URI and ignores the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

        captureImageLauncher.launch(intent);
    }
    /**
     * Used for social accounts, whose email and password cannot be changed here.
     */
    private void hideEmailAndPassword() {
        emailField.setEnabled(false);
        newPasswordLayout.setVisibility(View.GONE);
    }
    /**
     * Sends each field as a text part under the keys the server expects. Social accounts send an
     * empty old_password, and a null otpCode becomes an empty string. Only the city is trimmed.
     */
    private void updateProfile() {
        final HashMap<String, RequestBody> profileMap = new HashMap<>();
        hideKeyboard();
        AppUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_update_profile), false
                , null);
        profileMap.put("old_password", ApiClient.toTextBody(TextUtils.isEmpty(userSession.getSocialId()) ? oldPassword : ""));
        profileMap.put("first_name", ApiClient.toTextBody(firstNameField.getText().toString()));
        profileMap.put("last_name", ApiClient.toTextBody(lastNameField.getText().toString()));
        profileMap.put("new_password", ApiClient.toTextBody(newPasswordField.getText().toString()));
        profileMap.put("phone", ApiClient.toTextBody(phoneField.getText().toString()));
        profileMap.put("user_id", ApiClient.toTextBody(userSession.getUserId()));
        profileMap.put("email", ApiClient.toTextBody(emailField.getText().toString()));
        profileMap.put("country_phone_code", ApiClient.toTextBody(countryCodeText.getText().toString()));
        profileMap.put("city", ApiClient.toTextBody(cityField.getText().toString().trim()));
        profileMap.put("token", ApiClient.toTextBody(userSession.getToken()));
        profileMap.put("otp", ApiClient.toTextBody(TextUtils.isEmpty(otpCode) ? "" : otpCode));

        // The picture part named "pictureData" is added only when a cropped image is waiting;
        // otherwise null is passed for it.
        Call<UserDataResponse> call = !TextUtils.isEmpty(pictureFilePath)
                ? ApiClient.getClient().create(ApiService.class).updateProfile(ApiClient.makeMultipartPart(this, pictureFilePath, "pictureData"), profileMap)
                : ApiClient.getClient().create(ApiService.class).updateProfile(null, profileMap);
        call.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                if (parseContent.isValidResponse(response)) {
                    AppUtils.hideProgress();
                    // a refused save (a wrong code or password) asks for a new code next time
                    if (!response.body().isSuccess()) verifiedPhoneKey = "";
                    // The activity goes back when saveUserData returns true; onProfileUpdated runs
                    // after every valid response, successful or not.
                    if (parseContent.saveUserData(response.body(), false, true)) {
                        onBackPressed();
                    }
                    onProfileUpdated();
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                AppLogger.handleThrowable(ProfileActivity.class.getSimpleName(), t);
                AppUtils.showNetworkError(ProfileActivity.this);
            }
        });
    }
    /**
     * Asks the server to send a verification SMS, with type 1, for the number and code as
     * currently typed. On success the OTP dialog opens; otherwise the error code is shown.
     */
    private void sendOtp() {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phoneField.getText());
            json.put("country_phone_code", countryCodeText.getText().toString());
            json.put("type", 1);
            json.put("user_id", userSession.getUserId());
            json.put("token", userSession.getToken());
            AppUtils.showProgress(this, getResources().getString(R.string.msg_loading), false
                    , null);
            ApiClient.getClient().create(ApiService.class)
                    .sendVerificationOtp(ApiClient.toRequestBody(json))
                    .enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        VerificationResponse verificationResponse = response.body();
                        boolean success = verificationResponse.isSuccess();
                        AppUtils.hideProgress();
                        if (success) {
                            showOtpDialog();
                        } else {
                            AppUtils.showErrorToast(verificationResponse.getErrorCode(),ProfileActivity.this);

                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    AppLogger.handleThrowable(ProfileActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(ProfileActivity.this);

                }
            });
        } catch (JSONException e) {
            // A JSON failure is logged and no request or progress dialog is started.
            AppLogger.handleException("RegisterActivity", e);
        }
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    /**
     * The window token of the focused view is needed to close the keyboard; with no focused view
     * nothing is done.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The phone checks run even when a name or password check has already failed, so the last
     * error set is the one that counts and the phone field takes focus. A password may be empty,
     * but trimmed text such as "abc12", 5 characters, is rejected for being under 6.
     */
    protected boolean validateInputs() {
        String errorMsg = null;
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_enter_name);
            firstNameField.requestFocus();
            firstNameField.setError(errorMsg);
        } else if (!TextUtils.isEmpty(newPasswordField.getText().toString().trim()) && newPasswordField.getText().toString().trim().length() < 6) {
            errorMsg = getString(R.string.msg_enter_valid_password);
            newPasswordField.requestFocus();
            newPasswordField.setError(errorMsg);
            // CLEAR hides the visibility toggle so it does not cover the error icon; the
            // TextWatcher from onCreate restores MULTIPLY on the next edit.
            passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
        }
        if (TextUtils.isEmpty(phoneField.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_enter_number);
            phoneField.requestFocus();
            phoneField.setError(errorMsg);
        } else if (phoneField.getText().toString().length() > phoneMaxLength || phoneField.getText().toString().length() < phoneMinLength) {
            errorMsg = getPhoneLengthErrorMessage(phoneMinLength, phoneMaxLength);
            phoneField.requestFocus();
            phoneField.setError(errorMsg);
        }

        return TextUtils.isEmpty(errorMsg);
    }


    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) showLoading();
        else hideLoading();
    }

    /**
     * && binds tighter than ||, so the request is made when the camera is missing, or when the
     * device is below API 33 and storage is missing; otherwise a picker dialog offers camera or
     * gallery.
     */
    protected void showImagePicker() {
        if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_GALLERY);


        } else {
                imagePickerDialog = new ImagePickerDialog(ProfileActivity.this) {
                @Override
                public void onCameraClick() {
                    imagePickerDialog.dismiss();
                    openCamera();
                }

                @Override
                public void onGalleryClick() {
                    imagePickerDialog.dismiss();
                    openGallery();
                }
            };
            imagePickerDialog.show();
        }
    }

    @Override
    public void onRetry() {
        retry();
    }

    @Override
    public void setRefreshing(boolean isRefresh) {
        if (isRefresh) showRefreshing();
        else hideRefreshing();
    }

    @Override
    public void onSwipeRefresh() {
        refreshData();
    }

    /**
     * Routes results delivered the old way: the cropper's result and the three other request
     * codes. A camera result is cropped only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case PERMISSION_GALLERY:
                showImagePicker();
                break;
            case CROP_IMAGE_REQUEST:
                handleCropResult(resultCode, intent);
                break;
            case GET_IMAGE_FROM_GALLERY:
                handleGalleryResult(intent);
                break;
            case TAKE_IMAGE_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    cropCapturedImage();
                }
                break;

        }
    }


    @Override
    public void onBackPressed() {
        // The slide animations are set after finishing, so the return uses them instead of the
        // default transition.
        super.onBackPressed();
        AppUtils.hideSoftKeyboard(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarIcon:
                if (isEditing) {
                    // Example: the session holds "+1" and "5550100" and the user types "5550199";
                    // the number differs and the key is empty, so an SMS is requested. Once the
                    // code is entered the key becomes "+15550199", and later taps go straight to
                    // the password step unless a refused save clears it.
                    if (validateInputs())
                        // A changed phone number needs an OTP unless it was already verified
                        if (userSession.isSmsVerificationEnabled()
                                && (!TextUtils.equals(phoneField.getText().toString(), userSession.getContactNumber()) || !TextUtils.equals(countryCodeText.getText().toString(), userSession.getCountryPhoneCode()))
                                && !TextUtils.equals(verifiedPhoneKey, countryCodeText.getText().toString() + phoneField.getText().toString()))
                            sendOtp();
                        else
                            verifyAccountThenSave();

                } else {
                    // The first tap enters edit mode and swaps the icon for the done icon.
                    setFieldsEditable(true);
                    isEditing = true;
                    setToolbarRightIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
                }
                break;

            case R.id.ivProfileImage:
                showImagePicker();
                break;
            case R.id.btnChangePassword:
                // Cancelling clears the typed text, so updateProfile then sends an empty
                // new_password.
                if (newPasswordField.isEnabled()) {
                    newPasswordField.setEnabled(false);
                    changePasswordButton.setText(getResources().getString(R.string.text_change));
                    newPasswordField.getText().clear();
                } else {
                    newPasswordField.setEnabled(true);
                    changePasswordButton.setText(getResources().getString(R.string.text_cancel));
                    newPasswordField.requestFocus();

                }
                break;
        }
    }
    /**
     * Registered as a field so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult != null && activityResult.getResultCode() == Activity.RESULT_OK) {
                        handleGalleryResult(activityResult.getData());
                    }
                }
            });
    /**
     * On RESULT_OK the image is already in the file passed as EXTRA_OUTPUT, so the cropper starts
     * from pictureUri.
     */
    ActivityResultLauncher<Intent> captureImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    if (activityResult != null && activityResult.getResultCode() == Activity.RESULT_OK) {
                        cropCapturedImage();
                    }
                }
            });


    /**
     * The views are looked up before populateFields and setFieldsEditable, which use them.
     * countries is assigned before loadCountryCodes, whose network callback walks that list.
     * Social accounts then get their email and password controls hidden, and both gender layouts
     * are always hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Window window = this.getWindow();
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_yellow));

        tripsText=findViewById(R.id.tvTrips);
        parcelText=findViewById(R.id.tvParcel);
        bookingText=findViewById(R.id.tvBooking);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_profile));
        setToolbarRightIcon(AppCompatResources.getDrawable(this, R.drawable.ic_mode_edit_black_24dp), this);
        fileManager= new ImageFileHelper(this);
        isEditing = false;
        emailField = findViewById(R.id.etProfileEmail);
        firstNameField = findViewById(R.id.etProfileFirstName);
        lastNameField = findViewById(R.id.etProfileLastName);
        addressField = findViewById(R.id.etProfileAddress);
        zipCodeField = findViewById(R.id.etProfileZipCode);
        phoneField = findViewById(R.id.etProfileContactNumber);
        newPasswordField = findViewById(R.id.etNewPassword);
        cityField = findViewById(R.id.etProfileCity);

        countryCodeText = findViewById(R.id.tvProfileCountryCode);
        countryCodeText.setOnClickListener(this);
        profileImage = findViewById(R.id.ivProfileImage);
        progressView = findViewById(R.id.ivProgressBarProfile);
        emailLayout = findViewById(R.id.llEmail);
        newPasswordLayout = findViewById(R.id.llNewPassword);
        genderSelectLayout = findViewById(R.id.llSelectGender);
        genderLayout = findViewById(R.id.llGender);
        changePasswordButton = findViewById(R.id.btnChangePassword);
        passwordLayout = findViewById(R.id.tilPassword);
        changePasswordButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        // The new password field starts disabled and empty, and only the change password button
        // enables it.
        newPasswordField.setEnabled(false);
        newPasswordField.getText().clear();
        populateFields();
        setFieldsEditable(false);
        countries = parseContent.getCountryCodes();
        loadCountryCodes();
        if (!TextUtils.isEmpty(userSession.getSocialId())) {
            hideEmailAndPassword();
        }
        genderSelectLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        // Any edit to the new password restores the toggle tint that validateInputs cleared.
        newPasswordField.addTextChangedListener((new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        }));


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PERMISSION_GALLERY results with a non-empty array are handled; an interrupted
        // request returns an empty array and is ignored.
        if (grantResults.length > 0 && requestCode == PERMISSION_GALLERY) {
            handlePermissionResult(grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A saved URI means a picture was in progress. Edit mode is turned back on here because
        // this runs after onCreate has disabled the fields.
        pictureUri = savedInstanceState.getParcelable("picUri");
        if (pictureUri != null) {
            setFieldsEditable(true);
            isEditing = true;
            setToolbarRightIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the base class's network and callback hooks each time it
        // resumes.
        setNetworkListener(this);
        registerCallbacks(this);
    }
    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        // Stored before the super call under the same key that onRestoreInstanceState reads.
        saveInstanceState.putParcelable("picUri", pictureUri);
        super.onSaveInstanceState(saveInstanceState);
    }


}
