/*
 * Drives the rider's screens through the end of a trip against a local backend whose trips and
 * users are JSON objects the test can edit and read back. finishedTrip builds a trip on the
 * server, takes it through a fixed series of statuses and seeds the session, so that
 * MainDrawerActivity opens on the invoice. Each test then clicks through the invoice, payment,
 * feedback, wallet history, chat or push messages, waits for the app's network answers, and checks
 * both the views and the server's records. Failure cases swap route handlers for ones that throw,
 * or stop the server, and expect no progress dialog to be left showing.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.models.datamodels.Message;
import com.belvitro.user.models.singleton.CurrentTrip;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.TripRoutes;
import utils.AppPrefs;

/**
 * After the trip: the invoice and its payment, feedback and the favourite driver, the chat with
 * the driver, and the push messages.
 */
public class AfterTripTest extends BackendTestCase {

    /**
     * Kept across finishedTrip calls, so a second finished trip in the same test belongs to the
     * same rider; tests may set it first to give the rider a wallet or favourites.
     */
    private JSONObject rider;
    /**
     * The id of the trip that finishedTrip or a test created last.
     */
    private String tripId;

    /** A trip the driver took through to its end; the session holds it as the start screen saves it. */
    private MainDrawerActivity finishedTrip(int paymentMode) throws Exception {
        // Registers a rider only when no test or earlier call has set one.
        rider = rider == null ? signedInRider() : rider;
        // The server's trip record is changed in place from here on, so the payment mode and the
        // statuses land on the trip the app will load.
        tripId = TripRoutes.createAcceptedTrip(server, rider.getString("_id")).getString("_id");
        server.trips.get(tripId).put("payment_mode", paymentMode);
        // The statuses are set one at a time and in this order before the driver is moved and the
        // final status is set.
        for (int status : new int[]{2, 4, 6}) {
            TripRoutes.setStatus(server, tripId, status);
        }
        TripRoutes.moveDriver(server, tripId, 2.03, 45.31);
        TripRoutes.setStatus(server, tripId, 9);
        // Seeds the preferences and the shared trip singleton the way the start screen leaves
        // them, so the drawer opens on the finished trip instead of asking the server which trip
        // is current.
        AppPrefs.setApiKey("");
        AppPrefs.setTripId(tripId);
        CurrentTrip.getInstance().setIsProviderAccepted(2);
        CurrentTrip.getInstance().setIsTripEnd(1);
        CurrentTrip.getInstance().setProviderId(server.trips.get(tripId).getString("provider_id"));
        // setup runs the activity through create, start and resume, so its first requests are
        // already on their way when this returns.
        return Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shown(MainDrawerActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /** The value at a place of the in-memory database, as its listeners hear it. */
    private static Object[] follow(DatabaseReference place) {
        // A one-element array lets the anonymous listener write a value the caller can read; it
        // holds null until the first snapshot arrives and is overwritten on every later change.
        Object[] value = new Object[1];
        place.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value;
    }

    /** No dialog is up: no progress is left showing. */
    private static boolean noDialogShowing() {
        // Checks every dialog shown so far, not only the latest, because a progress dialog can
        // stay up under a newer one.
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    private static RemoteMessage push(String message) {
        // The app reads the text from the data entry named message; the sender address only
        // satisfies the builder.
        return new RemoteMessage.Builder("rider@fcm.example").addData("message", message).build();
    }

    @Test
    public void invoiceShowsTheBillAndAFailedCardPaymentIsRetried() throws Exception {
        // Payment mode 0 is the one the invoice labels "Paid with card" and that opens the
        // pending-payment dialog.
        MainDrawerActivity activity = finishedTrip(0);
        waitFor(() -> "Payment pending".equals(dialogText(R.id.tvDialogTitle)));
        View screen = activity.getWindow().getDecorView();
        JSONObject trip = server.trips.get(tripId);
        assertEquals("Paid with card", text(screen, R.id.tvPaymentWith));
        assertEquals("INV1001", text(screen, R.id.tvInvoiceNumber));
        // Distance is compared with two decimals in the US locale, and the total as US currency,
        // both taken from the server's own trip record.
        assertEquals(String.format(Locale.US, "%.2f km", trip.getDouble("total_distance")), text(screen, R.id.tvInvoiceDistance));
        assertEquals("0 mins", text(screen, R.id.tvInvoiceTripTime));
        assertEquals(NumberFormat.getCurrencyInstance(Locale.US).format(trip.getDouble("total")), text(screen, R.id.tvInvoiceTotal));
        assertTrue(((RecyclerView) activity.findViewById(R.id.rcvInvoice)).getAdapter().getItemCount() >= 3);

        // The positive button of the pending-payment dialog leaves for PaymentActivity and flags
        // that the request came from the invoice.
        dialog().findViewById(R.id.btnDialogPositive).performClick();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getBooleanExtra("is_from_invoice", false));
        // the rider adds a card there, and the payment screen hands back result 1
        server.users.get(rider.getString("_id")).put("cards", new JSONArray().put(new JSONObject().put("_id", "card1").put("is_default", 1)));
        // Counting the requests first lets the next wait stop at exactly the one retried payment.
        int asked = server.requests.size();
        shadowOf(activity).receiveResult(payment, 1, null);
        waitForRequests(asked + 1);
        assertEquals(1, trip.getInt("is_paid"));
        // Once the trip is paid, the toolbar's done icon moves on to feedback.
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        waitFor(() -> shown(activity, "FeedbackFragment"));
    }

    @Test
    public void failedAnswersAfterTheTripLeaveNoProgressUp() throws Exception {
        // the invoice and its submission answered with a server error; the done icon submits it again
        BackendServer.Route submit = server.route("user/submit_invoice");
        server.route("user/get_invoice", request -> {
            throw new IllegalStateException("down");
        });
        server.route("user/submit_invoice", request -> {
            throw new IllegalStateException("down");
        });
        MainDrawerActivity cash = finishedTrip(1);
        // Both failing calls must have been made and answered before the test checks that no
        // progress dialog is left.
        waitFor(() -> server.requests.stream().filter(r -> r.startsWith("user/get_invoice") || r.startsWith("user/submit_invoice"))
                .count() == 2 && noDialogShowing());
        // With the submit route restored, the done icon sends the invoice again and this time
        // reaches feedback.
        server.route("user/submit_invoice", submit);
        cash.findViewById(R.id.ivToolbarIcon).performClick();
        waitFor(() -> shown(cash, "FeedbackFragment"));
        server.route("user/give_feedback", request -> {
            throw new IllegalStateException("down");
        });
        ((RatingBar) cash.findViewById(R.id.ratingBar)).setRating(5);
        cash.findViewById(R.id.btnFeedBackDone).performClick();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("user/give_feedback")) && noDialogShowing());

        // a retried card payment lost on the network: the rider may try again
        MainDrawerActivity card = finishedTrip(0);
        waitFor(() -> "Payment pending".equals(dialogText(R.id.tvDialogTitle)));
        dialog().findViewById(R.id.btnDialogPositive).performClick();
        Intent payment = shadowOf(card).getNextStartedActivity();
        // With the server gone, the payment retried on the result fails on the network; the
        // pending dialog comes back and the rider is told, so another attempt is possible.
        server.stop();
        shadowOf(card).receiveResult(payment, 1, null);
        waitFor(() -> "Payment pending".equals(dialogText(R.id.tvDialogTitle)));
        assertEquals("Check your connection and try again.", ShadowToast.getTextOfLatestToast());
        // Dismisses the pending dialog so it does not hide the dialogs and toasts checked next.
        dialog().findViewById(R.id.btnDialogNegative).performClick();

        // feedback, the invoice and its submission lost on the network
        ShadowToast.reset();
        // The cash trip's feedback screen is still open, so pressing done now fails on the
        // network.
        cash.findViewById(R.id.btnFeedBackDone).performClick();
        waitForNetworkError();
        ShadowToast.reset();
        // A fresh drawer with the server down fails to load the invoice, and must also clear its
        // progress and show the connection toast.
        Robolectric.buildActivity(MainDrawerActivity.class).setup();
        waitFor(() -> "Check your connection and try again.".equals(ShadowToast.getTextOfLatestToast()) && noDialogShowing());
    }

    @Test
    public void feedbackNeedsARatingAndTogglesTheFavouriteDriver() throws Exception {
        // The first driver in the server's catalogue, whom the rider already has as a favourite,
        // so the heart starts filled.
        String driver = server.catalogue().getJSONArray("providers").getJSONObject(0).getString("_id");
        rider = signedInRider().put("favourite_providers", new JSONArray().put(driver));
        MainDrawerActivity activity = finishedTrip(1);
        waitFor(() -> shown(activity, "FeedbackFragment") && shadowOf(((ImageView) activity.findViewById(R.id.ivFavourites))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_fill);
        assertEquals("0 mins", text(activity.getWindow().getDecorView(), R.id.tvTripTime));
        assertEquals("Abdi Warsame", text(activity.getWindow().getDecorView(), R.id.tvDriverFullName));
        // The same array the server edits, so its length follows each toggle: the first click
        // removes the driver, which gives 0, and the second adds them back, which gives 1.
        JSONArray favourites = rider.getJSONArray("favourite_providers");
        int asked = server.requests.size();
        activity.findViewById(R.id.llFavourite).performClick();
        waitForRequests(asked + 1);
        assertEquals(0, favourites.length());
        activity.findViewById(R.id.llFavourite).performClick();
        waitForRequests(asked + 2);
        assertEquals(1, favourites.length());

        activity.findViewById(R.id.btnFeedBackDone).performClick();
        // Without a rating the done button shows a toast, sends nothing and stays on this screen.
        assertEquals("Please give a rating first.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) activity.findViewById(R.id.etComment)).setText("Smooth ride");
        activity.findViewById(R.id.btnFeedBackDone).performClick();
        waitFor(() -> shown(activity, "MapFragmentApp"));
        // A rating of 4 and the comment are stored on the server's trip, and the app returns to
        // the map.
        assertEquals(4.0, server.trips.get(tripId).getDouble("user_rating"), 0);
        assertEquals("Smooth ride", server.trips.get(tripId).getString("user_review"));
    }

    @Test
    public void aTripPaidPartlyFromTheWalletShowsItsEntryInTheWalletHistory() throws Exception {
        // A balance of 1.5 that the rider has chosen to spend, so this trip takes it all: the
        // history shows -1.50 and the balance ends at 0.
        rider = signedInRider().put("wallet", 1.5).put("is_use_wallet", 1);
        MainDrawerActivity activity = finishedTrip(1);
        waitFor(() -> shown(activity, "FeedbackFragment"));
        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rcvWalletData);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Measures and lays out the list at a fixed size so that its first row exists as a child
        // that can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals("-1.50 USD", text(list.getChildAt(0), R.id.tvWalletAmount));
        assertEquals("Trip 1001", text(list.getChildAt(0), R.id.tvWalletDescription));
        assertEquals(0, rider.getDouble("wallet"), 0);
    }

    @Test
    public void chatListsSendsAndMarksMessagesAndTheTripScreenShowsUnreadOnes() throws Exception {
        rider = signedInRider();
        // An accepted trip that has not ended, so the drawer shows the live trip screen with its
        // unread-message mark.
        tripId = TripRoutes.createAcceptedTrip(server, rider.getString("_id")).getString("_id");
        AppPrefs.setApiKey("");
        AppPrefs.setTripId(tripId);
        CurrentTrip.getInstance().setIsProviderAccepted(2);
        DatabaseReference chat = FirebaseDatabase.getInstance().getReference().child(tripId);
        // An unread message in the trip's chat node, written before the trip screen opens so the
        // mark shows as soon as it loads.
        chat.child("m1").setValue(new Message("m1", "I am outside", "2026-12-16T10:00:00.000Z", 11, false));
        MainDrawerActivity tripScreen = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        waitFor(() -> tripScreen.findViewById(R.id.ivHaveMessage).getVisibility() == View.VISIBLE);

        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Opening the chat marks the received message as read in the database; the test follows
        // that flag rather than the list.
        Object[] read = follow(chat.child("m1").child("is_read"));
        waitFor(() -> Boolean.TRUE.equals(read[0]));
        RecyclerView list = screen.findViewById(R.id.rcvChat);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("I am outside", text(list.getChildAt(0), R.id.tvReceiveMessage));

        EditText input = screen.findViewById(R.id.messageEditText);
        // Text of spaces alone leaves the send button disabled.
        input.setText("   ");
        assertFalse(screen.findViewById(R.id.btnSend).isEnabled());
        input.setText("On my way");
        screen.findViewById(R.id.btnSend).performClick();
        Object[] messages = follow(chat);
        // Sending adds a second entry under the trip's chat node; after it the list shows two rows
        // and the input is empty.
        waitFor(() -> messages[0] != null && ((java.util.Map<?, ?>) messages[0]).size() == 2);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("", input.getText().toString());
        // With no unread message left, the trip screen hides its mark.
        waitFor(() -> tripScreen.findViewById(R.id.ivHaveMessage).getVisibility() == View.GONE);
    }

    @Test
    public void pushMessagesReachTheScreensTheSessionAndTheNotifications() throws Exception {
        rider = signedInRider();
        tripId = TripRoutes.createAcceptedTrip(server, rider.getString("_id")).getString("_id");
        AppPrefs.setApiKey("");
        AppPrefs.setTripId(tripId);
        CurrentTrip.getInstance().setIsProviderAccepted(2);
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // Waits for the driver's name so the trip screen has loaded before any push arrives.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tvDriverName).length() > 0);
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);

        // A new device token is saved locally and sent to the server for the signed-in rider.
        service.onNewToken("device-2");
        assertEquals("device-2", AppPrefs.getDeviceToken());
        waitFor(() -> "device-2".equals(server.users.get(rider.optString("_id")).optString("device_token")));

        // The test expects this message to bring an approval toast, and the next to return the
        // drawer to the map with a cancellation dialog.
        service.onMessageReceived(push("215"));
        waitFor(() -> "Your account is approved.".equals(ShadowToast.getTextOfLatestToast()));
        service.onMessageReceived(push("214"));
        waitFor(() -> shown(activity, "MapFragmentApp"));
        assertEquals("Trip cancelled", text(dialog().getWindow().getDecorView(), R.id.tvDialogTitle));

        long second = System.currentTimeMillis() / 1000;
        service.onMessageReceived(push("Road works near KM4"));
        waitFor(() -> System.currentTimeMillis() / 1000 != second); // each second's notification is its own
        service.onMessageReceived(push("Fares are lower tonight"));
        List<Notification> notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Each plain text gets its own notification, found here by its body; tapping it opens the
        // detail screen with that text.
        for (String text : new String[]{"Road works near KM4", "Fares are lower tonight"}) {
            Notification notification = notifications.stream()
                    .filter(n -> text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())).findFirst().get();
            // The pending intent may hold a stack of intents; the last is the one the tap brings
            // forward.
            Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
            assertEquals(NotificationDetailActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
            assertEquals(text, opened[opened.length - 1].getStringExtra("message"));
        }

        // The test expects this message to clear the session token and send the app back to its
        // first screen.
        service.onMessageReceived(push("220"));
        assertNull(AppPrefs.getToken());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
