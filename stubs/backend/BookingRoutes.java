/*
 * Part of the backend stand-in (see BackendServer): the buses of a day between two cities, their
 * free seats, seat bookings (at once, or held until the mobile-money payment is confirmed), the
 * pickup points of a city, and the rider's bookings with their cancellation. Routes and pickup
 * points come from the catalogue's "booking" key.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class BookingRoutes {

    static final int ERROR_SEAT_TAKEN = 409;

    private final BackendServer server;
    /** Taken seat numbers by route id (a catalogue route on one day). */
    private final Map<String, Set<Integer>> takenSeats = new HashMap<>();
    /** Bookings by id, in the order they were made. */
    private final Map<String, JSONObject> bookings = new LinkedHashMap<>();

    private BookingRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        BookingRoutes routes = new BookingRoutes(server);
        server.route("bus/routes", routes::routes);
        server.route("bus/route_seats", request -> new JSONArray(routes.freeSeats(request.get("route_id"))));
        server.route("bus/book_seat", request -> routes.book(request, "confirmed"));
        server.route("bus/book_seat_with_payment", request -> routes.book(request, "awaiting_payment"));
        server.route("bus/create_booking", routes::createBooking);
        server.route("bus/pickup_points", routes::pickupPoints);
        server.route("user/get_scheduled_trips", routes::scheduledTrips);
        server.route("user/cancel_trip", routes::cancel);
    }

    private JSONObject bookingCatalogue() throws JSONException {
        return server.catalogue().getJSONObject("booking");
    }

    /** The buses from one city to another on the day asked ("2024-5-1" or "2024-05-01"). */
    private Object routes(BackendServer.Request request) throws Exception {
        String day;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
            format.setLenient(false);
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(format.parse(String.valueOf(request.get("date"))));
        } catch (ParseException e) {
            throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
        }
        JSONArray answer = new JSONArray();
        JSONArray routes = bookingCatalogue().getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            if (route.getString("departure").equals(request.get("from_city")) && route.getString("arrival").equals(request.get("to_city"))) {
                answer.put(new JSONObject(route.toString()).put("_id", route.getString("id") + "_" + day)
                        .put("departure_time", day + "T" + route.getString("departure_time"))
                        .put("arrival_time", day + "T" + route.getString("arrival_time"))
                        .put("route_date", day + "T00:00:00"));
            }
        }
        return answer;
    }

    /** The catalogue route of a route id ("<route>_<day>"). */
    private JSONObject route(String routeId) throws Exception {
        JSONArray routes = bookingCatalogue().getJSONArray("routes");
        for (int i = 0; routeId != null && i < routes.length(); i++) {
            if (routeId.startsWith(routes.getJSONObject(i).getString("id") + "_")) {
                return routes.getJSONObject(i);
            }
        }
        throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
    }

    private Set<Integer> taken(String routeId) {
        return takenSeats.computeIfAbsent(routeId, id -> new TreeSet<>());
    }

    private Set<Integer> freeSeats(String routeId) throws Exception {
        Set<Integer> free = new TreeSet<>();
        for (int seat = 1; seat <= route(routeId).getInt("bus_seats"); seat++) {
            free.add(seat);
        }
        free.removeAll(taken(routeId));
        return free;
    }

    /** The seat numbers of "3,7" or "3, 7". */
    private static Set<Integer> seats(BackendServer.Request request) throws BackendServer.Failure {
        Set<Integer> seats = new TreeSet<>();
        for (String seat : String.valueOf(request.get("Seats")).split(",")) {
            try {
                seats.add(Integer.valueOf(seat.trim()));
            } catch (NumberFormatException e) {
                throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
            }
        }
        return seats;
    }

    /** The seats asked for; any seat not free refuses the whole booking. */
    private Set<Integer> seatsToTake(BackendServer.Request request) throws Exception {
        Set<Integer> seats = seats(request);
        if (!freeSeats(request.get("route_id")).containsAll(seats)) {
            throw new BackendServer.Failure(ERROR_SEAT_TAKEN);
        }
        return seats;
    }

    /** Takes the seats and records the booking with the details sent. */
    private JSONObject book(BackendServer.Request request, String status) throws Exception {
        Set<Integer> seats = seatsToTake(request);
        taken(request.get("route_id")).addAll(seats);
        JSONObject booking = new JSONObject().put("_id", BackendServer.newId()).put("route_id", request.get("route_id"))
                .put("departure", request.get("Departure")).put("arrival", request.get("Arrival"))
                .put("departure_time", request.get("departureTime")).put("arrival_time", request.get("arrivalTime"))
                .put("departure_date", request.get("DepartureDate")).put("bus_name", request.get("Bus_name"))
                .put("seats", seats.toString().replaceAll("[\\[\\] ]", "")).put("total_amount", request.get("TotalAmount"))
                .put("currency_type", request.get("CurrencyType")).put("phone", request.get("phone"))
                .put("passenger_name", request.get("PassengerName")).put("request_id", request.get("request_id"))
                .put("status", status);
        bookings.put(booking.getString("_id"), booking);
        return BackendServer.ok().put("booking", booking);
    }

    /**
     * After the mobile-money payment (its reference is request_id): confirms the held booking of
     * these seats, or books them now if none is held.
     */
    private Object createBooking(BackendServer.Request request) throws Exception {
        if (request.get("request_id") == null || request.get("request_id").isEmpty()) {
            throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
        }
        String seats = seats(request).toString().replaceAll("[\\[\\] ]", "");
        for (JSONObject booking : bookings.values()) {
            if (booking.getString("status").equals("awaiting_payment") && booking.getString("route_id").equals(request.get("route_id"))
                    && booking.getString("seats").equals(seats) && booking.optString("phone").equals(request.get("phone"))) {
                booking.put("status", "confirmed").put("request_id", request.get("request_id"));
                return BackendServer.ok().put("booking", booking);
            }
        }
        return book(request, "confirmed");
    }

    private Object pickupPoints(BackendServer.Request request) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray points = bookingCatalogue().getJSONArray("pickup_points");
        for (int i = 0; i < points.length(); i++) {
            if (points.getJSONObject(i).getString("city").equals(request.get("city"))) {
                answer.put(points.getJSONObject(i));
            }
        }
        return answer;
    }

    /** Whether a booking was made with the rider's phone number. */
    private static boolean isOf(JSONObject booking, JSONObject rider) {
        return booking.optString("phone").equals(rider.optString("country_phone_code").replace("+", "") + rider.optString("phone"));
    }

    /**
     * The rider's confirmed bookings (not those cancelled or still waiting for their payment), as
     * trips to come; none is an unsuccessful answer.
     */
    private Object scheduledTrips(BackendServer.Request request) throws Exception {
        JSONObject rider = server.rider(request);
        JSONArray trips = new JSONArray();
        for (JSONObject booking : bookings.values()) {
            if (isOf(booking, rider) && booking.getString("status").equals("confirmed")) {
                trips.put(new JSONObject().put("_id", booking.getString("_id")).put("source_address", booking.opt("departure"))
                        .put("destination_address", booking.opt("arrival")).put("departure_time", booking.opt("departure_time"))
                        .put("seats", booking.getString("seats")));
            }
        }
        if (trips.length() == 0) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        return BackendServer.ok().put("scheduled_trips", trips);
    }

    /** Cancels one of the rider's bookings: its seats are free again. */
    private Object cancel(BackendServer.Request request) throws Exception {
        JSONObject rider = server.rider(request);
        JSONObject booking = bookings.get(request.get("trip_id"));
        if (booking == null || !isOf(booking, rider) || booking.getString("status").equals("cancelled")) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        booking.put("status", "cancelled").put("cancel_reason", request.get("cancel_reason"));
        for (String seat : booking.getString("seats").split(",")) {
            taken(booking.getString("route_id")).remove(Integer.valueOf(seat));
        }
        return BackendServer.ok().put("message", "Your booking was cancelled.");
    }
}
