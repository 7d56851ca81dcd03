/*
 * Part of the backend stand-in (see BackendServer): settings, countries, phone verification,
 * register, log in, forgotten and reset password, profile update and the device token.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Random;

class AuthRoutes {

    static final int ERROR_WRONG_CREDENTIALS = 401;
    static final int ERROR_ALREADY_REGISTERED = 409;

    private final BackendServer server;
    private final Random random = new Random();

    private AuthRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        AuthRoutes routes = new AuthRoutes(server);
        server.route("user/settings", routes::settings);
        server.route("countries", request -> BackendServer.ok().put("country", server.catalogue().getJSONArray("countries")));
        server.route("user/request_verification", routes::requestVerification);
        server.route("user/verify_phone", routes::verifyPhone);
        server.route("user/login", routes::login);
        server.route("user/register", routes::register);
        server.route("user/forgot_password", routes::forgotPassword);
        server.route("user/reset_password", routes::resetPassword);
        server.route("user/update_profile", routes::updateProfile);
        server.route("user/update_device_token", request -> {
            server.rider(request).put("device_token", request.get("device_token"));
            return BackendServer.ok().put("message", "Device token updated.");
        });
    }

    /** The account as the app sees it: everything but the password and a phone code sent by SMS. */
    static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        copy.remove("phone_otp");
        return copy;
    }

    private JSONObject findByPhone(String phone, String countryPhoneCode) {
        for (JSONObject user : server.users.values()) {
            if (user.optString("phone").equals(phone) && user.optString("country_phone_code").equals(countryPhoneCode)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject findBy(String key, String value) {
        for (JSONObject user : server.users.values()) {
            if (value != null && value.equals(user.optString(key, null))) {
                return user;
            }
        }
        return null;
    }

    private Object settings(BackendServer.Request request) throws JSONException {
        JSONObject answer = BackendServer.ok().put("admin_settings", server.catalogue().getJSONObject("admin_settings"));
        JSONObject user = server.users.get(request.get("user_id"));
        if (user != null && user.optString("token").equals(request.get("token"))) {
            answer.put("user_data", publicUser(user));
        }
        return answer;
    }

    private Object requestVerification(BackendServer.Request request) throws JSONException {
        boolean registered = findByPhone(request.get("phone"), request.get("country_phone_code")) != null;
        return BackendServer.ok().put("message", registered ? "102" : "")
                .put("otpForSMS", newOtp())
                .put("userSms", server.catalogue().getJSONObject("admin_settings").optBoolean("userSms"));
    }

    private Object verifyPhone(BackendServer.Request request) throws Exception {
        if (findByPhone(request.get("phone"), request.get("country_phone_code")) == null) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        return BackendServer.ok().put("otpForSMS", newOtp());
    }

    private String newOtp() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private Object login(BackendServer.Request request) throws Exception {
        JSONObject user;
        if ("manual".equals(request.get("login_by"))) {
            // the app sends the phone number under "email"
            user = findByPhone(request.get("email"), request.get("country_phone_code"));
            if (user == null || !user.optString("password").equals(request.get("password"))) {
                throw new BackendServer.Failure(ERROR_WRONG_CREDENTIALS);
            }
        } else {
            user = findBy("social_unique_id", request.get("social_unique_id"));
            if (user == null) {
                throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
            }
        }
        user.put("token", BackendServer.newId()).put("device_token", request.get("device_token"));
        return BackendServer.ok().put("user", publicUser(user));
    }

    private Object register(BackendServer.Request request) throws Exception {
        if (findByPhone(request.get("phone"), request.get("country_phone_code")) != null) {
            throw new BackendServer.Failure(ERROR_ALREADY_REGISTERED);
        }
        JSONObject user = new JSONObject();
        for (String key : new String[]{"first_name", "last_name", "email", "phone", "country_phone_code", "password",
                "login_by", "social_unique_id", "picture", "device_token"}) {
            user.put(key, request.get(key));
        }
        String id = BackendServer.newId();
        user.put("_id", id).put("token", BackendServer.newId()).put("city", "").put("address", "")
                .put("referral_code", id.substring(0, 6).toUpperCase())
                .put("wallet_currency_code", server.catalogue().getJSONObject("payment").getString("wallet_currency_code"))
                .put("country_detail", countryOf(request.get("country_phone_code")));
        server.users.put(id, user);
        return BackendServer.ok().put("user", publicUser(user));
    }

    private JSONObject countryOf(String countryPhoneCode) throws JSONException {
        for (int i = 0; i < server.catalogue().getJSONArray("countries").length(); i++) {
            JSONObject country = server.catalogue().getJSONArray("countries").getJSONObject(i);
            if (country.getString("countryphonecode").equals(countryPhoneCode)) {
                return country;
            }
        }
        return null;
    }

    private Object forgotPassword(BackendServer.Request request) throws Exception {
        JSONObject user = findBy("email", request.get("email"));
        if (user == null) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        return BackendServer.ok().put("message", "A link to reset your password was sent to " + user.getString("email") + ".");
    }

    private Object resetPassword(BackendServer.Request request) throws Exception {
        JSONObject user = findByPhone(request.get("phone"), request.get("country_phone_code"));
        if (user == null) {
            throw new BackendServer.Failure(BackendServer.ERROR_NOT_FOUND);
        }
        user.put("password", request.get("password"));
        return BackendServer.ok().put("message", "Your password was changed.");
    }

    /**
     * Saves the sent profile fields. A current password sent with a different new one (or none)
     * must be right; a new password is then taken.
     */
    private Object updateProfile(BackendServer.Request request) throws Exception {
        JSONObject user = server.rider(request);
        String oldPassword = request.body.optString("old_password");
        String newPassword = request.body.optString("new_password");
        if (!newPassword.equals(oldPassword)) {
            if (!user.optString("password").equals(oldPassword)) {
                throw new BackendServer.Failure(ERROR_WRONG_CREDENTIALS);
            }
            if (!newPassword.isEmpty()) {
                user.put("password", newPassword);
            }
        }
        for (Iterator<String> keys = request.body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.matches("first_name|last_name|email|phone|country_phone_code|city|address")) {
                user.put(key, request.body.get(key));
            }
        }
        if (request.files.containsKey("pictureData")) {
            user.put("picture", "uploads/" + user.getString("_id") + ".jpg");
        }
        return BackendServer.ok().put("user", publicUser(user));
    }
}
