package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.models.singleton.CurrentTrip;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.adapters.VehicleTypeAdapter;
import backend.TripRoutes;
import utils.AppPrefs;
import utils.SocketManager;

/**
 * A ride requested from the home map: the vehicle types of the pickup's city, the request, and the
 * wait for a driver, who is played through the backend stand-in.
 */
public class RideRequestTest extends BackendTestCase {

    /** The home map in request mode, as destination selection leaves it, with the city's types listed. */
    private MainDrawerActivity requestMode() throws Exception {
        signedInRider();
        AppPrefs.setApiKey("");
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        home.findViewById(R.id.llWhereToGo).performClick();
        CurrentTrip.getInstance().setPickupAddress("Aden Adde International Airport, Mogadishu, Somalia");
        CurrentTrip.getInstance().setPickupLatLng(new LatLng(2.0144, 45.3047));
        CurrentTrip.getInstance().setDestinationAddress("Bakaara Market, Hawl Wadaag, Mogadishu, Somalia");
        CurrentTrip.getInstance().setDestinationLatLng(new LatLng(2.0451, 45.3195));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 1, null);
        RecyclerView types = home.findViewById(R.id.rvVehicleTypes);
        waitFor(() -> types.getChildCount() == 2);
        return home;
    }

    /** Taps Request; the map waits for a driver on the trip's socket topic. */
    private static String request(MainDrawerActivity home) {
        home.findViewById(R.id.btnRequest).performClick();
        waitFor(() -> home.findViewById(R.id.tvWaitingForDriver).isShown() && SocketManager.getInstance().isConnected());
        return AppPrefs.getTripId();
    }

    /** The text of the view with this id under root, or null while none shows. */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void aDriverAcceptsTheChosenTypeAndTheHomeShowsTheTrip() throws Exception {
        MainDrawerActivity home = requestMode();
        RecyclerView types = home.findViewById(R.id.rvVehicleTypes);
        // filtered to price type 1 (neither is) and back: both types show again at their size
        VehicleTypeAdapter adapter = (VehicleTypeAdapter) types.getAdapter();
        adapter.setPriceTypeFilter(true);
        adapter.notifyDataSetChanged();
        waitFor(() -> types.getChildAt(0).getWidth() == 0);
        adapter.setPriceTypeFilter(false);
        adapter.notifyDataSetChanged();
        waitFor(() -> types.getChildAt(0).getWidth() > 0 && types.getChildAt(1).getWidth() > 0);
        assertEquals("Car", text(types.getChildAt(0), R.id.tvVehicleTypeFancy));
        assertEquals("SHL 1 /KM ", text(types.getChildAt(1), R.id.tvPrice));
        types.getChildAt(1).performClick();
        String tripId = request(home);
        JSONObject trip = server.trips.get(tripId);
        assertEquals("Bajaj", trip.getJSONObject("trip_service").getJSONObject("type_details").getString("typename"));
        assertEquals("Bakaara Market, Hawl Wadaag, Mogadishu, Somalia", trip.getString("destination_address"));

        TripRoutes.acceptTrip(server, tripId);
        waitFor(() -> "Abdi Warsame".equals(text(home.getWindow().getDecorView(), R.id.tvDriverName)));
    }

    @Test
    public void noDriverFoundEndsTheWait() throws Exception {
        MainDrawerActivity home = requestMode();
        TripRoutes.findNoDriver(server, request(home));
        waitFor(() -> home.findViewById(R.id.btnRequest).isShown());
        assertEquals("No driver was found for your trip.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.findViewById(R.id.tvWaitingForDriver).isShown());
        assertEquals("", AppPrefs.getTripId());
    }
}
