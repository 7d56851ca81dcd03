/*
 * Keeps the rider's session and settings as keyed entries in one private SharedPreferences file,
 * read and written through static accessors that share a single static preferences handle.
 * getInstance must run before any accessor, because it is what sets that handle. Each setter
 * writes with apply(), so a reader sees the change at once and it reaches disk later. Several keys
 * are shared between a setter and a differently named reader. clear() keeps only the device token
 * and the two language values across a sign-out.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rider's session, kept in SharedPreferences: the account, the admin settings saved at start,
 * the app's own settings and the current trip id. Every accessor is static; {@link #getInstance}
 * binds them to the app's preferences file.
 */
public class AppPrefs {

    /**
     * The file name; renaming it leaves every stored value behind in the old file.
     */
    private static final String PREFERENCES_NAME = "user_session";
    /**
     * Handed out by getInstance but carries no state; every value lives in preferences.
     */
    private static AppPrefs instance;
    /**
     * Null until getInstance first runs, and every accessor below dereferences it, so calling any
     * of them earlier throws a NullPointerException.
     */
    private static SharedPreferences preferences;

    public static AppPrefs getInstance(Context context) {
        // Rebound on every call through the application context, so whichever context the caller
        // passes, the handle is not tied to that caller's lifetime.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * Signs the rider out: everything but the device token and the app's own settings goes.
     */
    public static void clear() {
        // These three are read before the wipe because the editor's clear() removes them too; one
        // that was missing comes back as null, and putString with null leaves it missing.
        String deviceToken = getDeviceToken();
        String languageCode = getLanguageCode();
        String languageName = getLanguageName();
        // apply() updates the in-memory map at once, so the three setters below run against the
        // emptied map and their values survive the wipe; every other key is gone, sound switches
        // and booking fields included.
        preferences.edit().clear().apply();
        setDeviceToken(deviceToken);
        setLanguageCode(languageCode);
        setLanguageName(languageName);
    }

    public static String getToken() {
        // Null for a missing key, as with each string getter down to the admin settings; a setter
        // given null removes the key rather than storing a null.
        return preferences.getString("token", null);
    }

    public static void setToken(String token) {
        // Passing null here removes the stored token, so getToken returns null again.
        preferences.edit().putString("token", token).apply();
    }

    public static String getUserId() {
        return preferences.getString("userId", null);
    }

    public static void setUserId(String userId) {
        preferences.edit().putString("userId", userId).apply();
    }

    public static String getFirstName() {
        return preferences.getString("firstName", null);
    }

    public static void setFirstName(String firstName) {
        preferences.edit().putString("firstName", firstName).apply();
    }

    public static String getLastName() {
        return preferences.getString("lastName", null);
    }

    public static void setLastName(String lastName) {
        preferences.edit().putString("lastName", lastName).apply();
    }

    public static String getEmail() {
        return preferences.getString("email", null);
    }

    public static void setEmail(String email) {
        preferences.edit().putString("email", email).apply();
    }

    public static String getContactNumber() {
        return preferences.getString("contactNumber", null);
    }

    public static void setContactNumber(String contactNumber) {
        preferences.edit().putString("contactNumber", contactNumber).apply();
    }

    public static String getCountryPhoneCode() {
        return preferences.getString("countryPhoneCode", null);
    }

    public static void setCountryPhoneCode(String countryPhoneCode) {
        preferences.edit().putString("countryPhoneCode", countryPhoneCode).apply();
    }

    public static String getProfileImageUrl() {
        return preferences.getString("profileImageUrl", null);
    }

    public static void setProfileImageUrl(String profileImageUrl) {
        preferences.edit().putString("profileImageUrl", profileImageUrl).apply();
    }

    public static String getCity() {
        return preferences.getString("city", null);
    }

    public static void setCity(String city) {
        preferences.edit().putString("city", city).apply();
    }

    public static String getAddress() {
        return preferences.getString("address", null);
    }

    public static void setAddress(String address) {
        preferences.edit().putString("address", address).apply();
    }

    public static String getSocialId() {
        return preferences.getString("socialId", null);
    }

    public static void setSocialId(String socialId) {
        preferences.edit().putString("socialId", socialId).apply();
    }

    public static String getReferralCode() {
        return preferences.getString("referralCode", null);
    }

    public static void setReferralCode(String referralCode) {
        preferences.edit().putString("referralCode", referralCode).apply();
    }

    public static String getChatId() {
        return preferences.getString("chatId", null);
    }

    public static void setChatId(String chatId) {
        preferences.edit().putString("chatId", chatId).apply();
    }

    public static String getDeviceToken() {
        // Kept across clear(), so a signed-out device keeps the token it registered with.
        return preferences.getString("deviceToken", null);
    }

    public static void setDeviceToken(String deviceToken) {
        preferences.edit().putString("deviceToken", deviceToken).apply();
    }

    public static String getTripId() {
        // Wiped by clear(), unlike the device token.
        return preferences.getString("tripId", null);
    }

    public static void setTripId(String tripId) {
        preferences.edit().putString("tripId", tripId).apply();
    }

    public static String getLanguageCode() {
        // Kept across clear() together with languageName; the pair is written by separate setters,
        // and nothing here keeps the two consistent.
        return preferences.getString("languageCode", null);
    }

    public static void setLanguageCode(String languageCode) {
        preferences.edit().putString("languageCode", languageCode).apply();
    }

    public static String getLanguageName() {
        return preferences.getString("languageName", null);
    }

    public static void setLanguageName(String languageName) {
        preferences.edit().putString("languageName", languageName).apply();
    }

    public static String getAdminEmail() {
        return preferences.getString("adminEmail", null);
    }

    public static void setAdminEmail(String adminEmail) {
        preferences.edit().putString("adminEmail", adminEmail).apply();
    }

    public static String getAdminPhone() {
        return preferences.getString("adminPhone", null);
    }

    public static void setAdminPhone(String adminPhone) {
        preferences.edit().putString("adminPhone", adminPhone).apply();
    }

    public static String getApiKey() {
        // Null until setApiKey runs, and again after clear().
        return preferences.getString("apiKey", null);
    }

    public static void setApiKey(String apiKey) {
        preferences.edit().putString("apiKey", apiKey).apply();
    }

    public static void setSavedAddress(String savedAddress) {
        preferences.edit().putString("savedAddress", savedAddress).apply();
    }

    public static void setSavedCode(String savedCode) {
        preferences.edit().putString("savedCode", savedCode).apply();
    }

    public static void setPromoCountFreeMiles(String promoCountFreeMiles) {
        preferences.edit().putString("promoCountFreeMiles", promoCountFreeMiles).apply();
    }

    public static void setReferralCredit(String referralCredit) {
        // Stored as a string, like the promo count above, with no parsing here.
        preferences.edit().putString("referralCredit", referralCredit).apply();
    }

    public static void setIsReferral(int isReferral) {
        // An int under isReferral, kept apart from the boolean under referral that setReferral
        // writes.
        preferences.edit().putInt("isReferral", isReferral).apply();
    }

    public static void setReferral(boolean referral) {
        preferences.edit().putBoolean("referral", referral).apply();
    }

    public static void setUssd(Boolean ussd) {
        // A null from the caller is stored as false, so the key always holds a plain boolean;
        // isPaymentEnabled reads this same key.
        preferences.edit().putBoolean("ussd", Boolean.TRUE.equals(ussd)).apply();
    }

    public static void setUserEmailVerification(Boolean userEmailVerification) {
        // Null maps to false, as in each Boolean setter here.
        preferences.edit().putBoolean("userEmailVerification", Boolean.TRUE.equals(userEmailVerification)).apply();
    }

    public static void setUserSms(Boolean userSms) {
        // isSmsVerificationEnabled reads this key back, giving false when it was never written.
        preferences.edit().putBoolean("userSms", Boolean.TRUE.equals(userSms)).apply();
    }

    public static void setScheduledRequestPreStartMinute(Integer scheduledRequestPreStartMinute) {
        // Null is stored as 0 minutes, so a missing value and a real 0 read the same.
        preferences.edit().putInt("scheduledRequestPreStartMinute", scheduledRequestPreStartMinute == null ? 0 : scheduledRequestPreStartMinute).apply();
    }

    public static void setUserPath(Boolean userPath) {
        // isMapRouteEnabled reads this key: it gives true before this setter ever runs, and false
        // after the setter is given null.
        preferences.edit().putBoolean("userPath", Boolean.TRUE.equals(userPath)).apply();
    }

    public static void setShowEstimationInUserApp(Boolean showEstimationInUserApp) {
        preferences.edit().putBoolean("showEstimationInUserApp", Boolean.TRUE.equals(showEstimationInUserApp)).apply();
    }

    public static boolean isDriverArrivedSoundOn() {
        // The three sound switches default to on, so after a fresh install or clear() every sound
        // plays until the rider turns it off.
        return preferences.getBoolean("driverArrivedSoundOn", true);
    }

    public static void setDriverArrivedSoundOn(boolean driverArrivedSoundOn) {
        preferences.edit().putBoolean("driverArrivedSoundOn", driverArrivedSoundOn).apply();
    }

    public static boolean isTripStatusSoundOn() {
        return preferences.getBoolean("tripStatusSoundOn", true);
    }

    public static void setTripStatusSoundOn(boolean tripStatusSoundOn) {
        preferences.edit().putBoolean("tripStatusSoundOn", tripStatusSoundOn).apply();
    }

    public static boolean isPushNotificationSoundOn() {
        return preferences.getBoolean("pushNotificationSoundOn", true);
    }

    public static void setPushNotificationSoundOn(boolean pushNotificationSoundOn) {
        preferences.edit().putBoolean("pushNotificationSoundOn", pushNotificationSoundOn).apply();
    }

    public static boolean isPhoneLoginEnabled() {
        // Both login switches read true while their keys are missing.
        return preferences.getBoolean("phoneLoginEnabled", true);
    }

    public static boolean isEmailLoginEnabled() {
        return preferences.getBoolean("emailLoginEnabled", true);
    }

    public static void setPendingNotification(String notification) {
        preferences.edit().putString("pendingNotification", notification).apply();
    }

    public static void setPendingNotificationData(String data) {
        preferences.edit().putString("pendingNotificationData", data).apply();
    }

    public static int getUserType() {
        // 0 while the key is missing, which clear() brings back.
        return preferences.getInt("userType", 0);
    }

    public static boolean isSmsVerificationEnabled() {
        return preferences.getBoolean("userSms", false);
    }

    public static int getDocumentUploaded() {
        return preferences.getInt("documentUploaded", 0);
    }

    public static void setDocumentUploaded(int documentUploaded) {
        // Written as an int and read back with 0 as the default.
        preferences.edit().putInt("documentUploaded", documentUploaded).apply();
    }

    // What the rider may pay with and use on a trip

    /** 0 when cash is not accepted. */
    public static int getCashMode() {
        // Defaults to 1, so cash stays accepted until a 0 is stored; the same holds for the three
        // payment settings below.
        return preferences.getInt("cashMode", 1);
    }

    /** 0 when cards are not accepted. */
    public static int getCardMode() {
        return preferences.getInt("cardMode", 1);
    }

    /** 0 when a promo code does not stay on a trip paid by cash. */
    public static int getCashPromoUsed() {
        return preferences.getInt("cashPromoUsed", 1);
    }

    /** 0 when a promo code does not stay on a trip paid by card. */
    public static int getCardPromoUsed() {
        return preferences.getInt("cardPromoUsed", 1);
    }

    public static boolean isDistanceMatrixEnabled() {
        // True while the key is missing.
        return preferences.getBoolean("distanceMatrixEnabled", true);
    }

    /** The admin's "user path" setting: routes are drawn on the rider's map. */
    public static boolean isMapRouteEnabled() {
        return preferences.getBoolean("userPath", true);
    }

    /** Calls to the driver are masked by the admin: the app dials none. */
    public static boolean isCallBlocked() {
        // False while missing, so dialing is allowed until the key holds true.
        return preferences.getBoolean("callBlocked", false);
    }

    public static void setTripActive(boolean tripActive) {
        // This flag and inFeedback are wiped by clear() with the rest of the trip state.
        preferences.edit().putBoolean("tripActive", tripActive).apply();
    }

    public static void setInFeedback(boolean inFeedback) {
        preferences.edit().putBoolean("inFeedback", inFeedback).apply();
    }

    // The cities and pickup point chosen on the booking and parcel screens

    public static String getFromCity() {
        // The booking fields default to an empty string, not null, so callers can show or compare
        // them without a null check; after clear() they read empty again.
        return preferences.getString("fromCity", "");
    }

    public static void setFromCity(String fromCity) {
        preferences.edit().putString("fromCity", fromCity).apply();
    }

    public static String getToCity() {
        return preferences.getString("toCity", "");
    }

    public static void setToCity(String toCity) {
        preferences.edit().putString("toCity", toCity).apply();
    }

    public static String getPickUp() {
        return preferences.getString("pickUp", "");
    }

    public static void setPickUp(String pickUp) {
        preferences.edit().putString("pickUp", pickUp).apply();
    }

    public static void setCityKey(String cityKey) {
        preferences.edit().putString("cityKey", cityKey).apply();
    }

    public static String getSelectedCity() {
        // Empty string while missing, like the booking fields above.
        return preferences.getString("selectedCity", "");
    }

    public static void setSelectedCity(String selectedCity) {
        preferences.edit().putString("selectedCity", selectedCity).apply();
    }

    /**
     * The country the rider picked at sign-in, which the app keeps as its phone code.
     */
    public static String getSelectedCountry() {
        // Returns whatever getCountryPhoneCode does, null included, since both read the
        // countryPhoneCode key.
        return getCountryPhoneCode();
    }

    /**
     * Mobile-money (USSD) payment of bus seats: the admin setting saved at start.
     */
    public static boolean isPaymentEnabled() {
        // Reads the key setUssd writes; false while missing, so payment stays off until that
        // setting is stored.
        return preferences.getBoolean("ussd", false);
    }
}
