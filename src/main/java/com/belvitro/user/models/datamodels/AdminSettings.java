/*
 * Plain data object filled by Gson and read through getters. Every field has a getter, and all but
 * imageBaseUrl and isShowEstimationInUserApp have setters, so callers cannot change those two
 * after deserialization. No field is derived from another, and nothing here checks the values.
 */
package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Holder for admin settings read from JSON. The SerializedName string, not the Java field name, is what
 * must match the payload: adminPhone binds to "admin_phone". Until set, booleans read false, the
 * int reads 0 and strings read null.
 */
public class AdminSettings {
    @SerializedName("admin_phone")
    private String adminPhone;
    /**
     * The force-update flags come per platform and per app, four in all, and each pairs with a
     * version-code string of the same prefix.
     */
    @SerializedName("android_provider_app_force_update")
    private boolean androidProviderAppForceUpdate;
    @SerializedName("android_provider_app_google_key")
    private String androidProviderAppGoogleKey;
    /**
     * Version codes are strings, so numeric comparison needs parsing first; compared as text, "10"
     * sorts before "9".
     */
    @SerializedName("android_provider_app_version_code")
    private String androidProviderAppVersionCode;
    @SerializedName("android_user_app_force_update")
    private boolean androidUserAppForceUpdate;
    @SerializedName("android_user_app_google_key")
    private String androidUserAppGoogleKey;
    @SerializedName("android_user_app_version_code")
    private String androidUserAppVersionCode;
    @SerializedName("image_base_url")
    private String imageBaseUrl;
    @SerializedName("ios_provider_app_force_update")
    private boolean iosProviderAppForceUpdate;
    @SerializedName("ios_provider_app_google_key")
    private String iosProviderAppGoogleKey;
    @SerializedName("ios_provider_app_version_code")
    private String iosProviderAppVersionCode;
    @SerializedName("ios_user_app_force_update")
    private boolean iosUserAppForceUpdate;
    @SerializedName("ios_user_app_google_key")
    private String iosUserAppGoogleKey;
    @SerializedName("ios_user_app_version_code")
    private String iosUserAppVersionCode;
    /**
     * The key keeps its is_ prefix and the field keeps "is" too, which is why the accessors read
     * isIsProviderInitiateTrip and, likewise, isIsTip.
     */
    @SerializedName("is_provider_initiate_trip")
    private boolean isProviderInitiateTrip;
    @SerializedName("is_show_estimation_in_user_app")
    private boolean isShowEstimationInUserApp;
    @SerializedName("is_tip")
    private boolean isTip;
    @SerializedName("privacy_policy_url")
    private String privacyPolicyUrl;
    /**
     * Must be a whole number in the JSON: a value such as 5.5 makes Gson throw for this int field,
     * while a quoted "5" is accepted.
     */
    @SerializedName("scheduled_request_pre_start_minute")
    private int scheduledRequestPreStartMinute;
    @SerializedName("stripe_publishable_key")
    private String stripePublishableKey;
    @SerializedName("terms_and_condition_url")
    private String termsAndConditionUrl;
    @SerializedName("twilio_call_masking")
    private boolean twilioCallMasking;
    @SerializedName("twilio_number")
    private String twilioNumber;
    /**
     * From here on the keys are camelCase instead of snake_case; each must match the payload's
     * spelling exactly, including case.
     */
    @SerializedName("userEmailVerification")
    private boolean userEmailVerification;
    @SerializedName("userPath")
    private boolean userPath;
    @SerializedName("userSms")
    private boolean userSms;
    /**
     * Key and field both keep the is prefix, but the accessors are isUssd and setUssd, unlike
     * isIsTip and setIsTip.
     */
    @SerializedName("isUssd")
    private boolean isUssd;
    @SerializedName("contactUsEmail")
    private String contactUsEmail;
    @SerializedName("providerEmailVerification")
    private boolean providerEmailVerification;
    @SerializedName("providerPath")
    private boolean providerPath;
    @SerializedName("providerSms")
    private boolean providerSms;
    /**
     * Read like any other key; a payload without it leaves success false, the same as an explicit
     * false.
     */
    @SerializedName("success")
    private boolean success;

    public String getAdminPhone() {
        return adminPhone;
    }

    /**
     * Setters let code build or adjust an instance without JSON; Gson writes the fields directly
     * by reflection and does not call them.
     */
    public void setAdminPhone(String adminPhone) {
        this.adminPhone = adminPhone;
    }

    public boolean isAndroidProviderAppForceUpdate() {
        return androidProviderAppForceUpdate;
    }

    public void setAndroidProviderAppForceUpdate(boolean androidProviderAppForceUpdate) {
        this.androidProviderAppForceUpdate = androidProviderAppForceUpdate;
    }

    public String getAndroidProviderAppGoogleKey() {
        return androidProviderAppGoogleKey;
    }

    public void setAndroidProviderAppGoogleKey(String androidProviderAppGoogleKey) {
        this.androidProviderAppGoogleKey = androidProviderAppGoogleKey;
    }

    public String getAndroidProviderAppVersionCode() {
        return androidProviderAppVersionCode;
    }

    public void setAndroidProviderAppVersionCode(String androidProviderAppVersionCode) {
        this.androidProviderAppVersionCode = androidProviderAppVersionCode;
    }

    public boolean isAndroidUserAppForceUpdate() {
        return androidUserAppForceUpdate;
    }

    public void setAndroidUserAppForceUpdate(boolean androidUserAppForceUpdate) {
        this.androidUserAppForceUpdate = androidUserAppForceUpdate;
    }

    public String getAndroidUserAppGoogleKey() {
        return androidUserAppGoogleKey;
    }

    public void setAndroidUserAppGoogleKey(String androidUserAppGoogleKey) {
        this.androidUserAppGoogleKey = androidUserAppGoogleKey;
    }

    public String getAndroidUserAppVersionCode() {
        return androidUserAppVersionCode;
    }

    public void setAndroidUserAppVersionCode(String androidUserAppVersionCode) {
        this.androidUserAppVersionCode = androidUserAppVersionCode;
    }

    public String getImageBaseUrl() {
        return imageBaseUrl;
    }

    public boolean isIosProviderAppForceUpdate() {
        return iosProviderAppForceUpdate;
    }

    public void setIosProviderAppForceUpdate(boolean iosProviderAppForceUpdate) {
        this.iosProviderAppForceUpdate = iosProviderAppForceUpdate;
    }

    public String getIosProviderAppGoogleKey() {
        return iosProviderAppGoogleKey;
    }

    public void setIosProviderAppGoogleKey(String iosProviderAppGoogleKey) {
        this.iosProviderAppGoogleKey = iosProviderAppGoogleKey;
    }

    public String getIosProviderAppVersionCode() {
        return iosProviderAppVersionCode;
    }

    public void setIosProviderAppVersionCode(String iosProviderAppVersionCode) {
        this.iosProviderAppVersionCode = iosProviderAppVersionCode;
    }

    public boolean isIosUserAppForceUpdate() {
        return iosUserAppForceUpdate;
    }

    public void setIosUserAppForceUpdate(boolean iosUserAppForceUpdate) {
        this.iosUserAppForceUpdate = iosUserAppForceUpdate;
    }

    public String getIosUserAppGoogleKey() {
        return iosUserAppGoogleKey;
    }

    public void setIosUserAppGoogleKey(String iosUserAppGoogleKey) {
        this.iosUserAppGoogleKey = iosUserAppGoogleKey;
    }

    public String getIosUserAppVersionCode() {
        return iosUserAppVersionCode;
    }

    public void setIosUserAppVersionCode(String iosUserAppVersionCode) {
        this.iosUserAppVersionCode = iosUserAppVersionCode;
    }

    public boolean isIsProviderInitiateTrip() {
        return isProviderInitiateTrip;
    }

    public void setIsProviderInitiateTrip(boolean isProviderInitiateTrip) {
        this.isProviderInitiateTrip = isProviderInitiateTrip;
    }

    public boolean isShowEstimationInUserApp() {
        return isShowEstimationInUserApp;
    }

    public boolean isIsTip() {
        return isTip;
    }

    public void setIsTip(boolean isTip) {
        this.isTip = isTip;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public int getScheduledRequestPreStartMinute() {
        return scheduledRequestPreStartMinute;
    }

    public void setScheduledRequestPreStartMinute(int scheduledRequestPreStartMinute) {
        this.scheduledRequestPreStartMinute = scheduledRequestPreStartMinute;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public void setStripePublishableKey(String stripePublishableKey) {
        this.stripePublishableKey = stripePublishableKey;
    }

    public String getTermsAndConditionUrl() {
        return termsAndConditionUrl;
    }

    public void setTermsAndConditionUrl(String termsAndConditionUrl) {
        this.termsAndConditionUrl = termsAndConditionUrl;
    }

    public boolean isTwilioCallMasking() {
        return twilioCallMasking;
    }

    public void setTwilioCallMasking(boolean twilioCallMasking) {
        this.twilioCallMasking = twilioCallMasking;
    }

    public String getTwilioNumber() {
        return twilioNumber;
    }

    public void setTwilioNumber(String twilioNumber) {
        this.twilioNumber = twilioNumber;
    }

    public boolean isUserEmailVerification() {
        return userEmailVerification;
    }

    public void setUserEmailVerification(boolean userEmailVerification) {
        this.userEmailVerification = userEmailVerification;
    }

    public boolean isUserPath() {
        return userPath;
    }

    public void setUserPath(boolean userPath) {
        this.userPath = userPath;
    }

    public boolean isUserSms() {
        return userSms;
    }

    public void setUserSms(boolean userSms) {
        this.userSms = userSms;
    }

    public String getContactUsEmail() {
        return contactUsEmail;
    }

    public void setContactUsEmail(String contactUsEmail) {
        this.contactUsEmail = contactUsEmail;
    }

    public boolean isProviderEmailVerification() {
        return providerEmailVerification;
    }

    public void setProviderEmailVerification(boolean providerEmailVerification) {
        this.providerEmailVerification = providerEmailVerification;
    }

    public boolean isProviderPath() {
        return providerPath;
    }

    public void setProviderPath(boolean providerPath) {
        this.providerPath = providerPath;
    }

    public boolean isProviderSms() {
        return providerSms;
    }

    public void setProviderSms(boolean providerSms) {
        this.providerSms = providerSms;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isUssd() {
        return isUssd;
    }

    public void setUssd(boolean ussd) {
        isUssd = ussd;
    }
}
