/*
 * Exercises the screen that collects a rider's required documents, driving it through Robolectric
 * against the test backend that BackendTestCase provides. Each test seeds the backend, opens
 * DocumentActivity, taps list rows to open the per-document upload dialog, and checks the toasts,
 * the stored upload and the next activity started. The helpers chain in a fixed order: open waits
 * for the list request, tapRow lays the list out and returns the newest dialog, pickImage feeds a
 * gallery result into that dialog, and submitShows checks the refusal toast.
 * AppPrefs.getDocumentUploaded is the shared flag that turns to 1 once nothing is left to upload.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.BackendServer;
import utils.AppPrefs;

public class DocumentActivityTest extends BackendTestCase {

    /**
     * Builds the activity with the given intent and blocks until the first backend request has
     * been recorded, so the document list load is under way before a test touches the screen.
     */
    private DocumentActivity open(Intent intent) {
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        waitForRequests(1);
        return documents;
    }

    /** Taps a row of the list as a finger does, and returns the upload dialog it opens. */
    private static Dialog tapRow(DocumentActivity activity, int position) {
        // Runs queued main-looper work for a second first, so the adapter has been bound with the
        // loaded documents before any rows are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);
        // Robolectric does not lay views out by itself, so the list is measured and laid out at
        // 1000 by 1000 pixels; without this getChildAt returns no row and row heights are zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(position);
        // Aims at the row's vertical centre, e.g. a row with top 200 and height 150 is touched at
        // y 275, with x fixed at 10 inside the list.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap gesture delivered through
        // the list's touch handling rather than a direct performClick on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        return ShadowDialog.getLatestDialog();
    }

    private static void pickImage(DocumentActivity activity, Dialog dialog) throws Exception {
        // Writes a real three-byte file into the cache directory so the returned file URI points
        // at something that exists.
        File picture = new File(activity.getCacheDir(), "doc.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Opens the image source chooser from the upload dialog, picks the gallery, then answers
        // the gallery request with RESULT_OK and the file URI, as if the user had chosen that
        // picture.
        dialog.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static void submitShows(Dialog dialog, String toast) {
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noneRequiredGoesStraightOnToTheApp() throws Exception {
        // An empty document list in the backend catalogue means there is nothing to upload.
        server.catalogue().getJSONObject("account").put("documents", new JSONArray());
        signedInRider();
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        // The activity is built without open(), so the test polls until it has started another
        // activity instead of counting requests.
        waitFor(() -> shadowOf(documents).peekNextStartedActivity() != null);
        assertEquals("com.belvitro.user.MainDrawerActivity", shadowOf(documents).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppPrefs.getDocumentUploaded());
    }

    @Test
    public void eachDocumentIsUploadedThenTheAppOpens() throws Exception {
        JSONObject rider = signedInRider();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DocumentActivity documents = open(new Intent());
        // Submitting the whole screen before any upload is refused.
        documents.findViewById(R.id.btnSubmitDocument).performClick();
        assertEquals("Upload all the documents to go on.", ShadowToast.getTextOfLatestToast());

        Dialog idCard = tapRow(documents, 0);
        assertEquals("National ID card", ((TextView) idCard.findViewById(R.id.tvDocumentTitle)).getText().toString());
        submitShows(idCard, "Enter the document number.");
        ((EditText) idCard.findViewById(R.id.etDocumentNumber)).setText("A123");
        // Each refusal toast shows that the dialog checks the number first, then the expiry date,
        // then the picture.
        submitShows(idCard, "Choose an expiry date in the future.");
        idCard.findViewById(R.id.etExpireDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the date listener posted to the main looper run before submitting again.
        shadowOf(Looper.getMainLooper()).idle();
        submitShows(idCard, "Choose a picture of the document.");
        pickImage(documents, idCard);
        // Records the request count so the wait below ends only after the upload request itself
        // has arrived.
        int asked = server.requests.size();
        idCard.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        waitForRequests(asked + 1);
        JSONObject upload = rider.getJSONObject("documents").getJSONObject("doc_id_card");
        assertEquals("A123", upload.getString("unique_code"));
        assertTrue(upload.getString("document_picture").startsWith("uploads/"));
        // Only one of the two documents is uploaded here, so the flag stays 0.
        assertEquals(0, AppPrefs.getDocumentUploaded());
        RecyclerView list = documents.findViewById(R.id.rcvDocumentList);
        // Lays the list out again so the rebound first row shows its new status.
        list.layout(0, 0, 1000, 1000);
        assertEquals("Uploaded", ((TextView) list.getChildAt(0).findViewById(R.id.tvDocumentStatus)).getText().toString());

        Dialog photo = tapRow(documents, 1);
        pickImage(documents, photo);
        photo.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // The second upload completes the set, after which the screen's submit button opens the
        // main drawer.
        waitFor(() -> AppPrefs.getDocumentUploaded() == 1);
        documents.findViewById(R.id.btnSubmitDocument).performClick();
        assertEquals("com.belvitro.user.MainDrawerActivity", shadowOf(documents).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPictureStaysWithItsDocumentAndTheExpiryIsSentInUtc() throws Exception {
        // The default time zone is saved and restored in the finally block so the UTC+3 setting
        // cannot leak into other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Mogadishu"));
        try {
            JSONObject rider = signedInRider();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            DocumentActivity documents = open(new Intent());
            Dialog idCard = tapRow(documents, 0);
            // A picture chosen for the ID card and then cancelled must not reach the photo row,
            // whose dialog still asks for a picture.
            pickImage(documents, idCard);
            idCard.findViewById(R.id.btnDialogDocumentCancel).performClick();
            submitShows(tapRow(documents, 1), "Choose a picture of the document.");
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDocumentCancel).performClick();

            idCard = tapRow(documents, 0);
            ((EditText) idCard.findViewById(R.id.etDocumentNumber)).setText("A123");
            idCard.findViewById(R.id.etExpireDate).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month 5 is June because DatePicker months are zero-based; the expected time traces
            // as 23:59 local on 15 June minus 3 hours, giving 20:59 UTC.
            picker.updateDate(2030, 5, 15);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            pickImage(documents, idCard);
            int asked = server.requests.size();
            idCard.findViewById(R.id.btnDialogDocumentSubmit).performClick();
            waitForRequests(asked + 1);
            // the end of 15 June in Mogadishu (UTC+3)
            assertTrue(rider.getJSONObject("documents").getJSONObject("doc_id_card").getString("expired_date").startsWith("2030-06-15T20:59:00."));
            // The photo document was never submitted, so the backend holds no entry for it.
            assertFalse(rider.getJSONObject("documents").has("doc_photo"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void failedLoadsAndUploadsCloseTheProgress() throws Exception {
        signedInRider();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Keeps the real route so it can be put back after the failing one has been tried.
        BackendServer.Route documentsRoute = server.route("user/get_documents");
        server.route("user/get_documents", request -> {
            throw new IllegalStateException("down");
        });
        Robolectric.buildActivity(DocumentActivity.class).setup();
        waitFor(() -> "The server could not answer. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The newest dialog is the progress indicator, which must be dismissed after the failed
        // load.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.route("user/get_documents", documentsRoute);
        DocumentActivity documents = open(new Intent());
        Dialog photo = tapRow(documents, 1);
        pickImage(documents, photo);
        // With the server stopped, the upload fails at the network level instead of with a server
        // error.
        server.stop();
        photo.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        waitForNetworkError();
        // Clearing toasts makes the second network error check depend on the new activity's own
        // failed load, not on the earlier upload toast.
        ShadowToast.reset();
        Robolectric.buildActivity(DocumentActivity.class).setup();
        waitForNetworkError();
    }

    @Test
    public void pastExpiryIsRefused() throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The stored ID card is already uploaded, but its expiry lies three days (3 × 86400000 ms)
        // in the past.
        signedInRider().put("documents", new JSONObject().put("doc_id_card", new JSONObject().put("document_picture", "uploads/a.jpg")
                .put("unique_code", "A1").put("expired_date", iso.format(new Date(System.currentTimeMillis() - 3 * 86400000L))).put("is_uploaded", 1)));
        DocumentActivity documents = open(new Intent());
        submitShows(tapRow(documents, 0), "Choose an expiry date in the future.");
        // The refusal happens in the dialog, so no upload request reaches the backend.
        assertTrue(server.requests.stream().noneMatch(request -> request.startsWith("user/upload_document")));
    }

    @Test
    public void backReturnsToTheDrawerOrAsksToLogOut() throws Exception {
        signedInRider();
        // Opened from the drawer, back just finishes the screen.
        DocumentActivity fromDrawer = open(new Intent().putExtra("is_click_inside_drawer", true));
        fromDrawer.onBackPressed();
        assertTrue(fromDrawer.isFinishing());

        DocumentActivity afterLogin = open(new Intent());
        afterLogin.onBackPressed();
        // Opened after login, back asks for confirmation; accepting clears the token and returns
        // to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        assertNull(AppPrefs.getToken());
        assertEquals(MainActivity.class.getName(), shadowOf(afterLogin).getNextStartedActivity().getComponent().getClassName());
    }
}
