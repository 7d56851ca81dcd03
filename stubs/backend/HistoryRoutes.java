/*
 * Part of the backend stand-in (see BackendServer): the rider's trip history and the detail of one
 * trip (its bill, driver and path), rating the driver of a past trip, and the rider's favourite
 * drivers (list or search, add, remove). Trips are read from BackendServer.trips, which the trip
 * routes fill; drivers come from the catalogue's "providers".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class HistoryRoutes {

    static final int ERROR_ALREADY_RATED = 461;

    private final BackendServer server;

    private HistoryRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        HistoryRoutes routes = new HistoryRoutes(server);
        server.route("user/trip_history", routes::tripHistory);
        server.route("user/trip_history_detail", routes::tripDetail);
        server.route("user/give_feedback", routes::giveFeedback);
        server.route("user/favourite_drivers", routes::favouriteDrivers);
        server.route("user/add_favourite_provider", routes::addFavourite);
        server.route("user/remove_favourite_provider", routes::removeFavourite);
    }

    /**
     * Fills the bill of a completed trip from its distance, minutes and waiting minutes and the
     * rates of its city type ("trip_service"): the base price covers base_price_distance, tax is
     * a percentage of the fare, and the promo is taken off the total.
     */
    static void bill(JSONObject trip) throws JSONException {
        JSONObject rates = trip.optJSONObject("trip_service");
        if (rates == null || trip.optInt("is_trip_completed") != 1) {
            return;
        }
        double distance = Math.max(0, trip.optDouble("total_distance", 0) - rates.optDouble("base_price_distance", 0));
        trip.put("base_distance_cost", rates.optDouble("base_price", 0))
                .put("distance_cost", distance * rates.optDouble("price_per_unit_distance", 0))
                .put("time_cost", trip.optDouble("total_time", 0) * rates.optDouble("price_for_total_time", 0))
                .put("waiting_time_cost", trip.optDouble("total_waiting_time", 0) * rates.optDouble("price_for_waiting_time", 0));
        double fare = trip.getDouble("base_distance_cost") + trip.getDouble("distance_cost") + trip.getDouble("time_cost")
                + trip.getDouble("waiting_time_cost");
        trip.put("tax_fee", fare * rates.optDouble("tax", 0) / 100);
        trip.put("total", Math.max(0, fare + trip.getDouble("tax_fee") - trip.optDouble("promo_payment", 0)));
    }

    private JSONObject provider(String id) throws JSONException {
        JSONArray providers = server.catalogue().getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            if (providers.getJSONObject(i).getString("_id").equals(id)) {
                return providers.getJSONObject(i);
            }
        }
        return null;
    }

    /** A trip of this rider, or not found. */
    private JSONObject trip(BackendServer.Request request, JSONObject rider) throws Exception {
        JSONObject trip = server.trips.get(request.get("trip_id"));
        if (trip == null || !rider.getString("_id").equals(trip.optString("user_id"))) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        return trip;
    }

    /** The rider's completed and cancelled trips, newest first. */
    private Object tripHistory(BackendServer.Request request) throws Exception {
        JSONObject rider = server.rider(request);
        List<JSONObject> ended = new ArrayList<>();
        for (JSONObject trip : server.trips.values()) {
            if (rider.getString("_id").equals(trip.optString("user_id"))
                    && (trip.optInt("is_trip_completed") == 1 || trip.optInt("is_trip_cancelled") == 1)) {
                ended.add(trip);
            }
        }
        ended.sort((a, b) -> b.optString("user_create_time").compareTo(a.optString("user_create_time")));
        JSONArray trips = new JSONArray();
        for (JSONObject trip : ended) {
            bill(trip);
            JSONObject provider = provider(trip.optString("provider_id"));
            JSONObject item = new JSONObject();
            for (String key : new String[]{"_id", "total", "currencycode", "unit", "user_create_time", "is_trip_completed",
                    "is_trip_cancelled_by_user", "is_trip_cancelled_by_provider"}) {
                item.put(key, trip.opt(key));
            }
            item.put("currency", trip.opt("currencycode"));
            if (provider != null) {
                item.put("first_name", provider.get("first_name")).put("last_name", provider.get("last_name"))
                        .put("picture", provider.get("picture"));
            }
            trips.put(item);
        }
        return BackendServer.ok().put("trips", trips);
    }

    /** One trip with its bill, city-type rates, driver and path (start to end; else its two ends). */
    private Object tripDetail(BackendServer.Request request) throws Exception {
        JSONObject trip = trip(request, server.rider(request));
        bill(trip);
        JSONArray path = trip.optJSONArray("path");
        if (path == null) {
            path = new JSONArray().put(trip.getJSONArray("sourceLocation")).put(trip.getJSONArray("destinationLocation"));
        }
        return BackendServer.ok().put("trip", trip).put("start_trip_to_end_trip_locations", path)
                .put("trip_service", trip.optJSONObject("trip_service")).put("provider", provider(trip.optString("provider_id")));
    }

    /** Rates the driver of a trip once, 1 to 5 stars, with an optional review. */
    private Object giveFeedback(BackendServer.Request request) throws Exception {
        JSONObject trip = trip(request, server.rider(request));
        double rating = request.body.optDouble("rating", 0);
        if (rating <= 0 || rating > 5) {
            throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
        }
        if (trip.optInt("is_provider_rated") == 1) {
            throw new BackendServer.Failure(ERROR_ALREADY_RATED);
        }
        trip.put("is_provider_rated", 1).put("user_rating", rating).put("user_review", request.get("review"));
        return BackendServer.ok().put("message", "Thank you for your feedback.");
    }

    private static JSONArray favourites(JSONObject rider) throws JSONException {
        if (!rider.has("favourite_providers")) {
            rider.put("favourite_providers", new JSONArray());
        }
        return rider.getJSONArray("favourite_providers");
    }

    /** Whether the driver is one of the rider's favourites. */
    static boolean isFavourite(JSONObject rider, String providerId) throws JSONException {
        JSONArray ids = favourites(rider);
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(providerId)) {
                return true;
            }
        }
        return false;
    }

    /** The rider's favourite drivers; with search_value, those whose name contains it. */
    private Object favouriteDrivers(BackendServer.Request request) throws Exception {
        JSONArray ids = favourites(server.rider(request));
        String search = request.body.optString("search_value", "").trim().toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject provider = provider(ids.getString(i));
            String name = provider.getString("first_name") + " " + provider.getString("last_name");
            if (name.toLowerCase(Locale.ROOT).contains(search)) {
                list.put(new JSONObject().put("_id", provider.get("_id")).put("first_name", provider.get("first_name"))
                        .put("last_name", provider.get("last_name")).put("picture", provider.get("picture")));
            }
        }
        return BackendServer.ok().put("provider_list", list);
    }

    private Object addFavourite(BackendServer.Request request) throws Exception {
        JSONObject rider = server.rider(request);
        String id = request.get("provider_id");
        if (provider(id) == null) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        if (isFavourite(rider, id)) {
            return BackendServer.ok().put("message", "The driver is already a favourite.");
        }
        favourites(rider).put(id);
        return BackendServer.ok().put("message", "Driver added to your favourites.");
    }

    private Object removeFavourite(BackendServer.Request request) throws Exception {
        JSONArray ids = favourites(server.rider(request));
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(request.get("provider_id"))) {
                ids.remove(i);
                return BackendServer.ok().put("message", "Driver removed from your favourites.");
            }
        }
        throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
    }
}
