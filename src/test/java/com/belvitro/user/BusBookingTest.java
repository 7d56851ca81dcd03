/*
 * Exercises the bus-ticket screens against a local backend that holds routes, seats and bookings,
 * and that the tests also call directly over HTTP. Every test goes from the city and date search,
 * through the bus list and seat map, to booking with or without mobile-money payment, and then to
 * the rider's bookings and their cancellation. The helpers open activities with a given intent,
 * take the next intent each screen starts, wait until list rows exist, and read texts. The seat
 * lists the server returns show which seats remain free after each step, and failure tests make a
 * route throw or stop the server, then expect no progress dialog and a toast.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.models.datamodels.CityType;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import app.adapters.VehicleTypeAdapter;
import backend.BackendServer;
import network.ApiClient;
import utils.AppPrefs;

public class BusBookingTest extends BackendTestCase {

    /**
     * The route id the server gives the first bus from Hargeisa to Berbera on that day; the
     * bus-list test checks the seat map is opened with it.
     */
    static final String ROUTE = "hgs-brb-1_2030-01-05";

    /** Calls the backend stand-in as another client would. */
    static Object call(BackendServer server, String path, JSONObject body) throws Exception {
        // Without a body this is a plain GET; setDoOutput turns the request into a POST carrying
        // the JSON.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            // The delimiter \A matches only at the very start, so next returns the whole answer as
            // one token; answers that begin with [ are parsed as arrays.
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
        }
    }

    /** Another passenger (or the rider, with the rider's phone) books seats on ROUTE. */
    void bookOnServer(String phone, String seats) throws Exception {
        // Seats are a comma-separated list, and the phone decides whose booking it is: the
        // signed-in rider's phone 612345678 with code +252 matches 252612345678, while
        // 252699999999 is someone else.
        call(server, "bus/book_seat", new JSONObject().put("route_id", ROUTE).put("Seats", seats).put("phone", phone)
                .put("Departure", "Hargeisa").put("Arrival", "Berbera").put("departureTime", "2030-01-05T07:00"));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static View row(RecyclerView list, int position) {
        // Rows are laid out later than the data arrives, so this waits for the holder instead of
        // reading the list at once.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The bus list for Hargeisa to Berbera on 5 January 2030, tapped on its first bus. */
    Intent seatsOfFirstBus() {
        // The date extra is unpadded, yet the seat map still receives the padded departure
        // 2030-01-05T07:00.
        BustListActivity buses = open(BustListActivity.class, new Intent(app, BustListActivity.class).putExtra("fromCity", "Hargeisa")
                .putExtra("toCity", "Berbera").putExtra("date", "2030-1-5").putExtra("dayName", "Saturday"));
        RecyclerView list = buses.findViewById(R.id.rcvBusList);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Saxal Express", text(row(list, 0), R.id.tvTitle));
        assertEquals("Daallo Coach", text(row(list, 1), R.id.tvTitle));
        row(list, 0).performClick();
        return next(buses);
    }

    /** A seat map with the seats already taken drawn; tapping a cell goes through SeatAdapter. */
    SeatsActivity seatMap() {
        // Both phone permissions are granted first, so the seat map opens without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        SeatsActivity seats = open(SeatsActivity.class, seatsOfFirstBus());
        // The screen writes the taken seats into tvArray as a bracketed list once they arrive,
        // which is the signal that the map is drawn.
        waitFor(() -> text(seats.getWindow().getDecorView(), R.id.tvArray).startsWith("["));
        return seats;
    }

    /** The seat cell of each seat number, in the 14-seat layout. */
    static View seat(SeatsActivity seats, int number) {
        // Indexed by seat number, with slot 0 unused: seat 1 is adapter position 0, seat 3 is
        // position 6, and seat 6 is position 11; the positions in between are aisle or empty
        // cells.
        int[] positions = {-1, 0, 5, 6, 8, 10, 11};
        return row(seats.findViewById(R.id.rcvSeat), positions[number]);
    }

    @Test
    public void citiesAndDateOpenTheBusListFromBothForms() {
        home_booking home = open(home_booking.class, null);
        // The first screen's dialog asks for permissions; the result then reports both as denied.
        dialog().findViewById(R.id.btnDialogPositive).performClick();
        // denied with "don't ask again": a new request would be refused at once, so none is made
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        // Robolectric records the permission prompt as a started intent; after it nothing else is
        // started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(home).getAction());
        assertNull(next(home));

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        home = open(home_booking.class, null);
        home.findViewById(R.id.btnSearch).performClick();
        assertNull(next(home));
        // Key 0 picks the departure city from row 0 and key 1 the arrival city from row 1, each
        // returning to the search screen.
        for (String key : new String[]{"0", "1"}) {
            home.findViewById(key.equals("0") ? R.id.fromElement : R.id.toElement).performClick();
            Intent pick = next(home);
            assertEquals(key, pick.getStringExtra("cityKey"));
            CityListActivity cities = open(CityListActivity.class, pick);
            row(cities.findViewById(R.id.rcvCityList), Integer.parseInt(key)).performClick();
            assertEquals(home_booking.class.getName(), next(cities).getComponent().getClassName());
        }
        // A new search screen still shows both cities, so the choice outlives the screen that made
        // it.
        home = open(home_booking.class, null);
        assertEquals("From  : Hargeisa", text(home.getWindow().getDecorView(), R.id.from_city));
        assertEquals("To  : Berbera", text(home.getWindow().getDecorView(), R.id.to_city));
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH); // weekday names with no string of that name
        try {
            home.findViewById(R.id.btnToday).performClick();
        } finally {
            Locale.setDefault(device);
        }
        // Before the cities were chosen, search started nothing; now it starts the bus list with
        // today's date, taken in GMT+3, and an English day name.
        home.findViewById(R.id.btnSearch).performClick();
        Intent search = next(home);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        assertEquals(BustListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(day.format(new Date()), search.getStringExtra("date"));
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()), search.getStringExtra("dayName"));
        assertEquals("Berbera", search.getStringExtra("toCity"));
        home.findViewById(R.id.lnOpenDatePicker).performClick();
        ((DatePickerDialog) dialog()).updateDate(2030, 0, 5);
        ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks the dialog posted, so the date is set before the search is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btnSearch).performClick();
        search = next(home);
        assertEquals("2030-01-05", search.getStringExtra("date"));
        assertEquals("Saturday", search.getStringExtra("dayName"));

        // The second search form also passes a picked date, its day name and the departure city.
        booking_activity form = open(booking_activity.class, null);
        form.findViewById(R.id.btnTommorrow).performClick();
        assertTrue(text(form.getWindow().getDecorView(), R.id.tvwhentoGo).startsWith("Travel date : "));
        form.findViewById(R.id.tvFromCity).performClick();
        assertEquals("0", next(form).getStringExtra("cityKey"));
        form.findViewById(R.id.btnOpenDatePicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(2030, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnSearch).performClick();
        search = next(form);
        assertEquals("2030-01-05", search.getStringExtra("date"));
        assertEquals("Saturday", search.getStringExtra("dayName"));
        assertEquals("Hargeisa", search.getStringExtra("fromCity"));
    }

    @Test
    public void busListShowsTheDaysBusesAndOpensTheSeatMap() {
        Intent seats = seatsOfFirstBus();
        assertEquals(SeatsActivity.class.getName(), seats.getComponent().getClassName());
        assertEquals(ROUTE, seats.getStringExtra("route_id"));
        assertEquals("2030-01-05T07:00", seats.getStringExtra("departuretime"));
        // The price of 15 is what makes two seats cost 30 in the later tests.
        assertEquals("15", seats.getStringExtra("price"));
        assertEquals("14", seats.getStringExtra("busSeats"));
    }

    @Test
    public void tickedSeatsAreBookedWithoutPaymentAndTaken() throws Exception {
        signedInRider();
        // Another passenger holds seat 1 before the map opens, so it is drawn as booked.
        bookOnServer("252699999999", "1");
        SeatsActivity seats = seatMap();
        View screen = seats.getWindow().getDecorView();
        assertEquals(View.VISIBLE, seat(seats, 1).findViewById(R.id.ivSeatBooked).getVisibility());
        assertEquals(View.GONE, seat(seats, 2).findViewById(R.id.ivSeatBooked).getVisibility());
        assertEquals(View.VISIBLE, seats.findViewById(R.id.btnBook).getVisibility());

        seats.findViewById(R.id.btnBook).performClick();
        // Booking with nothing chosen only shows a toast.
        assertEquals("Choose at least one seat.", ShadowToast.getTextOfLatestToast());
        seat(seats, 1).performClick();
        assertEquals("Already Booked", ShadowToast.getTextOfLatestToast());
        seat(seats, 3).performClick();
        seat(seats, 2).performClick();
        // Seats are listed in the order they were tapped, and the total is 2 × 15.
        assertEquals("3,2", text(screen, R.id.tvSeatNoMain));
        assertEquals("30", text(screen, R.id.tvTotal));
        seat(seats, 4).performClick();
        // A second tap deselects seat 4, so the choice is seats 3 and 2 again, now shown with a
        // space after the comma, and the total stays 30.
        seat(seats, 4).performClick();
        assertEquals("3, 2", text(screen, R.id.tvSeatNoMain));
        assertEquals("30", text(screen, R.id.tvTotal));
        // rows rebound to other seats, as on scrolling: each shows its new seat's state
        RecyclerView grid = seats.findViewById(R.id.rcvSeat);
        RecyclerView.ViewHolder two = grid.findViewHolderForAdapterPosition(5), three = grid.findViewHolderForAdapterPosition(6),
                four = grid.findViewHolderForAdapterPosition(8);
        // Seat 2's holder now shows seat 1 (booked), seat 3's holder shows seat 6 (free), and seat
        // 4's holder shows seat 2 (chosen); each must draw only its new seat's state.
        grid.getAdapter().bindViewHolder(two, 0);
        grid.getAdapter().bindViewHolder(three, 11);
        grid.getAdapter().bindViewHolder(four, 5);
        assertEquals(View.VISIBLE, two.itemView.findViewById(R.id.ivSeatBooked).getVisibility());
        assertEquals(View.GONE, two.itemView.findViewById(R.id.ivSeatSelected).getVisibility());
        assertEquals(View.GONE, three.itemView.findViewById(R.id.ivSeatSelected).getVisibility());
        assertEquals(View.VISIBLE, three.itemView.findViewById(R.id.ivSeat).getVisibility());
        assertEquals(View.VISIBLE, four.itemView.findViewById(R.id.ivSeatSelected).getVisibility());
        assertEquals(View.GONE, four.itemView.findViewById(R.id.ivSeat).getVisibility());
        // Rebinds every row to its own seat before the booking goes on.
        grid.getAdapter().notifyDataSetChanged();

        seats.findViewById(R.id.btnBook).performClick();
        // The details dialog is filled from the signed-in rider's name.
        assertEquals("Asha Ali", text(dialog().getWindow().getDecorView(), R.id.etFullName));
        dialog().findViewById(R.id.btnClose).performClick();
        waitFor(() -> shadowOf(seats).peekNextStartedActivity() != null);
        Intent ticket = next(seats);
        assertEquals(SuccessBookingActivity.class.getName(), ticket.getComponent().getClassName());
        // The server lists the seats still free: seat 1 went to the other passenger, and seats 2
        // and 3 to this booking, made without any payment step.
        assertEquals("[4,5,6,7,8,9,10,11,12,13,14]", call(server, "bus/route_seats?route_id=" + ROUTE, null).toString());

        View confirmed = open(SuccessBookingActivity.class, ticket).getWindow().getDecorView();
        assertEquals("SHL 30", text(confirmed, R.id.tvTotalFare));
        // The ticket lists the seats in ascending order, although they were tapped as 3 and then
        // 2.
        assertEquals("2,3", text(confirmed, R.id.tvSeatNo));
        assertEquals("07:00", text(confirmed, R.id.tvStartTime));
        assertEquals("2030-01-05", text(confirmed, R.id.tvDepartureDate));
        confirmed.findViewById(R.id.btnScreenshot).performClick();
        // Saving the ticket image fails while the camera folder is missing, and succeeds once it
        // exists.
        assertEquals("The ticket was not saved.", ShadowToast.getTextOfLatestToast());
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        confirmed.findViewById(R.id.btnScreenshot).performClick();
        assertEquals("Succesfuly Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSeatBookedMeanwhileIsRefused() throws Exception {
        signedInRider();
        SeatsActivity seats = seatMap();
        seat(seats, 2).performClick();
        // Seat 2 is taken on the server after the rider chose it, so the booking is refused with a
        // dialog and nothing is started.
        bookOnServer("252699999999", "2");
        seats.findViewById(R.id.btnBook).performClick();
        dialog().findViewById(R.id.btnClose).performClick();
        waitFor(() -> "Not booked".equals(dialogText(R.id.tvDailogTitle)));
        assertNull(next(seats));
    }

    /** A server that can't answer, then no network: the progress dialog goes and the rider is told. */
    @Test
    public void aBookingThatFailsLeavesNoProgressAndTellsTheRider() throws Exception {
        signedInRider();
        SeatsActivity seats = seatMap();
        seat(seats, 2).performClick();
        seats.findViewById(R.id.btnBook).performClick();
        Dialog details = dialog();
        // Set after the details dialog opens, so only the booking call fails; a server error gives
        // a different toast from a network failure.
        server.route("bus/book_seat", request -> {
            throw new IllegalStateException("database down");
        });
        details.findViewById(R.id.btnClose).performClick();
        waitFor(() -> "The server could not answer. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
        // The same dialog, pressed again with the server gone, now fails on the network.
        server.stop();
        details.findViewById(R.id.btnClose).performClick();
        waitForNetworkError();
        assertNull(next(seats));
        // the seat map, the bus list and the pickup points that fail to load say so too
        ShadowToast.reset();
        // Reopening each screen with the server down must also clear its progress and show the
        // toast.
        open(SeatsActivity.class, seats.getIntent());
        waitForNetworkError();
        ShadowToast.reset();
        open(BustListActivity.class, new Intent(app, BustListActivity.class).putExtra("fromCity", "Hargeisa").putExtra("toCity", "Berbera"));
        waitForNetworkError();
        ShadowToast.reset();
        open(PickupList.class, new Intent(app, PickupList.class).putExtra("cityKey", "Hargeisa"));
        waitForNetworkError();
    }

    /** The operator's SMS: the merchant's name at 33-61, the payment's reference at 66-76. */
    static String sms(String merchant) {
        // Padding every field to a fixed width puts the merchant and the reference at the same
        // places whatever their length.
        return String.format("%-33s%-33s%-40s%s", "Zaad: you have paid SHL 15 to", merchant, "RX20300105 is your reference.", "123456");
    }

    void deliverSms(CheckPaymentActivity payment, String text) {
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT");
        // Plays the SMS consent flow: the retriever broadcast carries a consent intent, the
        // activity must start it, and the result hands back the SMS text.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(consent.getAction(), next(payment).getAction());
        shadowOf(payment).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text));
    }

    @Test
    public void mobileMoneyBookingNeedsTheOperatorsSmsAndIsListedOnlyOncePaid() throws Exception {
        // Gives the rider a number that starts with 63; with USSD on, the zaad option pre-fills
        // that prefix.
        signedInRider().put("phone", "631234567");
        AppPrefs.setUssd(true);
        SeatsActivity seats = seatMap();
        seat(seats, 2).performClick();
        seats.findViewById(R.id.btnBook).performClick();
        dialog().findViewById(R.id.zaad).performClick();
        assertEquals("63", text(dialog().getWindow().getDecorView(), R.id.etContactNumber));
        ((TextView) dialog().findViewById(R.id.etContactNumber)).setText("631234567");
        dialog().findViewById(R.id.btnClose).performClick();
        waitFor(() -> shadowOf(seats).peekNextStartedActivity() != null);
        Intent check = next(seats);
        assertEquals(CheckPaymentActivity.class.getName(), check.getComponent().getClassName());
        // Booking reserves seat 2 on the server before any payment, yet the rider's bookings list
        // stays empty until it is paid.
        assertEquals("[1,3,4,5,6,7,8,9,10,11,12,13,14]", call(server, "bus/route_seats?route_id=" + ROUTE, null).toString());

        BookingActivity unpaid = open(BookingActivity.class, null);
        waitFor(() -> unpaid.findViewById(R.id.tvNoItemBooking).getVisibility() == View.VISIBLE
                && unpaid.findViewById(R.id.rcvBooking).getVisibility() == View.GONE);

        CheckPaymentActivity payment = open(CheckPaymentActivity.class, check);
        Intent dial = next(payment);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The dialled code carries the fare of 15; %23 is the encoded #.
        assertEquals("tel:*223*123456*15%23", dial.getDataString());
        int requests = server.requests.size();
        // An SMS naming another merchant sends no request and starts nothing.
        deliverSms(payment, sms("SOMEONE ELSE LTD"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, server.requests.size());
        assertNull(next(payment));

        deliverSms(payment, sms("NORVA TRANSPORT"));
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent ticket = next(payment);
        assertEquals(SuccessBookingActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("2", ticket.getStringExtra("seatNo"));
        // The reference read from the SMS goes to the server as the request id, and the paid
        // booking then appears in the list.
        assertTrue(server.requests.get(server.requests.size() - 1).contains("\"request_id\":\"RX20300105\""));
        RecyclerView paid = open(BookingActivity.class, null).findViewById(R.id.rcvBooking);
        waitFor(() -> paid.getAdapter() != null && paid.getChildCount() == 1);
    }

    @Test
    public void theMobileMoneyCodeIsDialedOnceAllowedAndABookingLostOnTheNetworkIsTold() throws Exception {
        signedInRider();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        CheckPaymentActivity payment = open(CheckPaymentActivity.class, new Intent(app, CheckPaymentActivity.class)
                .putExtra("totalAmount", "15").putExtra("departureDate", "2030-01-05T07:00").putExtra("routeId", ROUTE));
        // CALL_PHONE alone is not enough, so the screen asks for permission and dials only after
        // the result reports it granted.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(payment).getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowActivity.PermissionsRequest asked = shadowOf(payment).getLastRequestedPermission();
        payment.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:*223*123456*15%23", next(payment).getDataString());

        server.stop();
        // A valid SMS with the server gone must end in the network toast and leave no progress
        // dialog.
        deliverSms(payment, sms("NORVA TRANSPORT"));
        waitForNetworkError();
    }

    @Test
    public void pickupPointsOfTheCityLeadBackToTheSearch() {
        // The search form reads the cities from preferences, so they are set before the pickup
        // list is opened.
        AppPrefs.setFromCity("Hargeisa");
        AppPrefs.setToCity("Berbera");
        PickupList pickups = open(PickupList.class, new Intent(app, PickupList.class).putExtra("cityKey", "Hargeisa"));
        RecyclerView list = pickups.findViewById(R.id.rcvPickupList);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Airport road", text(row(list, 1), R.id.tvTitle));
        // The chosen point goes back to the form in the intent and is passed on with the search.
        row(list, 1).performClick();
        booking_activity form = open(booking_activity.class, next(pickups));
        assertEquals("Airport road", text(form.getWindow().getDecorView(), R.id.tvPickPoint));
        form.findViewById(R.id.btnToday).performClick();
        form.findViewById(R.id.btnSearch).performClick();
        assertEquals("Airport road", next(form).getStringExtra("pickUp"));
    }

    static void tap(RecyclerView list, View child) {
        // Sends a down and an up at the centre of the child through the list's own touch dispatch,
        // as a finger would, rather than calling the row's click.
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void myBookingsListsTheRidersBookingsAndCancelsOneFreeingItsSeats() throws Exception {
        signedInRider();
        bookOnServer("252699999999", "1");
        bookOnServer("252612345678", "2,3");
        BookingActivity bookings = open(BookingActivity.class, null);
        RecyclerView list = bookings.findViewById(R.id.rcvBooking);
        // Only the rider's booking is listed; the other passenger's booking on the same route is
        // not.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("Hargeisa to Berbera", text(list.getChildAt(0), R.id.tvTitle));
        assertEquals(View.GONE, bookings.findViewById(R.id.tvNoItemBooking).getVisibility());

        tap(list, list.getChildAt(0));
        dialog().findViewById(R.id.btnIamSure).performClick();
        // Cancelling asks for a reason first; choosing the first one sends its text with the
        // request.
        assertEquals("Choose or write a reason.", ShadowToast.getTextOfLatestToast());
        dialog().findViewById(R.id.rbReasonOne).performClick();
        dialog().findViewById(R.id.btnIamSure).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, bookings.findViewById(R.id.tvNoItemBooking).getVisibility());
        assertTrue(server.requests.get(server.requests.size() - 1).contains("My plans changed"));
        // Seats 2 and 3 are free again after the cancellation, while seat 1 stays with the other
        // passenger.
        assertEquals("[2,3,4,5,6,7,8,9,10,11,12,13,14]", call(server, "bus/route_seats?route_id=" + ROUTE, null).toString());
    }

    @Test
    public void myBookingsThatFailToLoadOrCancelLeaveNoProgressAndTellTheRider() throws Exception {
        signedInRider();
        bookOnServer("252612345678", "2");
        BookingActivity bookings = open(BookingActivity.class, null);
        RecyclerView list = bookings.findViewById(R.id.rcvBooking);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        server.route("user/cancel_trip", request -> {
            throw new IllegalStateException("database down");
        });
        tap(list, list.getChildAt(0));
        dialog().findViewById(R.id.rbReasonOne).performClick();
        dialog().findViewById(R.id.btnIamSure).performClick();
        waitFor(() -> "The server could not answer. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // A server error leaves the booking in the list and closes the progress dialog.
        assertFalse(dialog().isShowing());
        server.stop();
        tap(list, list.getChildAt(0));
        dialog().findViewById(R.id.rbReasonOne).performClick();
        dialog().findViewById(R.id.btnIamSure).performClick();
        waitForNetworkError();
        // The booking is still listed after the network failure.
        assertEquals(1, list.getAdapter().getItemCount());
        ShadowToast.reset();
        open(BookingActivity.class, null);
        waitForNetworkError();
    }

    // MainDrawerActivity is the TRIP area's; this runs with whichever version the branch holds.
    @Test
    public void vehicleTypesAreBoundWithTheSelectedOneMarked() {
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // Two vehicle types built from JSON: the first is priced by distance with price type 1,
        // the second has price type 2.
        ArrayList<CityType> types = ApiClient.getGson().fromJson("[{\"type_details\":{\"typename\":\"Mini\"},\"base_price\":12.9,"
                + "\"vehicle_price_type\":1},{\"type_details\":{\"typename\":\"Van\"},\"base_price\":30,\"vehicle_price_type\":2}]",
                new TypeToken<ArrayList<CityType>>() {
                }.getType());
        types.get(0).isSelected = true;
        VehicleTypeAdapter adapter = new VehicleTypeAdapter(drawer, types);
        RecyclerView list = new RecyclerView(drawer);
        list.setLayoutManager(new LinearLayoutManager(drawer));
        list.setAdapter(adapter);
        drawer.setContentView(list);
        assertEquals("Mini", text(row(list, 0), R.id.tvVehicleTypeFancy));
        // A base price of 12.9 is shown as 12: the fraction is dropped, not rounded.
        assertEquals("SHL 12 /KM ", text(row(list, 0), R.id.tvPrice));
        float density = drawer.getResources().getDisplayMetrics().density;
        // The selected row's divider is 2 dp high and the other row's 1 dp, converted to pixels
        // with the screen density and rounded.
        assertEquals(Math.round(2 * density), row(list, 0).findViewById(R.id.viewSelectDiv).getLayoutParams().height);
        assertEquals(Math.round(density), row(list, 1).findViewById(R.id.viewSelectDiv).getLayoutParams().height);

        // With the filter on, the row of price type 2 is hidden and the row of price type 1 stays
        // visible.
        adapter.setPriceTypeFilter(true);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.getVisibility());
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.getVisibility() == View.GONE);
    }
}
