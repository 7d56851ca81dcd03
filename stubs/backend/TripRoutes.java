/*
 * Part of the backend stand-in (see BackendServer): the vehicle types of the city nearest a place
 * (the catalogue's "cities", each type with its rates), the trip a rider requests, the rider's
 * running trip (details, driver, paths, destination, payment type, promo codes, cancel), SOS to the
 * emergency contacts, the favourite home and work places, and the answers the app asks Google's map
 * services for (distance matrix, directions, place search), computed from the coordinates and the
 * catalogue's "trip" places. Trips live in BackendServer.trips.
 *
 * The driver's side is played by tests through the public static calls: a driver accepts a
 * requested trip (or none is found, and the trip is given up) or one made for a rider, moves, and
 * changes the trip's status; each change goes to the app on the socket, on the topic '<tripId>'.
 * The rider's record says is_provider_accepted 2 while an accepted trip runs (the home screen reads
 * it so); the trip's own flag is 0 while it waits for a driver and 1 once a driver took it.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class TripRoutes {

    static final int ERROR_PROMO_INVALID = 471;
    static final int ERROR_PROMO_USED = 472;
    static final int ERROR_NO_EMERGENCY_CONTACT = 473;
    static final int ERROR_TRIP_STARTED = 474;
    static final int ERROR_FIXED_FARE = 475;
    static final int ERROR_PAYMENT_FAILED = 476;

    private final BackendServer server;

    private TripRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        TripRoutes routes = new TripRoutes(server);
        server.route("city_types", request -> routes.nearestCity(request).getJSONArray("types"));
        server.route("user/create_trip", routes::createTrip);
        server.route("user/get_trip_details", routes::tripDetails);
        server.route("user/get_provider_details", routes::providerDetails);
        server.route("user/get_trip_path", request -> BackendServer.ok().put("triplocation", new JSONObject()
                .put("googlePickUpLocationToDestinationLocation", routes.trip(request).optString("googlePickUpLocationToDestinationLocation"))
                .put("startTripToEndTripLocations", routes.trip(request).getJSONArray("path"))));
        server.route("user/update_trip_path", request -> {
            routes.trip(request).put("googlePickUpLocationToDestinationLocation", request.get("googlePickUpLocationToDestinationLocation"));
            return BackendServer.ok();
        });
        server.route("user/update_destination", routes::updateDestination);
        server.route("user/update_payment_type", request -> {
            routes.trip(request).put("payment_mode", request.body.getInt("payment_type"));
            return BackendServer.ok().put("message", "Payment changed.");
        });
        server.route("user/apply_promo", routes::applyPromo);
        server.route("user/remove_promo", routes::removePromo);
        server.route("user/send_sos", routes::sendSos);
        // one endpoint cancels a taxi trip and (BookingRoutes, registered before) a bus booking
        BackendServer.Route cancelBooking = server.route("user/cancel_trip");
        server.route("user/cancel_trip", request -> server.trips.containsKey(request.get("trip_id"))
                ? routes.cancelTrip(request) : cancelBooking.handle(request));
        server.route("user/update_favourite_address", routes::updateFavouriteAddress);
        server.route("user/get_invoice", routes::invoice);
        server.route("user/submit_invoice", routes::payTrip);
        server.route("user/pay_payment", routes::payTrip);
        server.route("maps/api/distancematrix/json", routes::distanceMatrix);
        server.route("maps/api/directions/json", routes::directions);
        server.route("maps/api/place/textsearch/json", routes::searchPlaces);
    }

    // The driver's side, for tests

    /**
     * A driver accepts a trip made for the rider, of the first city's first type, from the first
     * catalogue place to the second, paid in cash.
     */
    public static JSONObject createAcceptedTrip(BackendServer server, String userId) throws JSONException {
        JSONArray places = server.catalogue().getJSONObject("trip").getJSONArray("places");
        JSONObject type = server.catalogue().getJSONObject("trip").getJSONArray("cities").getJSONObject(0)
                .getJSONArray("types").getJSONObject(0);
        JSONObject trip = newTrip(server, userId, type, places.getJSONObject(0).getString("formatted_address"),
                location(places.getJSONObject(0)), places.getJSONObject(1).getString("formatted_address"),
                location(places.getJSONObject(1)), 1);
        acceptTrip(server, trip.getString("_id"));
        return trip;
    }

    /**
     * A driver (the catalogue's first) accepts the waiting trip; he stands at the third catalogue
     * place. The app is told to fetch the trip.
     */
    public static void acceptTrip(BackendServer server, String tripId) throws JSONException {
        JSONObject trip = server.trips.get(tripId);
        JSONObject provider = server.catalogue().getJSONArray("providers").getJSONObject(0);
        trip.put("provider_id", provider.getString("_id"))
                .put("provider_location", location(server.catalogue().getJSONObject("trip").getJSONArray("places").getJSONObject(2)))
                .put("provider_first_name", provider.getString("first_name"))
                .put("provider_last_name", provider.getString("last_name"))
                .put("car_image", provider.getString("car_image"))
                .put("is_provider_accepted", 1)
                .put("is_provider_status", 1);
        server.users.get(trip.getString("user_id")).put("trip_id", tripId).put("provider_id", provider.getString("_id"))
                .put("is_provider_accepted", 2).put("is_provider_status", 1).put("is_trip_end", 0);
        server.emit(topic(tripId), new JSONObject().put("is_trip_updated", true));
    }

    /** No driver takes the waiting trip: it is given up and the rider has no trip. The app is told to fetch the trip. */
    public static void findNoDriver(BackendServer server, String tripId) throws JSONException {
        JSONObject trip = server.trips.get(tripId).put("is_trip_cancelled", 1);
        server.users.get(trip.getString("user_id")).put("trip_id", "");
        server.emit(topic(tripId), new JSONObject().put("is_trip_updated", true));
    }

    /** A trip of a city type (whose rates it is billed by) with no driver yet; it is the rider's trip. */
    private static JSONObject newTrip(BackendServer server, String userId, JSONObject type, String source, JSONArray sourceLocation,
                                      String destination, JSONArray destinationLocation, int paymentMode) throws JSONException {
        JSONObject settings = server.catalogue().getJSONObject("trip");
        JSONObject trip = new JSONObject()
                .put("_id", BackendServer.newId())
                .put("unique_id", String.valueOf(1000 + server.trips.size() + 1))
                .put("invoice_number", "INV" + (1000 + server.trips.size() + 1))
                .put("user_id", userId)
                .put("user_create_time", BackendServer.now())
                .put("source_address", source)
                .put("sourceLocation", sourceLocation)
                .put("destination_address", destination)
                .put("destinationLocation", destinationLocation)
                .put("is_provider_accepted", 0)
                .put("is_provider_status", 0)
                .put("payment_mode", paymentMode)
                .put("currencycode", settings.getString("currencycode"))
                .put("unit", settings.getInt("unit"))
                .put("price_for_waiting_time", type.getDouble("price_for_waiting_time"))
                .put("cancellation_fee", settings.getDouble("cancellation_fee"))
                .put("trip_service", type)
                .put("total_distance", 0)
                .put("total_time", 0)
                .put("total_waiting_time", 0)
                .put("path", new JSONArray());
        server.trips.put(trip.getString("_id"), trip);
        server.users.get(userId).put("trip_id", trip.getString("_id"));
        return trip;
    }

    /**
     * The driver reports his place: during the trip (status 6) the way is added to its path and
     * distance. The app hears the place, heading and distance.
     */
    public static void moveDriver(BackendServer server, String tripId, double latitude, double longitude) throws JSONException {
        JSONObject trip = server.trips.get(tripId);
        JSONArray from = trip.getJSONArray("provider_location");
        JSONArray to = new JSONArray().put(latitude).put(longitude);
        if (trip.getInt("is_provider_status") == 6) {
            trip.getJSONArray("path").put(to);
            trip.put("total_distance", trip.getDouble("total_distance") + inUnit(trip, metres(from, to)));
        }
        trip.put("provider_location", to);
        server.emit(topic(tripId), new JSONObject().put("is_trip_updated", false).put("provider_location", to)
                .put("bearing", bearing(from, to)).put("total_distance", trip.getDouble("total_distance")));
    }

    /**
     * The driver moves the trip on: 2 started towards the pickup, 4 arrived (waiting counts from
     * here), 6 trip started, 9 completed (its time is fixed). The app is told to fetch the trip.
     */
    public static void setStatus(BackendServer server, String tripId, int status) throws JSONException {
        JSONObject trip = server.trips.get(tripId);
        long now = System.currentTimeMillis();
        trip.put("is_provider_status", status);
        if (status == 4) {
            trip.put("arrived_at", now);
        } else if (status == 6) {
            trip.put("started_at", now).put("path", new JSONArray().put(trip.getJSONArray("provider_location")));
            trip.put("total_waiting_time", Math.max(0, waitedSeconds(server, trip, now)) / 60.0);
        } else if (status == 9) {
            trip.put("is_trip_completed", 1).put("total_time", minutesSince(trip.optLong("started_at", now), now));
            server.users.get(trip.getString("user_id")).put("is_trip_end", 1);
        }
        server.users.get(trip.getString("user_id")).put("is_provider_status", status);
        server.emit(topic(tripId), new JSONObject().put("is_trip_updated", true));
    }

    private static String topic(String tripId) {
        return "'" + tripId + "'";
    }

    // The request

    /** The catalogue city nearest the place asked (latitude, longitude). */
    private JSONObject nearestCity(BackendServer.Request request) throws JSONException {
        JSONArray place = new JSONArray().put(request.body.getDouble("latitude")).put(request.body.getDouble("longitude"));
        JSONArray cities = server.catalogue().getJSONObject("trip").getJSONArray("cities");
        JSONObject nearest = cities.getJSONObject(0);
        for (int i = 1; i < cities.length(); i++) {
            if (metres(place, location(cities.getJSONObject(i))) < metres(place, location(nearest))) {
                nearest = cities.getJSONObject(i);
            }
        }
        return nearest;
    }

    /** The rider's trip of the type asked, from the pickup to the destination if one is sent. */
    private Object createTrip(BackendServer.Request request) throws Exception {
        JSONObject rider = server.rider(request);
        JSONArray cities = server.catalogue().getJSONObject("trip").getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONArray types = cities.getJSONObject(i).getJSONArray("types");
            for (int j = 0; j < types.length(); j++) {
                if (types.getJSONObject(j).getString("_id").equals(request.get("service_type_id"))) {
                    JSONArray destination = request.body.has("d_latitude") ? new JSONArray()
                            .put(request.body.getDouble("d_latitude")).put(request.body.getDouble("d_longitude")) : new JSONArray();
                    return BackendServer.ok().put("trip", newTrip(server, rider.getString("_id"), types.getJSONObject(j),
                            request.get("source_address"), new JSONArray().put(request.body.getDouble("latitude"))
                                    .put(request.body.getDouble("longitude")),
                            request.get("destination_address"), destination, request.body.getInt("payment_mode")));
                }
            }
        }
        throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
    }

    // The rider's trip

    /** The rider's running trip (the one the request names, else the rider's own), or not found. */
    private JSONObject trip(BackendServer.Request request) throws Exception {
        JSONObject rider = server.rider(request);
        JSONObject trip = server.trips.get(request.get("trip_id") != null ? request.get("trip_id") : rider.optString("trip_id"));
        if (trip == null || !rider.getString("_id").equals(trip.getString("user_id"))) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        return trip;
    }

    /** The trip with its waiting so far (seconds; negative while still free) and minutes running. */
    private Object tripDetails(BackendServer.Request request) throws Exception {
        JSONObject trip = trip(request);
        long now = System.currentTimeMillis();
        if (trip.has("arrived_at") && trip.getInt("is_provider_status") == 4) {
            trip.put("total_wait_time", waitedSeconds(server, trip, now));
        }
        if (trip.has("started_at") && trip.optInt("is_trip_completed") == 0) {
            trip.put("total_time", minutesSince(trip.getLong("started_at"), now));
        }
        return BackendServer.ok().put("trip", trip)
                .put("payment_gateway", server.catalogue().getJSONObject("payment").getJSONArray("payment_gateways"));
    }

    /** The driver, his place (from his running trip), rating and number of completed trips. */
    private Object providerDetails(BackendServer.Request request) throws Exception {
        String id = request.get("provider_id");
        JSONArray providers = server.catalogue().getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            if (providers.getJSONObject(i).getString("_id").equals(id)) {
                JSONObject provider = new JSONObject(providers.getJSONObject(i).toString());
                int completed = 0;
                for (JSONObject trip : server.trips.values()) {
                    if (id.equals(trip.optString("provider_id"))) {
                        completed += trip.optInt("is_trip_completed");
                        if (trip.optInt("is_trip_completed") == 0 && trip.optInt("is_trip_cancelled") == 0) {
                            provider.put("providerLocation", trip.getJSONArray("provider_location"));
                        }
                    }
                }
                return BackendServer.ok().put("provider", provider.put("completed_request", completed));
            }
        }
        throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
    }

    /** A fixed fare was priced for its destination, so that one stays. */
    private Object updateDestination(BackendServer.Request request) throws Exception {
        JSONObject trip = trip(request);
        if (trip.optBoolean("is_fixed_fare")) {
            throw new BackendServer.Failure(ERROR_FIXED_FARE);
        }
        JSONArray destination = new JSONArray().put(request.body.getDouble("d_latitude")).put(request.body.getDouble("d_longitude"));
        trip.put("destinationLocation", destination).put("destination_address", request.get("destination_address"));
        return BackendServer.ok().put("message", "Destination changed.").put("destinationLocation", destination);
    }

    private Object applyPromo(BackendServer.Request request) throws Exception {
        JSONObject trip = trip(request);
        if (trip.optInt("is_promo_used") == 1) {
            throw new BackendServer.Failure(ERROR_PROMO_USED);
        }
        JSONArray promos = server.catalogue().getJSONObject("trip").getJSONArray("promo_codes");
        for (int i = 0; i < promos.length(); i++) {
            JSONObject promo = promos.getJSONObject(i);
            if (promo.getString("promocode").equalsIgnoreCase(String.valueOf(request.get("promocode")).trim())) {
                trip.put("promo_id", promo.getString("_id")).put("is_promo_used", 1).put("promo_payment", promo.getDouble("value"));
                return BackendServer.ok().put("message", "Promo code applied.").put("promo_id", promo.getString("_id"));
            }
        }
        throw new BackendServer.Failure(ERROR_PROMO_INVALID);
    }

    private Object removePromo(BackendServer.Request request) throws Exception {
        JSONObject trip = trip(request);
        if (!trip.optString("promo_id").equals(request.get("promo_id"))) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        trip.remove("promo_id");
        trip.put("is_promo_used", 0).put("promo_payment", 0);
        return BackendServer.ok().put("message", "Promo code removed.");
    }

    private static JSONArray emergencyContacts(JSONObject rider) throws JSONException {
        if (!rider.has("emergency_contacts")) {
            rider.put("emergency_contacts", new JSONArray());
        }
        return rider.getJSONArray("emergency_contacts");
    }

    /** Each emergency contact gets the rider's SOS with the map link; they are kept on the rider. */
    private Object sendSos(BackendServer.Request request) throws Exception {
        JSONObject rider = server.rider(request);
        JSONArray contacts = emergencyContacts(rider);
        if (contacts.length() == 0) {
            throw new BackendServer.Failure(ERROR_NO_EMERGENCY_CONTACT);
        }
        if (!rider.has("sos")) {
            rider.put("sos", new JSONArray());
        }
        for (int i = 0; i < contacts.length(); i++) {
            rider.getJSONArray("sos").put(new JSONObject().put("phone", contacts.getJSONObject(i).optString("phone"))
                    .put("map", request.get("map")));
        }
        return BackendServer.ok().put("message", "SOS sent to " + contacts.length() + " emergency contact(s).");
    }

    /** Only before the trip starts; the rider then has no trip. */
    private Object cancelTrip(BackendServer.Request request) throws Exception {
        JSONObject trip = trip(request);
        if (trip.getInt("is_provider_status") >= 6) {
            throw new BackendServer.Failure(ERROR_TRIP_STARTED);
        }
        trip.put("is_trip_cancelled", 1).put("is_trip_cancelled_by_user", 1).put("cancel_reason", request.get("cancel_reason"));
        server.users.get(trip.getString("user_id")).put("trip_id", "").put("is_provider_accepted", 0);
        return BackendServer.ok().put("message", "Your trip was cancelled.");
    }

    /**
     * The bill of the rider's completed trip (see HistoryRoutes.bill) and its rates, and whether
     * its driver is one of the rider's favourites.
     */
    private Object invoice(BackendServer.Request request) throws Exception {
        JSONObject trip = trip(request);
        if (trip.optInt("is_trip_completed") != 1) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        HistoryRoutes.bill(trip);
        trip.put("is_favourite_provider", HistoryRoutes.isFavourite(server.rider(request), trip.getString("provider_id")));
        return BackendServer.ok().put("trip", trip).put("trip_service", trip.getJSONObject("trip_service"));
    }

    /**
     * Pays the completed trip: from the wallet first when the rider uses it, up to its balance, and
     * the rest in cash or by the rider's default card. Without one the payment fails and stays
     * pending (nothing is taken from the wallet) until a later try finds a card. Once paid the
     * rider has no trip.
     */
    private Object payTrip(BackendServer.Request request) throws Exception {
        JSONObject trip = trip(request);
        JSONObject rider = server.rider(request);
        HistoryRoutes.bill(trip);
        double fromWallet = rider.optInt("is_use_wallet") == 1 && trip.optInt("is_paid") == 0
                ? Math.min(Math.max(0, rider.optDouble("wallet", 0)), trip.optDouble("total", 0)) : 0;
        boolean paid = trip.getInt("payment_mode") == 1 || (fromWallet > 0 && fromWallet >= trip.getDouble("total"));
        JSONArray cards = rider.optJSONArray("cards");
        for (int i = 0; !paid && cards != null && i < cards.length(); i++) {
            paid = cards.getJSONObject(i).optInt("is_default") == 1;
        }
        if (!paid) {
            trip.put("is_pending_payments", 1);
            throw new BackendServer.Failure(ERROR_PAYMENT_FAILED);
        }
        if (fromWallet > 0) {
            PaymentRoutes.walletEntry(rider, rider.optString("wallet_currency_code", trip.getString("currencycode")),
                    PaymentRoutes.COMMENT_USED_IN_TRIP, PaymentRoutes.STATUS_DEDUCTED, fromWallet, "Trip " + trip.getString("unique_id"));
        }
        trip.put("is_pending_payments", 0).put("is_paid", 1);
        rider.put("trip_id", "").put("is_provider_accepted", 0).put("is_trip_end", 0);
        return BackendServer.ok().put("message", "The trip is paid.");
    }

    /** Saves the home_* or work_* place sent; an empty address clears it. */
    private Object updateFavouriteAddress(BackendServer.Request request) throws Exception {
        JSONObject rider = server.rider(request);
        for (String place : new String[]{"home", "work"}) {
            if (request.body.has(place + "_address")) {
                rider.put(place + "_address", request.get(place + "_address"))
                        .put(place + "_latitude", request.body.getDouble(place + "_latitude"))
                        .put(place + "_longitude", request.body.getDouble(place + "_longitude"));
            }
        }
        return BackendServer.ok().put("message", "Address saved.");
    }

    // Google's map services

    /** The way between two places, driven straight at the catalogue's average speed. */
    private Object distanceMatrix(BackendServer.Request request) throws Exception {
        JSONArray from = point(request.get("origins"));
        JSONArray to = point(request.get("destinations"));
        return new JSONObject().put("status", "OK")
                .put("destination_addresses", new JSONArray().put(nearestAddress(to)))
                .put("rows", new JSONArray().put(new JSONObject().put("elements", new JSONArray().put(leg(from, to)))));
    }

    /** One route: the straight line between the places, as an encoded polyline. */
    private Object directions(BackendServer.Request request) throws Exception {
        JSONArray from = point(request.get("origin"));
        JSONArray to = point(request.get("destination"));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject()
                .put("overview_polyline", new JSONObject().put("points", encode(from, to)))
                .put("legs", new JSONArray().put(leg(from, to)))));
    }

    /** The catalogue places whose name or address holds the query, nearest the bias box first. */
    private Object searchPlaces(BackendServer.Request request) throws Exception {
        String query = String.valueOf(request.get("query")).trim().toLowerCase(Locale.ROOT);
        JSONArray places = server.catalogue().getJSONObject("trip").getJSONArray("places");
        JSONArray results = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if ((place.getString("name") + " " + place.getString("formatted_address")).toLowerCase(Locale.ROOT).contains(query)) {
                results.put(new JSONObject().put("name", place.getString("name"))
                        .put("formatted_address", place.getString("formatted_address"))
                        .put("geometry", new JSONObject().put("location", new JSONObject()
                                .put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")))));
            }
        }
        return new JSONObject().put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK").put("results", results);
    }

    private JSONObject leg(JSONArray from, JSONArray to) throws JSONException {
        long metres = Math.round(metres(from, to));
        long seconds = Math.round(metres / (server.catalogue().getJSONObject("trip").getDouble("average_speed_kmh") / 3.6));
        return new JSONObject().put("status", "OK")
                .put("distance", new JSONObject().put("value", metres).put("text", String.format(Locale.US, "%.1f km", metres / 1000.0)))
                .put("duration", new JSONObject().put("value", seconds).put("text", Math.max(1, Math.round(seconds / 60.0)) + " mins"));
    }

    private String nearestAddress(JSONArray point) throws JSONException {
        JSONArray places = server.catalogue().getJSONObject("trip").getJSONArray("places");
        String address = point.getDouble(0) + "," + point.getDouble(1);
        double best = 500;
        for (int i = 0; i < places.length(); i++) {
            double distance = metres(point, location(places.getJSONObject(i)));
            if (distance < best) {
                best = distance;
                address = places.getJSONObject(i).getString("formatted_address");
            }
        }
        return address;
    }

    // Geometry

    private static JSONArray location(JSONObject place) throws JSONException {
        return new JSONArray().put(place.getDouble("lat")).put(place.getDouble("lng"));
    }

    private static JSONArray point(String latLng) throws JSONException {
        String[] parts = latLng.split(",");
        return new JSONArray().put(Double.parseDouble(parts[0].trim())).put(Double.parseDouble(parts[1].trim()));
    }

    /** Great-circle distance in metres. */
    static double metres(JSONArray from, JSONArray to) throws JSONException {
        double lat1 = Math.toRadians(from.getDouble(0));
        double lat2 = Math.toRadians(to.getDouble(0));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.getDouble(1) - from.getDouble(1));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Degrees clockwise from north. */
    private static double bearing(JSONArray from, JSONArray to) throws JSONException {
        double lat1 = Math.toRadians(from.getDouble(0));
        double lat2 = Math.toRadians(to.getDouble(0));
        double dLng = Math.toRadians(to.getDouble(1) - from.getDouble(1));
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Unit 1 is kilometres, any other miles. */
    private static double inUnit(JSONObject trip, double metres) throws JSONException {
        return trip.getInt("unit") == 1 ? metres / 1000 : metres / 1609.344;
    }

    private static long waitedSeconds(BackendServer server, JSONObject trip, long now) throws JSONException {
        return (now - trip.optLong("arrived_at", now)) / 1000 - server.catalogue().getJSONObject("trip").getLong("free_waiting_seconds");
    }

    private static long minutesSince(long start, long now) {
        return (now - start) / 60000;
    }

    /** The encoded polyline format of two points: each coordinate's change, in 1e-5 degrees. */
    private static String encode(JSONArray from, JSONArray to) throws JSONException {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (JSONArray point : new JSONArray[]{from, to}) {
            long lat = Math.round(point.getDouble(0) * 1e5);
            long lng = Math.round(point.getDouble(1) * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
