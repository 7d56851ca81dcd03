/*
 * Drives ProfileActivity under Robolectric against the test server, checking what the screen
 * shows, what saving sends, and what ends up in the rider's record and in AppPrefs. The first tap
 * on the toolbar icon makes the fields editable and each later tap saves. A save asks for the
 * current password in a dialog, which save and answerPassword fill and confirm, while a changed
 * phone first goes through a code dialog handled by enterCode. Permissions are granted on app
 * before the screen opens, so the picture flows see them from the start.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitro.user.models.singleton.CurrentTrip;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import utils.AppPrefs;

public class ProfileActivityTest extends BackendTestCase {

    /**
     * Assertions read it after saving, so it reflects what the server stored.
     */
    private JSONObject rider;

    private ProfileActivity openProfile() throws Exception {
        rider = signedInRider();
        // Country codes are cleared so each opening starts from the same state; openProfile then
        // waits until two requests in all have been made.
        CurrentTrip.getInstance().setCountryCodes(null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitForRequests(2);
        return profile;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps save, then answers the current-password dialog. */
    private static void save(ProfileActivity profile, String currentPassword) {
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        answerPassword(currentPassword);
    }

    private static void answerPassword(String currentPassword) {
        // Takes whichever dialog is newest, so it must run right after the action that opened the
        // password dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogInput)).setText(currentPassword);
        dialog.findViewById(R.id.btnDialogPositive).performClick();
    }

    @Test
    public void showsTheRiderAndTheServersCounts() throws Exception {
        // The counts come back from the server later, hence waitFor; "Asha" and "+252" come from
        // the signed-in rider, and the fields stay disabled until editing starts.
        signedInRider().put("total_booking", 3).put("total_parcel", 2).put("completed_request", 7);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> "3".equals(text(profile, R.id.tvBooking)));
        assertEquals("2", text(profile, R.id.tvParcel));
        assertEquals("7", text(profile, R.id.tvTrips));
        assertEquals("Asha", text(profile, R.id.etProfileFirstName));
        assertEquals("+252", text(profile, R.id.tvProfileCountryCode));
        assertFalse(profile.findViewById(R.id.etProfileFirstName).isEnabled());
    }

    @Test
    public void editedNameAndNewPasswordAreSaved() throws Exception {
        ProfileActivity profile = openProfile();
        // This tap enters edit mode; save taps again to send.
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        type(profile, R.id.etProfileFirstName, "Amina");
        profile.findViewById(R.id.btnChangePassword).performClick();
        type(profile, R.id.etNewPassword, "newpass1");
        save(profile, "secret1");
        // A successful save finishes the screen and also writes the new first name to AppPrefs.
        waitFor(profile::isFinishing);
        assertEquals("Amina", rider.getString("first_name"));
        assertEquals("newpass1", rider.getString("password"));
        assertEquals("Amina", AppPrefs.getFirstName());
    }

    @Test
    public void savingChecksNameCurrentPasswordAndChangedPhone() throws Exception {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        // A one-space name is refused with a field error before any request, so the count stays at
        // the two made on opening.
        type(profile, R.id.etProfileFirstName, " ");
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        assertEquals("Enter your name.", ((EditText) profile.findViewById(R.id.etProfileFirstName)).getError().toString());
        assertEquals(2, server.requests.size());

        type(profile, R.id.etProfileFirstName, "Amina");
        // A wrong current password gets the server's error toast, leaves the name as it was and
        // keeps the screen open.
        save(profile, "wrong");
        waitFor(() -> "Wrong phone number or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha", rider.getString("first_name"));
        assertFalse(profile.isFinishing());

        // the server keeps the code it sent and checks the one typed
        type(profile, R.id.etProfileContactNumber, "612345679");
        // Changing the phone from 612345678 to 612345679 puts a code dialog before the password;
        // the wrong code leaves the old phone stored.
        enterCode(profile, "000000");
        waitFor(() -> "The code is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("612345678", rider.getString("phone"));
        enterCode(profile, null);
        waitFor(profile::isFinishing);
        assertEquals("612345679", rider.getString("phone"));
    }

    /** Taps save, types the code (null: the one the server sent) into the dialog and confirms with the password. */
    private void enterCode(ProfileActivity profile, String code) throws Exception {
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        // The code dialog appears only after a request, so it is waited for rather than read at
        // once.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etSmsOtp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.etSmsOtp)).setText(code != null ? code : rider.getJSONObject("phone_otp").getString("code"));
        otp.findViewById(R.id.btnOtpVerify).performClick();
        answerPassword("secret1");
    }

    @Test
    public void networkFailuresCloseTheProgressAndTellTheRider() throws Exception {
        ProfileActivity profile = openProfile();
        server.stop();
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        // The first tap enters edit mode and save taps again; that save fails on the stopped
        // server.
        save(profile, "secret1");
        waitForNetworkError();
        ShadowToast.reset();
        type(profile, R.id.etProfileContactNumber, "612345679");
        // With the phone changed, this tap sends the code request, which fails too.
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        waitForNetworkError();

        ShadowToast.reset();
        CurrentTrip.getInstance().setCountryCodes(null);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        waitForNetworkError();
    }

    @Test
    public void theCameraIsAskedForWhenOnlyStorageIsGranted() throws Exception {
        // With only storage granted, tapping the picture asks for CAMERA and shows no chooser with
        // a camera button.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.ivToolbarIcon).performClick();
        profile.findViewById(R.id.ivProfileImage).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera) == null);
    }

    @Test
    public void photoFromCameraOrGalleryIsCroppedAndUploaded() throws Exception {
        // from Android 13 on (the test runs 15) storage is never granted: the camera alone opens the picker
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted, tapping the picture opens a chooser with camera and gallery
        // buttons.
        ProfileActivity profile = openProfile();
        ShadowActivity shadow = shadowOf(profile);
        profile.findViewById(R.id.ivToolbarIcon).performClick();

        profile.findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a Uri under the app's own authority.
        assertEquals("com.belvitro.user", output.getAuthority());
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // The camera's result goes to the cropper with the same Uri as its source; the crop
        // request is taken off so the gallery's request comes next.
        assertEquals(output, shadow.peekNextStartedActivityForResult().intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
        shadow.getNextStartedActivityForResult();

        // A small file in the cache directory is returned as the gallery pick through a file Uri.
        File picture = new File(profile.getCacheDir(), "gallery.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        profile.findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The cropper really runs on the crop intent, and its result code and intent are handed
        // back to the profile.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        save(profile, "secret1");
        waitFor(profile::isFinishing);
        // After the save the server keeps the picture as "uploads/<rider id>.jpg", and AppPrefs
        // holds the server URL joined to that path.
        assertEquals("uploads/" + rider.getString("_id") + ".jpg", rider.getString("picture"));
        assertEquals(server.url() + rider.getString("picture"), AppPrefs.getProfileImageUrl());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
