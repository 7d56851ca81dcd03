/*
 * Part of the backend stand-in (see BackendServer): parcels. The areas of a city or a country
 * that parcels go to, with their price (the catalogue's "booking.parcel_areas"); a parcel sent,
 * stored with its area's price; the parcels a rider sent; the office alert about a new parcel.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ParcelRoutes {

    private final BackendServer server;
    /** Parcels sent, in the order they were sent. */
    private final List<JSONObject> parcels = new ArrayList<>();
    /** Alerts sent to the office. */
    private final List<JSONObject> alerts = new ArrayList<>();

    private ParcelRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        ParcelRoutes routes = new ParcelRoutes(server);
        server.route("parcel/areas", routes::areas);
        server.route("parcel/add", routes::add);
        server.route("parcel/list", routes::list);
        server.route("parcel/send_alert", routes::alert);
    }

    private JSONArray catalogueAreas() throws JSONException {
        return server.catalogue().getJSONObject("booking").getJSONArray("parcel_areas");
    }

    /** An area as a parcel to it: its city, its name and the price. */
    private static JSONObject asParcel(JSONObject area) throws JSONException {
        return new JSONObject().put("receiverCity", area.getString("city")).put("receiverArea", area.getString("area"))
                .put("totalAmount", area.getInt("price"));
    }

    /** The areas of the city, or of the country (its phone code), given as origin. */
    private Object areas(BackendServer.Request request) throws JSONException {
        JSONArray answer = new JSONArray();
        String origin = request.get("origin");
        for (int i = 0; i < catalogueAreas().length(); i++) {
            JSONObject area = catalogueAreas().getJSONObject(i);
            if (area.getString("city").equals(origin) || area.getString("country").equals(origin)) {
                answer.put(asParcel(area));
            }
        }
        return answer;
    }

    /** Stores the parcel with the price of the receiver's area; an unknown area is refused. */
    private Object add(BackendServer.Request request) throws Exception {
        for (int i = 0; i < catalogueAreas().length(); i++) {
            JSONObject area = catalogueAreas().getJSONObject(i);
            if (area.getString("city").equals(request.get("receiverCity")) && area.getString("area").equals(request.get("receiverArea"))) {
                JSONObject parcel = new JSONObject(request.body.toString()).put("_id", BackendServer.newId())
                        .put("amount", area.getInt("price")).put("totalAmount", area.getInt("price"));
                parcels.add(parcel);
                return BackendServer.ok().put("message", "Your parcel was sent.");
            }
        }
        throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
    }

    /** The parcels the rider sent, from the rider's phone number. */
    private Object list(BackendServer.Request request) throws Exception {
        JSONObject rider = server.users.get(request.get("user_id"));
        if (rider == null) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        JSONArray answer = new JSONArray();
        for (JSONObject parcel : parcels) {
            if (rider.optString("phone").equals(parcel.optString("senderPhoneNumber"))) {
                answer.put(parcel);
            }
        }
        return answer;
    }

    private Object alert(BackendServer.Request request) throws Exception {
        if (request.get("status") == null) {
            throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
        }
        alerts.add(request.body);
        return BackendServer.ok().put("message", "The office was alerted.");
    }
}
