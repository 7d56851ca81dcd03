/*
 * Exercises MainDrawerActivity, which shows the map fragment or, when a trip is stored, the trip
 * fragment. It also covers the drawer's screens, the live trip, destination selection and location
 * permission handling. acceptedTrip() creates an accepted trip on the server and records its id in
 * AppPrefs and CurrentTrip, keeping rider and tripId in fields shared across calls within one
 * test. openTripScreen() moves the trip through statuses before opening the screen. TripRoutes
 * calls play the driver by changing the trip on the server, and tests read server.trips and
 * server.users afterwards to check what the app sent. Failures come from stopping the server or
 * from routing an endpoint to a Failure.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.models.singleton.CurrentTrip;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.fragment.RideMapFragment;
import app.fragment.TripFragment;
import backend.BackendServer;
import backend.TripRoutes;
import utils.AppPrefs;
import utils.SocketManager;

/**
 * The home screen (map, drawer, trip routing), the live trip screen and destination selection,
 * with the driver played through the backend stand-in.
 */
public class TripScreenTest extends BackendTestCase {

    /**
     * The signed-in rider, created once per test and reused by later acceptedTrip calls, so a
     * second trip belongs to the same rider.
     */
    private JSONObject rider;
    /**
     * Id of the latest trip made by acceptedTrip; trip() looks it up.
     */
    private String tripId;

    /** A driver accepted a trip for the rider; the session holds it as the start screen saves it. */
    private JSONObject acceptedTrip() throws Exception {
        rider = rider == null ? signedInRider() : rider;
        JSONObject trip = TripRoutes.createAcceptedTrip(server, rider.getString("_id"));
        tripId = trip.getString("_id");
        AppPrefs.setApiKey("");
        // The stored trip id together with the accepted flag is what makes a new home screen open
        // the trip fragment rather than the map.
        AppPrefs.setTripId(tripId);
        CurrentTrip.getInstance().setIsProviderAccepted(2);
        return trip;
    }

    /** The trip screen of a new trip, which the driver has already moved through these statuses. */
    private MainDrawerActivity openTripScreen(int... statuses) throws Exception {
        acceptedTrip();
        // Statuses are applied in the given order before the screen opens, so it loads a trip
        // already in that state.
        for (int status : statuses) {
            TripRoutes.setStatus(server, tripId, status);
        }
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // The driver's name appearing shows that the trip fetch has been bound.
        waitFor(() -> text(activity, R.id.tvDriverName).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits until the newest toast has exactly this text. An older matching toast also satisfies
     * it, which is why ShadowToast.reset is called before repeated waits.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into the open address picker and taps the first place found. */
    private static void pickPlace(String search) {
        Dialog picker = dialog();
        ((EditText) picker.findViewById(R.id.etAddressSearch)).setText(search);
        ListView places = picker.findViewById(R.id.lvPlaces);
        waitFor(() -> places.getAdapter().getCount() > 0);
        // A null view is enough, because performItemClick still calls the item click listener with
        // position 0.
        places.performItemClick(null, 0, 0);
    }

    /**
     * Server-side copy of the current trip, read to check what the app sent.
     */
    private JSONObject trip() {
        return server.trips.get(tripId);
    }

    @Test
    public void homeShowsTheMapWithoutATripAndTheTripScreenWithOne() throws Exception {
        rider = signedInRider();
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // Without a stored trip, home shows the ride map under tag MapFragmentApp.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MapFragmentApp") instanceof RideMapFragment);

        acceptedTrip();
        // the driver had arrived and waiting is charged: resuming before the first answer must not fail
        CurrentTrip.getInstance().setIsProviderStatus(4);
        CurrentTrip.getInstance().setPriceForWaitingTime(0.1);
        // A second activity built after acceptedTrip picks the trip fragment instead.
        MainDrawerActivity trip = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        assertTrue(trip.getSupportFragmentManager().findFragmentByTag("tripFragment") instanceof TripFragment);
    }

    @Test
    public void drawerOpensTheScreens() throws Exception {
        signedInRider();
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.lvDrawer);
        // Drawer positions 0 to 10 in order. Each click's started intent is taken off the queue,
        // so the next check sees the next one.
        Class<?>[] screens = {ProfileActivity.class, PaymentActivity.class, DocumentActivity.class, BookingActivity.class,
                TripHistoryActivity.class, FavouriteDriverActivity.class, home_booking.class, Parcel_Activity.class,
                SettingActivity.class, ReferralDisplayActivtiy.class, ContactUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void drawerOpensPickupPointsParcelAreasAndTheMap() throws Exception {
        signedInRider();
        // The pickup list shows the from-city and the area list shows the city, so the two are set
        // to different values.
        AppPrefs.setFromCity("Hargeisa");
        AppPrefs.setCity("Berbera");
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.lvDrawer);
        // Positions 11 to 13 open the pickup points, the parcel areas and a map page; each started
        // intent is used to build the next activity.
        drawer.performItemClick(null, 11, 11);
        PickupList pickups = Robolectric.buildActivity(PickupList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView points = pickups.findViewById(R.id.rcvPickupList);
        // The test expects two pickup points and four areas from the server for these cities.
        waitFor(() -> points.getAdapter().getItemCount() == 2);
        assertEquals("Hargeisa", text(pickups, R.id.cityKey));

        drawer.performItemClick(null, 12, 12);
        AreaListActivity areas = Robolectric.buildActivity(AreaListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView areaList = areas.findViewById(R.id.rcvAreaList);
        waitFor(() -> areaList.getAdapter().getItemCount() == 4);
        assertEquals("Berbera", text(areas, R.id.cityKey));

        drawer.performItemClick(null, 13, 13);
        MainHomePage map = Robolectric.buildActivity(MainHomePage.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // googleMap is a private field set once the map is ready; the map must have its toolbar
        // off and a marker click listener set.
        waitFor(() -> ReflectionHelpers.getField(map, "googleMap") != null);
        GoogleMap googleMap = ReflectionHelpers.getField(map, "googleMap");
        assertEquals(false, ReflectionHelpers.getField(googleMap.getUiSettings(), "mapToolbarEnabled"));
        assertNotNull(ReflectionHelpers.getField(googleMap, "markerClickListener"));
    }

    @Test
    public void tripScreenFollowsTheDriver() throws Exception {
        MainDrawerActivity activity = openTripScreen();
        assertEquals("Abdi Warsame", text(activity, R.id.tvDriverName));
        assertEquals("4", text(activity, R.id.tvRatting));
        assertEquals("1001", text(activity, R.id.tvTripNumber));
        assertEquals("Aden Adde International Airport", text(activity, R.id.tvPickupAddress));
        assertEquals("Bakaara Market", text(activity, R.id.tvDestinationAddress));
        assertEquals("Cash", text(activity, R.id.tvSelectPayment));

        TripFragment fragment = (TripFragment) activity.getSupportFragmentManager().findFragmentByTag("tripFragment");
        // The move is sent only once the driver marker exists and the socket is connected, so the
        // screen is in a state to receive the update.
        waitFor(() -> ReflectionHelpers.getField(fragment, "providerMarker") != null && SocketManager.getInstance().isConnected());
        TripRoutes.moveDriver(server, tripId, 2.04, 45.31);
        waitFor(() -> new LatLng(2.04, 45.31).equals(((Marker) ReflectionHelpers.getField(fragment, "providerMarker")).getPosition()));

        // Each status shows its own text: 2 is on the way; 4 is arrived, with the wait-time row; 6
        // is started, with the cancel button turned into SOS.
        TripRoutes.setStatus(server, tripId, 2);
        waitFor(() -> "The driver is on the way".equals(dialogText(R.id.tvStatus)));
        TripRoutes.setStatus(server, tripId, 4);
        waitFor(() -> "The driver has arrived".equals(dialogText(R.id.tvStatus)));
        waitFor(() -> activity.findViewById(R.id.llWaitTime).isShown());
        TripRoutes.setStatus(server, tripId, 6);
        waitFor(() -> "The trip has started".equals(dialogText(R.id.tvStatus)));
        assertEquals("SOS", text(activity, R.id.btnTripCancel));

        TripRoutes.setStatus(server, tripId, 9);
        // Status 9 makes the screen ask for the invoice. Requests are recorded as paths, so a
        // prefix match finds it.
        waitFor(() -> server.requests.stream().anyMatch(request -> request.startsWith("user/get_invoice")));
    }

    @Test
    public void cancelNeedsAReasonAndTheDriverMayCancel() throws Exception {
        MainDrawerActivity activity = openTripScreen();
        activity.findViewById(R.id.btnTripCancel).performClick();
        // Choosing Other without typing a reason is refused with a toast.
        dialog().findViewById(R.id.rbReasonOther).performClick();
        dialog().findViewById(R.id.btnIamSure).performClick();
        assertEquals("Choose or write a reason.", ShadowToast.getTextOfLatestToast());

        // A listed reason cancels: the screen returns to the map, and the server trip holds the
        // cancel flag and the reason's text.
        dialog().findViewById(R.id.rbReasonTwo).performClick();
        dialog().findViewById(R.id.btnIamSure).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MapFragmentApp") != null);
        assertEquals(1, trip().getInt("is_trip_cancelled"));
        assertEquals("I booked by mistake", trip().getString("cancel_reason"));

        // A second trip for the same rider, this time cancelled from the driver's side by the
        // local broadcast the screen listens for.
        MainDrawerActivity second = openTripScreen();
        LocalBroadcastManager.getInstance(second).sendBroadcast(new Intent("eber.client.TRIP_CANCEL_BY_PROVIDER"));
        waitFor(() -> second.getSupportFragmentManager().findFragmentByTag("MapFragmentApp") != null);
        assertEquals("Trip cancelled", dialogText(R.id.tvDialogTitle));
    }

    @Test
    public void destinationPaymentAndPromoChangeOnTheServer() throws Exception {
        MainDrawerActivity activity = openTripScreen();
        activity.findViewById(R.id.tvDestinationAddress).performClick();
        // Tapping the destination opens the address picker; the server's address must start with
        // the picked place's name.
        pickPlace("lido");
        waitForToast("Destination changed.");
        assertTrue(trip().optString("destination_address").startsWith("Lido Beach"));

        activity.findViewById(R.id.ivSelectPayment).performClick();
        dialog().findViewById(R.id.btnPaymentCard).performClick();
        waitFor(() -> "Card".equals(text(activity, R.id.tvSelectPayment)));
        // Card payment is stored on the server as payment_mode 0.
        assertEquals(0, trip().getInt("payment_mode"));

        activity.findViewById(R.id.ivBtnPromo).performClick();
        Dialog promo = dialog();
        ((EditText) promo.findViewById(R.id.etDialogInput)).setText("NOPE");
        promo.findViewById(R.id.btnDialogPositive).performClick();
        waitForToast("This promo code is not valid.");
        ((EditText) promo.findViewById(R.id.etDialogInput)).setText("welcome10");
        promo.findViewById(R.id.btnDialogPositive).performClick();
        waitFor(() -> text(activity, R.id.ivBtnPromo).startsWith("Promo applied."));
        assertEquals(1, trip().getInt("is_promo_used"));

        // Tapping the promo button again removes the promo, both on screen and on the server.
        activity.findViewById(R.id.ivBtnPromo).performClick();
        waitFor(() -> "Have a promo code?".equals(text(activity, R.id.ivBtnPromo)));
        assertEquals(0, trip().getInt("is_promo_used"));
    }

    @Test
    public void callChatEtaAndSos() throws Exception {
        MainDrawerActivity waiting = openTripScreen();
        // Before the trip starts, calling dials the driver's number and chat opens ChatActivity,
        // but ETA sharing is refused.
        waiting.findViewById(R.id.btnCallDriver).performClick();
        Intent dial = shadowOf(waiting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0612000001", dial.getDataString());
        waiting.findViewById(R.id.btnChat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
        waiting.findViewById(R.id.ivEtaShare).performClick();
        assertEquals("You can share your arrival time once the trip has started.", ShadowToast.getTextOfLatestToast());

        // A second screen, on a trip already moved through 2, 4 and 6 to started.
        MainDrawerActivity activity = openTripScreen(2, 4, 6);
        assertEquals("SOS", text(activity, R.id.btnTripCancel));
        activity.findViewById(R.id.ivEtaShare).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share sheet is a chooser; the text to share sits in the wrapped intent under
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I will reach Bakaara Market, Hawl Wadaag, Mogadishu, Somalia with Abdi Warsame in 8 mins",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // While the trip runs the cancel button is SOS; with no emergency contacts it only shows a
        // toast.
        activity.findViewById(R.id.btnTripCancel).performClick();
        waitForToast("Add an emergency contact first.");
        // Adds one contact straight to the rider's server record.
        server.users.get(rider.getString("_id")).put("emergency_contacts", new JSONArray().put(new JSONObject().put("phone", "615550000")));
        // with no known location the SOS still goes out, without a map link
        activity.findViewById(R.id.btnTripCancel).performClick();
        waitFor(() -> "SOS".equals(dialogText(R.id.tvDialogTitle)));
        dialog().findViewById(R.id.btnDialogPositive).performClick();
        waitForToast("SOS sent to 1 emergency contact(s).");
        // The first sos entry has an empty map field, because no location was known yet.
        assertEquals("", server.users.get(rider.getString("_id")).getJSONArray("sos").getJSONObject(0).getString("map"));
        ShadowToast.reset();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(2.05);
        here.setLongitude(45.32);
        // A location update now gives the screen coordinates for the map link.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        activity.findViewById(R.id.btnTripCancel).performClick();
        waitFor(() -> "SOS".equals(dialogText(R.id.tvDialogTitle)));
        // This time the dialog is left alone; advancing the main looper 11 seconds lets the SOS go
        // out without a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitForToast("SOS sent to 1 emergency contact(s).");
        // The link is built from latitude then longitude: 2.05,45.32. It lands in the second sos
        // entry.
        assertEquals("https://www.google.co.in/maps/place/2.05,45.32",
                server.users.get(rider.getString("_id")).getJSONArray("sos").getJSONObject(1).getString("map"));
    }

    @Test
    public void destinationSelectionFindsPlacesAndSavesFavouritesKeptAfterARestart() throws Exception {
        rider = signedInRider();
        AppPrefs.setApiKey("");
        DestinationSelectionActivity screen = Robolectric.buildActivity(DestinationSelectionActivity.class).setup().get();
        // Home and work taps open the picker, and each pick is saved on the rider's server record;
        // KM4 Junction is saved at latitude 2.0307.
        screen.findViewById(R.id.llHome).performClick();
        pickPlace("km4");
        waitFor(() -> "KM4 Junction".equals(text(screen, R.id.tvHomeAddress)));
        assertEquals(2.0307, server.users.get(rider.getString("_id")).getDouble("home_latitude"), 1e-9);
        screen.findViewById(R.id.llWork).performClick();
        pickPlace("hospital");
        waitFor(() -> "Banadir Hospital".equals(text(screen, R.id.tvWorkAddress)));

        // Focus decides which field a choice fills. The pickup field takes the picked airport.
        // Then, with the destination field focused, tapping the saved home sets the destination to
        // home's coordinates and ends the screen with result code 1.
        screen.findViewById(R.id.acPickupLocation).requestFocus();
        screen.findViewById(R.id.llSetLocation).performClick();
        pickPlace("airport");
        screen.findViewById(R.id.acDestinationLocation).requestFocus();
        screen.findViewById(R.id.llHome).performClick();
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(new LatLng(2.0307, 45.3106), CurrentTrip.getInstance().getDestinationLatLng());
        assertEquals("Aden Adde International Airport", CurrentTrip.getInstance().getTrimedPickupAddress());

        // Clearing CurrentTrip drops the favourites held in memory, so the splash must load them
        // again before a new selection screen can show them.
        CurrentTrip.getInstance().clear();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits for both the next screen and the work address, since the favourites can arrive
        // after the start.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null && CurrentTrip.getInstance().getWorkAddress() != null);
        DestinationSelectionActivity afterRestart = Robolectric.buildActivity(DestinationSelectionActivity.class).setup().get();
        assertEquals("KM4 Junction", text(afterRestart, R.id.tvHomeAddress));
        assertEquals("Banadir Hospital", text(afterRestart, R.id.tvWorkAddress));

        // saving and deleting a favourite lost on the network: no progress is left up
        afterRestart.findViewById(R.id.tvDeleteWork).performClick();
        // The delete button hides once the work favourite is removed.
        waitFor(() -> !afterRestart.findViewById(R.id.tvDeleteWork).isShown());
        afterRestart.findViewById(R.id.llWork).performClick();
        ((EditText) dialog().findViewById(R.id.etAddressSearch)).setText("lido");
        ListView places = dialog().findViewById(R.id.lvPlaces);
        waitFor(() -> places.getAdapter().getCount() > 0);
        // The server is stopped only after the search results arrive, so only the save fails.
        server.stop();
        places.performItemClick(null, 0, 0);
        waitForNetworkError();
        ShadowToast.reset();
        afterRestart.findViewById(R.id.tvDeleteHome).performClick();
        waitForNetworkError();
    }

    @Test
    public void locationIsAskedForAndTheSettingsReturnToTheScreenShown() throws Exception {
        rider = signedInRider();
        // storage allowed but not location: location is asked for
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // Three permissions are asked. The results below follow this array's order, with location
        // refused and storage granted.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        int denied = PackageManager.PERMISSION_DENIED;
        int granted = PackageManager.PERMISSION_GRANTED;
        // refused for good: the settings dialog opens the app's settings, before any screen is shown
        home.onRequestPermissionsResult(2, asked, new int[]{denied, denied, granted});
        dialog().findViewById(R.id.btnDialogPositive).performClick();
        // The dialog's positive button opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // allowed: the map shows and location updates start
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home.onRequestPermissionsResult(2, asked, new int[]{granted, granted, granted});
        // Idling runs what the grant posted, which includes adding the map fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MapFragmentApp") instanceof RideMapFragment);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(2.05);
        here.setLongitude(45.32);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A simulated GPS fix sets currentLocation once the looper runs.
        shadowOf(locationManager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.currentLocation);

        // GPS turned on from the trip screen: the return finds no map; the trip's socket listener goes with the screen
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        acceptedTrip();
        ActivityController<MainDrawerActivity> trip = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        // With GPS off, the trip screen starts an activity for result. Feeding RESULT_OK back for
        // that same intent imitates the return from settings.
        shadowOf(trip.get()).receiveResult(shadowOf(trip.get()).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(trip.get().getSupportFragmentManager().findFragmentByTag("tripFragment") instanceof TripFragment);
        // The socket topic is the trip id wrapped in single quotes.
        String topic = "'" + tripId + "'";
        assertTrue(SocketManager.getInstance().getClient().listeners(topic).contains(trip.get().socketListener));
        // Destroying the activity must remove its listener from the shared socket client.
        trip.destroy();
        assertFalse(SocketManager.getInstance().getClient().listeners(topic).contains(trip.get().socketListener));
    }

    @Test
    public void refusedOrLostChangesLeaveTheTripAsItWas() throws Exception {
        MainDrawerActivity activity = openTripScreen();
        // a refused cancel: the trip's updates still reach the screen
        server.route("user/cancel_trip", request -> {
            throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
        });
        activity.findViewById(R.id.btnTripCancel).performClick();
        dialog().findViewById(R.id.rbReasonTwo).performClick();
        dialog().findViewById(R.id.btnIamSure).performClick();
        // The cancel dialog closes, and the status update that follows must still reach the
        // screen.
        waitFor(() -> !dialog().isShowing());
        TripRoutes.setStatus(server, tripId, 2);
        waitFor(() -> "The driver is on the way".equals(dialogText(R.id.tvStatus)));

        // a refused change of payment is set back, and so is one lost on the network
        server.route("user/update_payment_type", request -> {
            throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
        });
        activity.findViewById(R.id.ivBtnCard).performClick();
        // The choice shows at once and is set back to Cash when the server refuses it.
        assertEquals("Card", text(activity, R.id.tvSelectPayment));
        waitFor(() -> "Cash".equals(text(activity, R.id.tvSelectPayment)));
        // With the server stopped, the change fails on the network and Cash remains.
        server.stop();
        activity.findViewById(R.id.ivBtnCard).performClick();
        waitForNetworkError();
        assertEquals("Cash", text(activity, R.id.tvSelectPayment));

        // the first trip fetch lost on the network: no progress is left up
        ShadowToast.reset();
        // The accepted flag is set again so the new activity tries to fetch the trip, which fails
        // against the stopped server.
        CurrentTrip.getInstance().setIsProviderAccepted(2);
        Robolectric.buildActivity(MainDrawerActivity.class).setup();
        waitForNetworkError();
    }

    @Test
    public void homePageShowsItsMap() {
        MainHomePage page = Robolectric.buildActivity(MainHomePage.class).setup().get();
        // Idling lets the map become ready before its private field is read.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ReflectionHelpers.getField(page, "googleMap");
        assertNotNull(map);
        // 1 is GoogleMap.MAP_TYPE_NORMAL.
        assertEquals(1, (int) ReflectionHelpers.getField(map, "mapType"));
    }
}
