/*
 * Part of the backend stand-in (see BackendServer): the rider's account. A code for a changed
 * phone (kept on the rider as "phone_otp" and checked when the profile is saved), the emergency
 * contacts (list, add, update, delete), the documents the rider must upload
 * (the types come from the catalogue's "account" key; each upload is kept on the rider) and the
 * referral credit. All of it is kept on the rider's record in BackendServer.users:
 * "emergency_contacts", "documents" (by document id) and "refferal_credit". The profile's counts
 * are the record's "total_booking", "total_parcel" and "completed_request", which user/settings
 * hands on with the rest of the record; the routes that make bookings, parcels and trips add to
 * them.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

class AccountRoutes {

    static final int MAX_EMERGENCY_CONTACTS = 5;
    static final int ERROR_WRONG_CODE = 481;

    private final BackendServer server;
    private final Random random = new Random();

    private AccountRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        AccountRoutes routes = new AccountRoutes(server);
        server.route("user/send_otp", routes::sendOtp);
        BackendServer.Route updateProfile = server.route("user/update_profile");
        server.route("user/update_profile", request -> routes.checkPhoneCode(request, updateProfile));
        server.route("user/get_emergency_contacts", routes::emergencyContacts);
        server.route("user/add_emergency_contact", routes::addEmergencyContact);
        server.route("user/update_emergency_contact", routes::updateEmergencyContact);
        server.route("user/delete_emergency_contact", routes::deleteEmergencyContact);
        server.route("user/get_documents", routes::documents);
        server.route("user/upload_document", routes::uploadDocument);
        server.route("user/get_referral_credit", request -> BackendServer.ok()
                .put("total_referral_credit", server.rider(request).optString("refferal_credit", "0")));
    }

    /**
     * A code for a phone the rider is changing to; a phone another rider has is refused. The code
     * goes by SMS to that phone: it is kept on the rider, never put in the answer.
     */
    private Object sendOtp(BackendServer.Request request) throws Exception {
        JSONObject rider = server.rider(request);
        for (JSONObject user : server.users.values()) {
            if (user.optString("phone").equals(request.get("phone"))
                    && user.optString("country_phone_code").equals(request.get("country_phone_code"))) {
                throw new BackendServer.Failure(AuthRoutes.ERROR_ALREADY_REGISTERED);
            }
        }
        rider.put("phone_otp", new JSONObject().put("phone", request.get("country_phone_code") + request.get("phone"))
                .put("code", String.valueOf(100000 + random.nextInt(900000))));
        return BackendServer.ok();
    }

    /**
     * A profile save that changes the phone, while the settings ask for SMS verification, needs the
     * code sent to that phone; the code is used up once the save goes through.
     */
    private Object checkPhoneCode(BackendServer.Request request, BackendServer.Route updateProfile) throws Exception {
        JSONObject rider = server.rider(request);
        String phone = request.body.optString("country_phone_code") + request.body.optString("phone");
        boolean changed = !phone.equals(rider.optString("country_phone_code") + rider.optString("phone"));
        JSONObject sent = rider.optJSONObject("phone_otp");
        if (changed && server.catalogue().getJSONObject("admin_settings").optBoolean("userSms")
                && (sent == null || !sent.getString("phone").equals(phone) || !sent.getString("code").equals(request.get("otp")))) {
            throw new BackendServer.Failure(ERROR_WRONG_CODE);
        }
        Object answer = updateProfile.handle(request);
        if (changed) {
            rider.remove("phone_otp");
        }
        return answer;
    }

    private static JSONArray contactsOf(JSONObject user) throws JSONException {
        if (!user.has("emergency_contacts")) {
            user.put("emergency_contacts", new JSONArray());
        }
        return user.getJSONArray("emergency_contacts");
    }

    /** Success only when the rider has at least one contact. */
    private Object emergencyContacts(BackendServer.Request request) throws Exception {
        JSONArray contacts = contactsOf(server.rider(request));
        return new JSONObject().put("success", contacts.length() > 0).put("emergency_contact_data", contacts);
    }

    private Object addEmergencyContact(BackendServer.Request request) throws Exception {
        JSONArray contacts = contactsOf(server.rider(request));
        if (contacts.length() >= MAX_EMERGENCY_CONTACTS || request.get("phone") == null) {
            throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
        }
        JSONObject contact = new JSONObject().put("_id", BackendServer.newId()).put("name", request.get("name"))
                .put("phone", request.get("phone"))
                .put("is_always_share_ride_detail", request.body.optInt("is_always_share_ride_detail"));
        contacts.put(contact);
        return BackendServer.ok().put("emergency_contact_data", contact);
    }

    private int indexOfContact(JSONArray contacts, String id) throws Exception {
        for (int i = 0; i < contacts.length(); i++) {
            if (contacts.getJSONObject(i).getString("_id").equals(id)) {
                return i;
            }
        }
        throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
    }

    private Object updateEmergencyContact(BackendServer.Request request) throws Exception {
        JSONArray contacts = contactsOf(server.rider(request));
        JSONObject contact = contacts.getJSONObject(indexOfContact(contacts, request.get("emergency_contact_detail_id")));
        contact.put("name", request.get("name")).put("phone", request.get("phone"))
                .put("is_always_share_ride_detail", request.body.optInt("is_always_share_ride_detail"));
        return BackendServer.ok().put("emergency_contact_data", contact);
    }

    private Object deleteEmergencyContact(BackendServer.Request request) throws Exception {
        JSONArray contacts = contactsOf(server.rider(request));
        contacts.remove(indexOfContact(contacts, request.get("emergency_contact_detail_id")));
        return BackendServer.ok();
    }

    /** The catalogue's document types, each with what the rider uploaded for it. */
    private JSONArray documentsOf(JSONObject user) throws JSONException {
        if (!user.has("documents")) {
            user.put("documents", new JSONObject());
        }
        JSONArray types = server.catalogue().getJSONObject("account").getJSONArray("documents");
        JSONArray documents = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            JSONObject document = new JSONObject(types.getJSONObject(i).toString())
                    .put("document_picture", "").put("unique_code", "").put("expired_date", "").put("is_uploaded", 0);
            JSONObject upload = user.getJSONObject("documents").optJSONObject(document.getString("_id"));
            for (Iterator<String> keys = upload == null ? new JSONObject().keys() : upload.keys(); keys.hasNext(); ) {
                String key = keys.next();
                document.put(key, upload.get(key));
            }
            documents.put(document);
        }
        return documents;
    }

    private Object documents(BackendServer.Request request) throws Exception {
        return BackendServer.ok().put("documents", documentsOf(server.rider(request)));
    }

    /**
     * Keeps the upload: a picture (new, or the one uploaded before), the unique code when the type
     * needs one and an expiry date in the future when it needs one; anything missing is refused.
     */
    private Object uploadDocument(BackendServer.Request request) throws Exception {
        JSONObject user = server.rider(request);
        JSONObject document = null;
        JSONArray documents = documentsOf(user);
        for (int i = 0; i < documents.length(); i++) {
            if (documents.getJSONObject(i).getString("_id").equals(request.get("document_id"))) {
                document = documents.getJSONObject(i);
            }
        }
        if (document == null) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        String code = request.body.optString("unique_code");
        String expiry = request.body.optString("expired_date");
        boolean hasPicture = request.files.containsKey("pictureData") || !document.getString("document_picture").isEmpty();
        if (!hasPicture || document.getBoolean("is_unique_code") && code.trim().isEmpty()
                || document.getBoolean("is_expired_date") && !isFuture(expiry)) {
            throw new BackendServer.Failure(BackendServer.ERROR_BAD_REQUEST);
        }
        String picture = request.files.containsKey("pictureData")
                ? "uploads/" + user.getString("_id") + "_" + document.getString("_id") + ".jpg" : document.getString("document_picture");
        JSONObject upload = new JSONObject().put("document_picture", picture).put("unique_code", code)
                .put("expired_date", expiry).put("is_uploaded", 1);
        user.getJSONObject("documents").put(document.getString("_id"), upload);
        int allUploaded = 1;
        for (int i = 0; i < documents.length(); i++) {
            if (documents.getJSONObject(i).getInt("is_uploaded") == 0 && !documents.getJSONObject(i).getString("_id").equals(document.getString("_id"))) {
                allUploaded = 0;
            }
        }
        return BackendServer.ok().put("_id", document.getString("_id")).put("name", document.getString("name"))
                .put("is_document_uploaded", allUploaded).put("document_picture", picture).put("unique_code", code)
                .put("expired_date", expiry).put("is_uploaded", 1);
    }

    private static boolean isFuture(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
