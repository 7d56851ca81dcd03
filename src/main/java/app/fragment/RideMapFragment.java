package app.fragment;

import android.Manifest;
import android.content.Intent;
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

import com.belvitro.user.DestinationSelectionActivity;
import com.belvitro.user.R;
import com.belvitro.user.components.CustomEventMapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The home screen's map: it shows the rider's place, and "where to go?" opens the destination
 * choice. Once a pickup and destination are chosen it is in request mode: both are marked and
 * back leaves the mode.
 */
public class RideMapFragment extends BaseFragment implements OnMapReadyCallback {

    public LinearLayout whereToGoLayout;
    private CustomEventMapView mapView;
    private GoogleMap googleMap;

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
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llWhereToGo) {
            destinationLauncher.launch(new Intent(activity, DestinationSelectionActivity.class));
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        checkLocationPermission(false);
    }

    /**
     * With location allowed, the map moves to the rider; without, the app's settings open when
     * asked to, so the rider can allow it.
     */
    public void checkLocationPermission(boolean openSettings) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            activity.locationHelper.getLastLocation(activity, location -> {
                if (location != null && googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 16, 0, 0)));
                }
            });
        } else if (openSettings) {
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
        if (googleMap == null) {
            return;
        }
        googleMap.clear();
        if (requestMode) {
            for (LatLng place : new LatLng[]{activity.currentTrip.getPickupLatLng(), activity.currentTrip.getDestinationLatLng()}) {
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
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
