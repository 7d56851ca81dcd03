/*
 * Exercises the parcel screens against the test backend: sending a parcel from Parcel_Activity
 * once a city and an area are picked, listing a rider's own parcels, listing the areas of the
 * rider's country, and the error paths when a route throws or the server is stopped. The helpers
 * call, dialog, next, open, row and text come from BusBookingTest. send clicks the send button,
 * accepts the confirmation dialog and returns the latest toast, or null when the form raised none.
 * sendOnServer adds parcels through the server's parcel/add call directly, so the list screen has
 * data without going through the form.
 */
package com.belvitro.user;

import static com.belvitro.user.BusBookingTest.call;
import static com.belvitro.user.BusBookingTest.dialog;
import static com.belvitro.user.BusBookingTest.next;
import static com.belvitro.user.BusBookingTest.open;
import static com.belvitro.user.BusBookingTest.row;
import static com.belvitro.user.BusBookingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import utils.AppPrefs;

public class ParcelTest extends BackendTestCase {

    /** Confirms sending; the toast says what the form still lacks. */
    static String send(Parcel_Activity parcel) {
        // Clearing toasts first means a null result shows that this click raised no toast.
        ShadowToast.reset();
        parcel.findViewById(R.id.btnSendParcel).performClick();
        // The toast is read only after the confirmation dialog has been accepted.
        dialog().findViewById(R.id.btnDialogPositive).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Parcel_Activity parcel, int id, String text) {
        ((TextView) parcel.findViewById(id)).setText(text);
    }

    @Test
    public void aParcelToAnAreaIsSentAndTheOfficeAlertedOnceEachFieldIsFilled() throws Exception {
        JSONObject rider = signedInRider();
        Parcel_Activity parcel = open(Parcel_Activity.class, null);
        View screen = parcel.getWindow().getDecorView();
        assertEquals("Asha Ali", text(screen, R.id.tvSenderName));
        assertEquals("612345678", text(screen, R.id.tvsenderPhone));
        // The area note stays hidden until a destination city is set.
        assertEquals(View.GONE, parcel.findViewById(R.id.llprofilenote).getVisibility());

        parcel.findViewById(R.id.tvtoCityReceiver).performClick();
        Intent pick = next(parcel);
        // The city picker is opened with cityKey "3".
        assertEquals("3", pick.getStringExtra("cityKey"));
        CityListActivity cities = open(CityListActivity.class, pick);
        // Row 2 of the picker is Burao, which comes back into a newly built Parcel_Activity.
        row(cities.findViewById(R.id.rcvCityList), 2).performClick();
        parcel = open(Parcel_Activity.class, next(cities));
        screen = parcel.getWindow().getDecorView();
        assertEquals("Burao", text(screen, R.id.tvtoCityReceiver));
        RecyclerView areas = parcel.findViewById(R.id.rcvAreasList);
        // Burao's single area loads after the screen opens, and the note then shows.
        waitFor(() -> areas.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, parcel.findViewById(R.id.llprofilenote).getVisibility());
        row(areas, 0).performClick();

        // Picking row 0 of the screen's own city list, Hargeisa as the sent record shows, clears
        // the chosen area and reloads two areas.
        row(parcel.findViewById(R.id.rcvCityList), 0).performClick();
        assertEquals("", text(screen, R.id.tvreceivearea));
        waitFor(() -> areas.getAdapter().getItemCount() == 2);
        assertEquals("Jigjiga Yar", text(row(areas, 0), R.id.tvTitle));
        type(parcel, R.id.etReceiverPhoneNo, "612000111");
        // The checks run in a fixed order: contents, receiver name, phone length, then area. Each
        // message names the first gap left.
        assertEquals("Write what is in the parcel.", send(parcel));
        type(parcel, R.id.note, "Books");
        assertEquals("Enter the receiver's name.", send(parcel));
        type(parcel, R.id.etReceiverFirstName, "Faadumo");
        type(parcel, R.id.etReceiverPhoneNo, "");
        assertEquals("The phone number must have 9 digits.", send(parcel));
        type(parcel, R.id.etReceiverPhoneNo, "612000111");
        // The area message says "city", but it appears here because no area is picked after the
        // reload.
        assertEquals("Choose the city you go to.", send(parcel));
        row(areas, 0).performClick();
        assertEquals("Jigjiga Yar", text(screen, R.id.tvreceivearea));
        // A null toast means every check passed and the parcel was sent.
        assertEquals(null, send(parcel));

        waitFor(() -> "Your parcel was sent".equals(dialogText(R.id.tvDailogTitle)));
        JSONObject sent = ((JSONArray) call(server, "parcel/list?user_id=" + rider.getString("_id"), null)).getJSONObject(0);
        assertEquals("Hargeisa", sent.getString("receiverCity"));
        assertEquals("Jigjiga Yar", sent.getString("receiverArea"));
        assertEquals(3, sent.getInt("totalAmount"));
        // Sending also raises an alert request that names the sender.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("parcel/send_alert")
                && r.contains("Alert !!! New Parcel From app Asha Ali")));
    }

    static void sendOnServer(BackendTestCase test, String phone, String receiver, String city, String area, String sentOn) throws Exception {
        call(test.server, "parcel/add", new JSONObject().put("senderPhoneNumber", phone).put("receiverName", receiver)
                .put("receiverCity", city).put("receiverArea", area).put("status", "Pending").put("created_on", sentOn));
    }

    @Test
    public void myParcelsAreListedNewestFirstAndLeadToSendingAnother() throws Exception {
        signedInRider();
        sendOnServer(this, "612345678", "Older", "Hargeisa", "Koodbuur", "01/02/2030 10:00:00");
        sendOnServer(this, "612345678", "Newer", "Berbera", "Port area", "01/03/2030 09:00:00");
        // This parcel belongs to another phone, so the rider's list holds only the first two.
        sendOnServer(this, "699999999", "Someone else's", "Burao", "Market", "01/04/2030 09:00:00");
        GetParcelActivity parcels = open(GetParcelActivity.class, null);
        RecyclerView list = parcels.findViewById(R.id.rcvParcelList);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Port area, Berbera", text(row(list, 0), R.id.tvTitle));
        // The detail line reads: receiver, status, creation time, then the amount in SHL.
        assertEquals("To Newer · Pending · 01/03/2030 09:00:00 · SHL 5", text(row(list, 0), R.id.tvDetail));
        assertEquals("Koodbuur, Hargeisa", text(row(list, 1), R.id.tvTitle));

        // The new-parcel row and the toolbar button both open the send form, and the form's
        // toolbar button leads back to the list.
        parcels.findViewById(R.id.llNewActivity).performClick();
        assertEquals(Parcel_Activity.class.getName(), next(parcels).getComponent().getClassName());
        parcels.findViewById(R.id.tvToolbarRightButton).performClick();
        Intent send = next(parcels);
        assertEquals(Parcel_Activity.class.getName(), send.getComponent().getClassName());
        Parcel_Activity parcel = open(Parcel_Activity.class, send);
        parcel.findViewById(R.id.tvToolbarRightButton).performClick();
        assertEquals(GetParcelActivity.class.getName(), next(parcel).getComponent().getClassName());
    }

    @Test
    public void areaListShowsTheParcelAreasOfTheRidersCountry() throws Exception {
        signedInRider();
        AreaListActivity areas = open(AreaListActivity.class, null);
        RecyclerView list = areas.findViewById(R.id.rcvAreaList);
        // The four areas are expected in the order shown: the first is Jigjiga Yar in Hargeisa,
        // and the fourth costs SHL 6.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Jigjiga Yar, Hargeisa", text(row(list, 0), R.id.tvTitle));
        assertEquals("SHL 6", text(row(list, 3), R.id.tvDetail));
        // The area request carries the rider's dial code as its origin.
        assertTrue(server.requests.get(server.requests.size() - 1).contains("\"origin\":\"+252\""));
    }

    @Test
    public void theReceiverPhoneIsSentAsTypedAndAFailedSendOrLoadIsShown() throws Exception {
        JSONObject rider = signedInRider();
        // With a city already saved in the session, the form loads that city's area on open
        // without the picker.
        AppPrefs.setSelectedCity("Burao");
        Parcel_Activity parcel = open(Parcel_Activity.class, null);
        RecyclerView areas = parcel.findViewById(R.id.rcvAreasList);
        waitFor(() -> areas.getAdapter().getItemCount() == 1);
        row(areas, 0).performClick();
        type(parcel, R.id.etReceiverFirstName, "Faadumo");
        type(parcel, R.id.note, "Books");
        type(parcel, R.id.etReceiverPhoneNo, "061200011");
        assertEquals(null, send(parcel));
        waitFor(() -> "Your parcel was sent".equals(dialogText(R.id.tvDailogTitle)));
        JSONObject sent = ((JSONArray) call(server, "parcel/list?user_id=" + rider.getString("_id"), null)).getJSONObject(0);
        // The leading zero is kept; the number goes out as typed.
        assertEquals("061200011", sent.get("receiverPhoneNumber"));
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("parcel/send_alert")));
        // Waiting on every request so far lets the send and its alert finish before the add route
        // is replaced.
        waitForRequests(server.requests.size());

        // the server fails to answer: its error is shown and the progress dialog goes
        server.route("parcel/add", request -> {
            throw new IllegalStateException("down");
        });
        // A number with a dash passes the form's checks and is sent unchanged, as the last request
        // shows.
        type(parcel, R.id.etReceiverPhoneNo, "61-200011");
        assertEquals(null, send(parcel));
        waitFor(() -> "The server could not answer. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
        assertTrue(server.requests.get(server.requests.size() - 1).contains("\"receiverPhoneNumber\":\"61-200011\""));

        // With the server stopped, both the send and the area reload after picking a city must
        // report the network failure.
        server.stop();
        send(parcel);
        waitForNetworkError();
        ShadowToast.reset();
        row(parcel.findViewById(R.id.rcvCityList), 0).performClick();
        waitForNetworkError();
    }

    @Test
    public void myParcelsAndTheAreaListShowAFailedLoad() throws Exception {
        signedInRider();
        // A throwing list route must show the generic error and dismiss the progress dialog.
        server.route("parcel/list", request -> {
            throw new IllegalStateException("down");
        });
        open(GetParcelActivity.class, null);
        waitFor(() -> "The server could not answer. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());

        server.stop();
        ShadowToast.reset();
        open(GetParcelActivity.class, null);
        waitForNetworkError();
        ShadowToast.reset();
        // The area list reports a network failure in the same way.
        open(AreaListActivity.class, null);
        waitForNetworkError();
    }
}
