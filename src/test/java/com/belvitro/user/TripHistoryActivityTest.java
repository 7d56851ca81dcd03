/*
 * Tests the trip history list and the trip detail screen against trips written straight into
 * server.trips. trip() builds a finished or rider-cancelled trip with fixed addresses, route and
 * rates, and returns the same object it stores, so later assertions see whatever the server
 * changed on it. row() forces a layout so that list rows exist. openDetail() opens a detail screen
 * and waits for its cost before the tests check the map, the invoice, the full-screen toggle and
 * the rating flow, including refusals and network failures.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.components.CustomEventMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import backend.TripRoutes;
import network.DateFormats;

public class TripHistoryActivityTest extends BackendTestCase {

    /**
     * Provider id shared by every trip built here.
     */
    private static final String DRIVER = "5f1a00000000000000000001";

    /** A trip as the trip routes leave it: 7.5 km and 25 minutes at these rates make $13.20. */
    private JSONObject trip(String riderId, String id, Date created, boolean completed) throws Exception {
        // These rates are consistent with the asserted $13.20. The base of 2 covers the first 2.5
        // km, the remaining 5 km at 1 per km adds 5, and 25 minutes at 0.2 adds 5, giving 12. Tax
        // of 10 percent adds 1.20. The invoice line of $1.00/km and $5.00 matches the distance
        // part.
        JSONObject rates = new JSONObject().put("base_price", 2).put("base_price_distance", 2.5)
                .put("price_per_unit_distance", 1).put("price_for_total_time", 0.2).put("tax", 10);
        // completed picks between a finished trip and one cancelled by the rider; both cancel
        // flags are the opposite of is_trip_completed. user_create_time is written in the server
        // date format, which the list reads back when grouping by day.
        JSONObject trip = new JSONObject().put("_id", id).put("user_id", riderId).put("provider_id", DRIVER)
                .put("unique_id", "1042").put("invoice_number", "INV-1042").put("currencycode", "USD").put("unit", 1)
                .put("user_create_time", DateFormats.getInstance().serverDateFormat.format(created))
                .put("source_address", "KM4, Mogadishu").put("destination_address", "Lido Beach")
                .put("sourceLocation", new JSONArray("[2.03, 45.30]")).put("destinationLocation", new JSONArray("[2.05, 45.36]"))
                .put("payment_mode", 1).put("total_distance", 7.5).put("total_time", 25).put("trip_service", rates)
                .put("is_trip_completed", completed ? 1 : 0).put("is_trip_cancelled", completed ? 0 : 1)
                .put("is_trip_cancelled_by_user", completed ? 0 : 1);
        // Storing the trip in server.trips is what makes it visible to the app; the caller keeps
        // the very same object.
        server.trips.put(id, trip);
        return trip;
    }

    /**
     * A RecyclerView creates view holders only on layout, so the list is measured and laid out at
     * a fixed 1080 by 4000 first. The height leaves room for all five rows used here; a row that
     * was never laid out would have no view holder.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tripsAreListedUnderDateHeadersAndCompletedOnesOpenTheirDetail() throws Exception {
        String rider = signedInRider().getString("_id");
        long now = System.currentTimeMillis();
        // t1 and t2 are today, with t1 a second newer. t3 is three days old and cancelled. t4
        // belongs to another rider and must not be listed.
        trip(rider, "t1", new Date(now), true);
        trip(rider, "t2", new Date(now - 1000), true);
        Date old = new Date(now - 3 * 86_400_000L);
        trip(rider, "t3", old, false);
        trip("someone-else", "t4", new Date(now), true);

        TripHistoryActivity activity = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvTripHistory);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Five items, newest first: a Today header, t1, t2, a header for the older day, then t3;
        // t4 is left out.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Today", text(row(list, 0), R.id.tvDateSeparator));
        assertEquals("Abdi Warsame", text(row(list, 1), R.id.tvHistoryDriverName));
        assertEquals("$13.20", text(row(list, 1), R.id.tvHistoryTripCost));
        // Older days are headed by the month name in the default locale, followed by a space and
        // the rest of the date.
        assertTrue(text(row(list, 3), R.id.tvDateSeparator).startsWith(new SimpleDateFormat("MMMM").format(old) + " "));
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.tvCanceledBy).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvCanceledBy).getVisibility());

        // A cancelled trip's row opens nothing, while a completed one opens the detail screen with
        // the trip id and currency.
        row(list, 4).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        row(list, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t1", detail.getStringExtra("trip_id"));
        assertEquals("USD", detail.getStringExtra("currency"));
    }

    @Test
    public void aTripTheDriverEndedIsListedAtTheTimeItWasMade() throws Exception {
        JSONObject trip = TripRoutes.createAcceptedTrip(server, signedInRider().getString("_id"));
        // After status 9 the list holds one header and this trip.
        TripRoutes.setStatus(server, trip.getString("_id"), 9);
        TripHistoryActivity activity = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvTripHistory);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // user_create_time is an ISO-8601 instant here, so Instant.parse recovers the creation
        // time that the row must show in the display format.
        Date made = Date.from(Instant.parse(trip.getString("user_create_time")));
        assertEquals(DateFormats.getInstance().displayFormat.format(made), text(row(list, 1), R.id.tvHistoryTripTime));
    }

    private TripHistoryDetailActivity openDetail(JSONObject trip) throws Exception {
        // The detail screen reads trip_id, unit and currency from its intent; unit 1 matches the
        // trips built here.
        Intent intent = new Intent(app, TripHistoryDetailActivity.class).putExtra("trip_id", trip.getString("_id"))
                .putExtra("unit", 1).putExtra("currency", "USD");
        TripHistoryDetailActivity activity = Robolectric.buildActivity(TripHistoryDetailActivity.class, intent).setup().get();
        // A non-empty cost shows that the trip fetch has finished and the screen is bound.
        waitFor(() -> !text(activity.getWindow().getDecorView(), R.id.tvHistoryDetailCost).isEmpty());
        return activity;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void detailShowsTheTripItsRouteAndInvoiceAndRatesTheDriverOnce() throws Exception {
        JSONObject trip = trip(signedInRider().getString("_id"), "t1", new Date(), true);
        TripHistoryDetailActivity activity = openDetail(trip);
        View screen = activity.getWindow().getDecorView();
        assertEquals("$13.20", text(screen, R.id.tvHistoryDetailCost));
        assertEquals("KM4, Mogadishu", text(screen, R.id.tvFareSrc));
        assertEquals("Lido Beach", text(screen, R.id.tvFareDest));
        assertEquals("25 mins", text(screen, R.id.tvHistoryDetailTripTime));
        // Distance is shown with two decimals, so 7.5 becomes 7.50 km.
        assertEquals("7.50 km", text(screen, R.id.tvHistoryDetailDistance));
        assertEquals("Today", text(screen, R.id.tvHistoryDetailDate));
        assertEquals("Abdi Warsame", text(screen, R.id.tvHistoryDetailDriverName));

        // A one-element array lets the lambda store the map it is handed.
        GoogleMap[] map = new GoogleMap[1];
        ((CustomEventMapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // The map's private markers list is read by reflection; the second marker is the
        // destination at longitude 45.36.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        List<Marker> pins = (List<Marker>) markers.get(map[0]);
        assertEquals(2, pins.size());
        assertEquals(45.36, pins.get(1).getPosition().longitude, 1e-9);
        // The camera is centred between the two pins: (45.30 + 45.36) / 2 = 45.33.
        assertEquals(45.33, map[0].getCameraPosition().target.longitude, 1e-9);

        // The toolbar's right button opens the invoice dialog.
        activity.findViewById(R.id.tvToolbarRightButton).performClick();
        Dialog invoice = ShadowDialog.getLatestDialog();
        assertEquals("$13.20", text(invoice.getWindow().getDecorView(), R.id.tvInvoiceTotal));
        assertEquals("Paid with cash", text(invoice.getWindow().getDecorView(), R.id.tvPaymentWith));
        RecyclerView.Adapter<RecyclerView.ViewHolder> items = ((RecyclerView) invoice.findViewById(R.id.rcvInvoice)).getAdapter();
        assertEquals(4, items.getItemCount());
        RecyclerView.ViewHolder line = items.createViewHolder((ViewGroup) invoice.findViewById(R.id.rcvInvoice), 0);
        items.bindViewHolder(line, 1);
        assertEquals("$1.00/km", text(line.itemView, R.id.tvInvoiceItemRate));
        assertEquals("$5.00", text(line.itemView, R.id.tvInvoiceItemPrice));
        invoice.dismiss();

        // The full-screen button toggles: the first tap hides the details and the second brings
        // the route back.
        activity.findViewById(R.id.ivFullScreen).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llDetails).getVisibility());
        activity.findViewById(R.id.ivFullScreen).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llFromAndTo).getVisibility());

        // The count is taken before rating, so exactly one rating request is checked; the empty
        // submit only shows a toast and adds nothing.
        int requests = server.requests.size();
        activity.findViewById(R.id.llHistoryRate).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        assertEquals("Please give a rating first.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        rating.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        waitFor(() -> activity.findViewById(R.id.llHistoryRate).getVisibility() == View.GONE);
        assertEquals(requests + 1, server.requests.size());
        // trip is the object the server holds, so the server's writes are visible through it.
        assertEquals(1, trip.getInt("is_provider_rated"));
        assertEquals(4.0, trip.getDouble("user_rating"), 0);
        assertFalse(rating.isShowing());
    }

    @Test
    public void networkFailuresCloseTheProgressAndTellTheRider() throws Exception {
        JSONObject trip = trip(signedInRider().getString("_id"), "t1", new Date(), true);
        TripHistoryDetailActivity activity = openDetail(trip);
        // With the server stopped, both the rating submit and a fresh detail screen's load fail on
        // the network.
        server.stop();
        activity.findViewById(R.id.llHistoryRate).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.feedbackDialogRatingBar)).setRating(5);
        rating.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        waitForNetworkError();

        // Clears the recorded toasts so the second wait needs a toast from the new detail screen.
        ShadowToast.reset();
        Robolectric.buildActivity(TripHistoryDetailActivity.class, activity.getIntent()).setup();
        waitForNetworkError();
    }

    @Test
    public void ratingRefusedByTheServerKeepsTheRateRow() throws Exception {
        JSONObject trip = trip(signedInRider().getString("_id"), "t1", new Date(), true);
        TripHistoryDetailActivity activity = openDetail(trip);
        // Marks the trip as rated on the server after the screen has loaded, so the screen still
        // offers rating and the server refuses it.
        trip.put("is_provider_rated", 1);
        activity.findViewById(R.id.llHistoryRate).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.feedbackDialogRatingBar)).setRating(5);
        rating.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        waitFor(() -> !rating.isShowing());
        assertEquals("This trip was already rated.", ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog closes with the server's message, and the rate row stays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llHistoryRate).getVisibility());
    }
}
