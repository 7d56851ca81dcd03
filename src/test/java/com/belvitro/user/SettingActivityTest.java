/*
 * Drives SettingActivity under Robolectric against the test server: sound switches kept in
 * AppPrefs, the version label, and emergency contacts picked from the phone book, then shared and
 * deleted through the server. The Contacts provider, registered for the contacts authority,
 * answers every query with the same row, so any picked Uri yields the same person. Requests are
 * awaited as running totals: one on opening, then one for each add, share toggle and delete.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import utils.AppPrefs;

public class SettingActivityTest extends BackendTestCase {

    /** The phone book: one picked phone row. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the Uri, projection and selection; the number's dash and space are stripped
            // by the app, as the "612345600" asserted below shows.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"Hodan", "1", "612-345 600"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private SettingActivity openSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Opening makes one request, and later waits count on from it.
        waitForRequests(1);
        return settings;
    }

    @Test
    public void soundSwitchesAreStoredAndVersionShown() throws Exception {
        signedInRider();
        SettingActivity settings = openSettings();
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
        // Clicking one switch turns only that sound off; the trip status sound stays on.
        settings.findViewById(R.id.switchDriverArrivedSound).performClick();
        assertFalse(AppPrefs.isDriverArrivedSoundOn());
        assertTrue(AppPrefs.isTripStatusSoundOn());
    }

    @Test
    public void pickedContactIsAddedSharedAndDeletedOnTheServer() throws Exception {
        JSONObject rider = signedInRider();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted and the provider registered before opening, so the query after
        // the pick can read the row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        SettingActivity settings = openSettings();
        ShadowActivity shadow = shadowOf(settings);
        settings.findViewById(R.id.btnAddContact).performClick();
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The returned data Uri only has to be a contacts Uri, since the provider ignores which
        // row it names.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        waitForRequests(2);
        JSONObject contact = rider.getJSONArray("emergency_contacts").getJSONObject(0);
        assertEquals("612345600", contact.getString("phone"));
        // A newly added contact always shares ride details (1) until its switch is turned off.
        assertEquals(1, contact.getInt("is_always_share_ride_detail"));

        RecyclerView list = settings.findViewById(R.id.rcvEmergencyContact);
        // measure(0, 0) is an unspecified measure; with the layout that follows it makes the list
        // bind its row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("Hodan", ((TextView) row.findViewById(R.id.tvContactName)).getText().toString());
        // Toggling is the third request and stores 0; delete is the fourth and empties both the
        // server list and the adapter.
        row.findViewById(R.id.switchAlwaysShare).performClick();
        waitForRequests(3);
        assertEquals(0, contact.getInt("is_always_share_ride_detail"));
        row.findViewById(R.id.btnDeleteContact).performClick();
        waitForRequests(4);
        assertEquals(0, rider.getJSONArray("emergency_contacts").length());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void networkFailuresCloseTheProgressAndTellTheRider() throws Exception {
        // One seeded contact gives a row whose switch and delete button can be tried with the
        // server stopped.
        signedInRider().put("emergency_contacts", new JSONArray().put(new JSONObject().put("_id", "c0").put("name", "N0").put("phone", "610000000")));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        SettingActivity settings = openSettings();
        server.stop();
        RecyclerView list = settings.findViewById(R.id.rcvEmergencyContact);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Each of the two actions fails on its own; toasts are reset so every check sees only its
        // own failure.
        for (int id : new int[]{R.id.switchAlwaysShare, R.id.btnDeleteContact}) {
            list.getChildAt(0).findViewById(id).performClick();
            waitForNetworkError();
            ShadowToast.reset();
        }
        settings.findViewById(R.id.btnAddContact).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        waitForNetworkError();

        ShadowToast.reset();
        Robolectric.buildActivity(SettingActivity.class).setup();
        waitForNetworkError();
    }

    @Test
    public void sixthContactIsNotOffered() throws Exception {
        JSONArray contacts = new JSONArray();
        for (int i = 0; i < 5; i++) {
            // Five contacts, c0 to c4, with phones 610000000 to 610000004.
            contacts.put(new JSONObject().put("_id", "c" + i).put("name", "N" + i).put("phone", "61000000" + i));
        }
        signedInRider().put("emergency_contacts", contacts);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        SettingActivity settings = openSettings();
        assertEquals(5, ((RecyclerView) settings.findViewById(R.id.rcvEmergencyContact)).getAdapter().getItemCount());
        // At five contacts the add button gives the limit toast and no picker is started.
        assertEquals(View.GONE, settings.findViewById(R.id.tvMaxContacts).getVisibility());
        settings.findViewById(R.id.btnAddContact).performClick();
        assertEquals("You can add up to 5 emergency contacts.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }
}
