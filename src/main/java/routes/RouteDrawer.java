package routes;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.belvitro.user.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.ApiClient;
import network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.ApiConfig;
import utils.AppLogger;
import utils.AppPrefs;

/**
 * Draws driving routes: asks the maps service's directions for a route between two places, or
 * takes a route already stored as an encoded polyline, and hands the line to its listener.
 */
public class RouteDrawer {

    public interface RouteDrawerListener {
        void onRouteDrawn(PolylineOptions polylineOptions, String mapPolyline, int requestCode);
    }

    /** The request code of a route the directions service has just planned. */
    public static final int NEW_ROUTE = 7;

    private final Context context;
    private final RouteDrawerListener listener;

    public RouteDrawer(Context context, RouteDrawerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Plans the route from one place to the other; nothing is drawn when routes are off or a place
     * is missing.
     */
    public void drawRoute(LatLng from, LatLng to, boolean mapRouteEnabled) {
        if (!mapRouteEnabled || from == null || to == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("origin", from.latitude + "," + from.longitude);
        params.put("destination", to.latitude + "," + to.longitude);
        params.put("key", String.valueOf(AppPrefs.getApiKey()));
        new ApiClient().baseUrl(ApiConfig.mapsUrl).create(ApiService.class).getDirections(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject answer = new JSONObject(response.body().string());
                        new DrawRouteTask(NEW_ROUTE).execute(answer.getJSONArray("routes").getJSONObject(0)
                                .getJSONObject("overview_polyline").getString("points"));
                    } catch (IOException | JSONException e) {
                        AppLogger.handleException(RouteDrawer.class.getSimpleName(), e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppLogger.handleThrowable(RouteDrawer.class.getSimpleName(), t);
            }
        });
    }

    /**
     * Turns an encoded polyline into a line on the map and hands it on with its request code.
     */
    public class DrawRouteTask {
        private final int requestCode;

        public DrawRouteTask(int requestCode) {
            this.requestCode = requestCode;
        }

        public void execute(String encodedPolyline) {
            PolylineOptions options = new PolylineOptions()
                    .color(ContextCompat.getColor(context, R.color.color_app_theme))
                    .width(12);
            for (LatLng point : decode(encodedPolyline)) {
                options.add(point);
            }
            listener.onRouteDrawn(options, encodedPolyline, requestCode);
        }
    }

    /** The encoded polyline format: each coordinate's change from the last, in 1e-5 degrees, 5 bits a character. */
    static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
