/*
 * Turns a text search into an ArrayAdapter of address strings, with a parallel list of coordinates
 * kept by index. setQuery hands the text to the custom Filter. performFiltering runs the blocking
 * HTTP call and JSON parse on the filter's worker thread. publishResults then replaces both lists
 * on the main thread, so getLocation(position) matches the row at that position only after a
 * publish.
 */
package app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.ApiClient;
import network.ApiService;
import okhttp3.ResponseBody;
import utils.ApiConfig;
import utils.AppLogger;
import utils.AppPrefs;

/**
 * The places that match a search text, as rows of their addresses: the maps service's place search
 * (at ApiConfig.mapsUrl), biased to the bounds when they are set.
 */
public class PlacesHelper extends ArrayAdapter<String> {

    /**
     * Filled and cleared together with the adapter's strings in publishResults, so index i is
     * always the coordinate of row i.
     */
    private final List<LatLng> locations = new ArrayList<>();
    /**
     * Null means no location bias. It is read on the worker thread when a search runs, so a change
     * applies only to the next search.
     */
    private RectangularBounds bounds;

    public PlacesHelper(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    /** Searches again for the text; the rows change when the answer comes. */
    public void setQuery(String query) {
        getFilter().filter(query);
    }

    public void setBounds(RectangularBounds bounds) {
        this.bounds = bounds;
    }

    public LatLng getLocation(int position) {
        // A position beyond the current results, for example after a new search returned fewer
        // rows, throws IndexOutOfBoundsException.
        return locations.get(position);
    }

    @Override
    public Filter getFilter() {
        // Returning the one field means setQuery and any other caller share a filter, so a newer
        // query cancels an older one that has not yet run.
        return placeFilter;
    }

    private final Filter placeFilter = new Filter() {
        /** Runs on the filter's own thread: one search, answered as [addresses, locations]. */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Blank text returns results with null values, which publishResults turns into an
            // empty list.
            if (constraint == null || constraint.toString().trim().isEmpty()) {
                return results;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("query", constraint.toString());
            params.put("key", String.valueOf(AppPrefs.getApiKey()));
            if (bounds != null) {
                // Worked form: southwest 10.0,20.0 and northeast 11.0,21.0 give
                // rectangle:10.0,20.0|11.0,21.0, with the south-west corner first.
                params.put("locationbias", "rectangle:" + bounds.getSouthwest().latitude + "," + bounds.getSouthwest().longitude
                        + "|" + bounds.getNortheast().latitude + "," + bounds.getNortheast().longitude);
            }
            try {
                // execute() blocks until the reply arrives, which is allowed here only because
                // performFiltering runs off the main thread.
                ResponseBody body = new ApiClient().baseUrl(ApiConfig.mapsUrl).create(ApiService.class).searchPlaces(params).execute().body();
                if (body != null) {
                    // Any missing key, such as a result without geometry, throws JSONException and
                    // discards the whole batch, leaving values null.
                    JSONArray places = new JSONObject(body.string()).getJSONArray("results");
                    List<String> addresses = new ArrayList<>();
                    List<LatLng> latLngs = new ArrayList<>();
                    for (int i = 0; i < places.length(); i++) {
                        JSONObject place = places.getJSONObject(i);
                        JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                        addresses.add(place.getString("formatted_address"));
                        latLngs.add(new LatLng(location.getDouble("lat"), location.getDouble("lng")));
                    }
                    // FilterResults holds a single value, so both lists travel in one array: index
                    // 0 is the addresses and 1 the coordinates, matching the casts in
                    // publishResults.
                    results.values = new Object[]{addresses, latLngs};
                    results.count = addresses.size();
                }
            } catch (IOException | JSONException e) {
                // Network and parse failures are only logged; the empty results then clear the
                // list instead of leaving the previous rows.
                AppLogger.handleException(PlacesHelper.class.getSimpleName(), e);
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both lists are emptied before either is refilled, so their positions stay aligned.
            clear();
            locations.clear();
            if (results.values != null) {
                addAll((List<String>) ((Object[]) results.values)[0]);
                locations.addAll((List<LatLng>) ((Object[]) results.values)[1]);
            }
            notifyDataSetChanged();
        }
    };
}
