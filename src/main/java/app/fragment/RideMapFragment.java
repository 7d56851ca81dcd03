/*
 * Hosts a MapView, forwards the fragment's lifecycle to it, and moves between three states: idle,
 * request mode and waiting for a driver. A result code of 1 from the destination screen enters
 * request mode. That mode reads pickup and destination from the activity's currentTrip, marks
 * them, and fills the cityTypes list that the horizontal adapter shows. Request posts a trip for
 * the selected type; on success the trip id goes into userSession, and setWaiting(true) subscribes
 * to a local broadcast and the trip's socket topic. Either channel ends the wait through
 * onDriverAccepted or onNoDriverFound, both of which unsubscribe first.
 */
package app.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.DestinationSelectionActivity;
import com.belvitro.user.R;
import com.belvitro.user.components.CustomEventMapView;
import com.belvitro.user.models.datamodels.CityType;
import com.belvitro.user.models.responsemodels.TripResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.adapters.VehicleTypeAdapter;
import io.socket.emitter.Emitter;
import network.ApiClient;
import network.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.AppUtils;
import utils.SocketManager;

/**
 * The home screen's map: it shows the rider's place, and "where to go?" opens the destination
 * choice. Once a pickup and destination are chosen it is in request mode: both are marked, the
 * vehicle types of the pickup's city are listed, Request asks for the trip of the selected one and
 * the map waits for a driver; back leaves the mode.
 */
public class RideMapFragment extends BaseFragment implements OnMapReadyCallback {

    public LinearLayout whereToGoLayout;
    private CustomEventMapView mapView;
    /**
     * Null until onMapReady, because the map arrives asynchronously after getMapAsync; the code
     * that draws on it checks for null.
     */
    private GoogleMap googleMap;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. Only result code 1 enters request mode; any other result, including
     * cancel (0), leaves the map as it was.
     */
    private final ActivityResultLauncher<Intent> destinationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == 1) {
                    setRequestMode(true);
                }
            });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ride_map, container, false);
        mapView = view.findViewById(R.id.rideMapView);
        whereToGoLayout = view.findViewById(R.id.llWhereToGo);
        whereToGoLayout.setOnClickListener(this);
        // MapView must get onCreate with the saved state before getMapAsync; the rest of its
        // lifecycle is forwarded in the overrides below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        requestLayout = view.findViewById(R.id.llRequest);
        vehicleTypesView = view.findViewById(R.id.rvVehicleTypes);
        vehicleTypesView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The adapter holds the cityTypes list object itself, so fetchCityTypes refills that same
        // list and only calls notifyDataSetChanged; assigning a new list would disconnect it.
        vehicleTypesView.setAdapter(new VehicleTypeAdapter(activity, cityTypes));
        requestButton = view.findViewById(R.id.btnRequest);
        requestButton.setOnClickListener(this);
        waitingView = view.findViewById(R.id.tvWaitingForDriver);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llWhereToGo) {
            destinationLauncher.launch(new Intent(activity, DestinationSelectionActivity.class));
        } else if (view.getId() == R.id.btnRequest) {
            requestTrip();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // false: on first load a missing permission is left alone instead of sending the rider to
        // settings.
        checkLocationPermission(false);
    }

    /**
     * With location allowed, the map moves to the rider; without, the app's settings open when
     * asked to, so the rider can allow it.
     */
    public void checkLocationPermission(boolean openSettings) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A null location or a missing map skips the move. Otherwise the camera centres on the
            // rider at zoom 16, with tilt and bearing 0.
            activity.locationHelper.getLastLocation(activity, location -> {
                if (location != null && googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 16, 0, 0)));
                }
            });
        } else if (openSettings) {
            // Opens this app's details page in system settings, where the permission can be
            // granted.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }

    /**
     * In request mode "where to go?" hides, the chosen pickup and destination are marked and the
     * toolbar shows back; leaving it forgets them.
     */
    public void setRequestMode(boolean requestMode) {
        whereToGoLayout.setVisibility(requestMode ? View.GONE : View.VISIBLE);
        activity.updateNavigationIcon(requestMode);
        requestLayout.setVisibility(requestMode ? View.VISIBLE : View.GONE);
        if (requestMode) {
            // The types are fetched whether or not the map is ready, since the request needs only
            // the pickup.
            fetchCityTypes();
        }
        // Without a map the panels still switch, but everything after this, including forgetting
        // the addresses, runs only once the map is ready.
        if (googleMap == null) {
            return;
        }
        // Clearing first removes earlier markers, so entering request mode twice does not stack
        // them, and leaving it removes them.
        googleMap.clear();
        if (requestMode) {
            for (LatLng place : new LatLng[]{activity.currentTrip.getPickupLatLng(), activity.currentTrip.getDestinationLatLng()}) {
                // The destination can be null for a pickup-only request, so only the points
                // present get a marker.
                if (place != null) {
                    googleMap.addMarker(new MarkerOptions().position(place));
                }
            }
        } else {
            activity.currentTrip.resetAddress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map resumes after the fragment and, in onPause, pauses before it.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Leaving while waiting removes the receiver and socket listener, which would otherwise
        // outlive the fragment; the visibility check limits this to when a subscription was made.
        if (waitingView.getVisibility() == View.VISIBLE) {
            setWaiting(false);
        }
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state is saved into the fragment's own bundle, the same bundle later given to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    // The request and the wait for a driver

    private final ArrayList<CityType> cityTypes = new ArrayList<>();
    private View requestLayout;
    private RecyclerView vehicleTypesView;
    private View requestButton;
    /**
     * Set in onCreateView; setWaiting swaps the vehicle list and Request button with this waiting
     * text.
     */
    private View waitingView;

    /** The push service's answers to the request: a driver accepted (203), or none was found (213). */
    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than accepted, in practice the no-provider action it is also
            // registered for, counts as no driver found.
            if ("eber.client.ACCEPTED".equals(intent.getAction())) {
                onDriverAccepted();
            } else {
                onNoDriverFound();
            }
        }
    };

    /** Any update on the trip's socket topic: the trip is fetched to see what became of it. */
    private final Emitter.Listener tripListener = args -> activity.runOnUiThread(this::fetchTrip);

    /** The vehicle types of the pickup's city; the first is selected. */
    private void fetchCityTypes() {
        LatLng pickup = activity.currentTrip.getPickupLatLng();
        ApiClient.getClient().create(ApiService.class).getCityTypes(pickup.latitude, pickup.longitude)
                .enqueue(new Callback<List<CityType>>() {
                    @Override
                    public void onResponse(Call<List<CityType>> call, Response<List<CityType>> response) {
                        // isAdded guards against a reply that arrives after the fragment is
                        // detached; an invalid response leaves the previous types in place.
                        if (isAdded() && activity.parseContent.isValidResponse(response)) {
                            cityTypes.clear();
                            cityTypes.addAll(response.body());
                            if (!cityTypes.isEmpty()) {
                                // Selecting the first type means requestTrip has a type even if
                                // the rider taps nothing.
                                cityTypes.get(0).isSelected = true;
                            }
                            vehicleTypesView.getAdapter().notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CityType>> call, Throwable t) {
                        // A failure is only logged, and the list keeps what it held.
                        AppLogger.handleThrowable(tag, t);
                    }
                });
    }

    /**
     * Asks for a trip of the selected type from the pickup to the destination (when one is
     * chosen); the new trip becomes the rider's and the map waits for a driver.
     */
    private void requestTrip() {
        CityType selectedType = null;
        // The loop does not break, so if several types are marked the last one wins.
        for (CityType cityType : cityTypes) {
            if (cityType.isSelected) {
                selectedType = cityType;
            }
        }
        if (selectedType == null) {
            // With no types loaded, Request does nothing.
            return;
        }
        LatLng pickup = activity.currentTrip.getPickupLatLng();
        LatLng destination = activity.currentTrip.getDestinationLatLng();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("token", activity.userSession.getToken());
            jsonObject.put("service_type_id", selectedType.getId());
            jsonObject.put("source_address", activity.currentTrip.getPickupAddress());
            jsonObject.put("latitude", pickup.latitude);
            jsonObject.put("longitude", pickup.longitude);
            // The destination fields are sent only when a destination exists; otherwise the
            // request carries the pickup alone.
            if (destination != null) {
                jsonObject.put("destination_address", activity.currentTrip.getDestinationAddress());
                jsonObject.put("d_latitude", destination.latitude);
                jsonObject.put("d_longitude", destination.longitude);
            }
            jsonObject.put("payment_mode", activity.currentTrip.getPaymentMode());
            ApiClient.getClient().create(ApiService.class).createTrip(ApiClient.toRequestBody(jsonObject))
                    .enqueue(new Callback<TripResponse>() {
                        @Override
                        public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                            if (!isAdded() || !activity.parseContent.isValidResponse(response)) {
                                return;
                            }
                            // The trip id has to be stored before setWaiting, because setWaiting
                            // builds the socket topic from it.
                            if (response.body().isSuccess()) {
                                activity.userSession.setTripId(response.body().getTrip().getId());
                                activity.parseContent.validateTrip(response.body());
                                setWaiting(true);
                            } else {
                                // The error code is shown as a toast, and the map stays in request
                                // mode so the rider can try again.
                                AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                            }
                        }

                        @Override
                        public void onFailure(Call<TripResponse> call, Throwable t) {
                            AppLogger.handleThrowable(tag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException(tag, e);
        }
    }

    /**
     * While the trip waits for a driver the map says so, in place of the types and Request, and
     * hears the trip's socket topic and the push service's answers.
     */
    private void setWaiting(boolean waiting) {
        vehicleTypesView.setVisibility(waiting ? View.GONE : View.VISIBLE);
        requestButton.setVisibility(waiting ? View.GONE : View.VISIBLE);
        waitingView.setVisibility(waiting ? View.VISIBLE : View.GONE);
        // The topic is the trip id in single quotes: id abc12 gives 'abc12'. on and off must build
        // the same string, so the id must stay unchanged while waiting.
        String topic = String.format("'%s'", activity.userSession.getTripId());
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
        if (waiting) {
            IntentFilter filter = new IntentFilter("eber.client.ACCEPTED");
            filter.addAction("eber.client.NO_PROVIDER_FOUND");
            broadcastManager.registerReceiver(requestReceiver, filter);
            SocketManager.connect();
            SocketManager.getInstance().getClient().on(topic, tripListener);
        } else {
            broadcastManager.unregisterReceiver(requestReceiver);
            // off needs the same topic and the same listener instance used with on, which is why
            // tripListener is a field.
            SocketManager.getInstance().getClient().off(topic, tripListener);
        }
    }

    /** The trip as the server has it now: taken by a driver, or given up for want of one. */
    private void fetchTrip() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.userSession.getUserId());
            jsonObject.put("token", activity.userSession.getToken());
            jsonObject.put("trip_id", activity.userSession.getTripId());
            ApiClient.getClient().create(ApiService.class).getTripDetails(ApiClient.toRequestBody(jsonObject))
                    .enqueue(new Callback<TripResponse>() {
                        @Override
                        public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                            // Replies that land after the wait has ended, whether by acceptance,
                            // no driver or a gone fragment, are ignored, so a late answer cannot
                            // repeat the outcome.
                            if (!isAdded() || waitingView.getVisibility() != View.VISIBLE
                                    || !activity.parseContent.isValidResponse(response)) {
                                return;
                            }
                            // A trip that fails validation means no driver; an accepted flag of 1
                            // means a driver; any other state keeps waiting for the next socket
                            // update.
                            if (!activity.parseContent.validateTrip(response.body())) {
                                onNoDriverFound();
                            } else if (activity.currentTrip.getIsProviderAccepted() == 1) {
                                onDriverAccepted();
                            }
                        }

                        @Override
                        public void onFailure(Call<TripResponse> call, Throwable t) {
                            AppLogger.handleThrowable(tag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException(tag, e);
        }
    }

    /** The home shows the trip screen, as on a launch with an accepted trip. */
    private void onDriverAccepted() {
        // Unsubscribes first, while the trip id still names the topic.
        setWaiting(false);
        activity.currentTrip.setIsProviderAccepted(2);
        activity.routeToCurrentScreen();
    }

    /** The map is back in request mode, with no trip. */
    private void onNoDriverFound() {
        setWaiting(false);
        // The id is cleared only after setWaiting(false), because that call needs the id to leave
        // the right socket topic.
        activity.userSession.setTripId("");
        AppUtils.showToast(getString(R.string.push_message_213), activity);
    }
}
