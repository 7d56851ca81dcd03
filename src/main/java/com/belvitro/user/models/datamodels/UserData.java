/*
 * Holds the signed-in rider's account as Gson parses it, together with the rider's current trip,
 * driver and country. There are no setters, so every value is read-only and any change needs a
 * newly parsed object. The three count fields default to "0" through field initializers: Gson
 * builds the object with its default constructor, so the initializers run before parsing.
 */
package com.belvitro.user.models.datamodels;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's account as the server sends it, with the state of the rider's current trip.
 */
public class UserData {
    @SerializedName("_id")
    private String id;
    @SerializedName("token")
    private String token;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("picture")
    private String picture;
    @SerializedName("city")
    private String city;
    @SerializedName("address")
    private String address;
    @SerializedName("social_unique_id")
    private String socialUniqueId;
    @SerializedName("referral_code")
    private String referralCode;
    /**
     * tripId, isTripEnd and the provider fields describe the rider's current trip; when the rider
     * has none, they may be null or 0.
     */
    @SerializedName("trip_id")
    private String tripId;
    @SerializedName("promo_count_free_miles")
    private String promoCountFreeMiles;
    /**
     * Uses the same key as Country's flag, but here it is parsed as an int rather than a boolean.
     */
    @SerializedName("is_referral")
    private int isReferral;
    /**
     * The key is spelled refferal_credit, and the field and getter keep that spelling. Correcting
     * the key string would stop the value from parsing.
     */
    @SerializedName("refferal_credit")
    private String refferal_credit;
    @SerializedName("is_trip_end")
    private int isTripEnd;
    @SerializedName("provider_id")
    private String providerId;
    @SerializedName("is_provider_accepted")
    private int isProviderAccepted;
    @SerializedName("is_provider_status")
    private int isProviderStatus;
    /**
     * Kept as a raw JsonObject, so callers read its members by name and must handle null when the
     * key is absent.
     */
    @SerializedName("corporate_detail")
    private JsonObject corporateDetail;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;
    /**
     * Parsed straight into the Parcelable Country, so it can be passed on without being copied
     * field by field.
     */
    @SerializedName("country_detail")
    private Country countryDetail;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPicture() {
        return picture;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getSocialUniqueId() {
        return socialUniqueId;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getTripId() {
        return tripId;
    }

    public String getPromoCountFreeMiles() {
        return promoCountFreeMiles;
    }

    public int getIsReferral() {
        return isReferral;
    }

    public String getRefferal_credit() {
        return refferal_credit;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public String getProviderId() {
        return providerId;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public JsonObject getCorporateDetail() {
        return corporateDetail;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public Country getCountryDetail() {
        return countryDetail;
    }

    /**
     * A missing key leaves each count at "0", but an explicit JSON null still overwrites it with
     * null.
     */
    @SerializedName("total_booking")
    private String totalBooking = "0";
    @SerializedName("total_parcel")
    private String totalParcel = "0";
    @SerializedName("completed_request")
    private String completedRequest = "0";

    /**
     * The underscored getter names return the camelCase fields above.
     */
    public String getTotal_booking() {
        return totalBooking;
    }

    public String getTotal_parcel() {
        return totalParcel;
    }

    public String getCompleted_request() {
        return completedRequest;
    }

    @SerializedName("home_address")
    private String homeAddress;
    /**
     * Coordinates are doubles, so a home or work place that was never set reads as 0.0, 0.0 rather
     * than null. Only the address strings can be null.
     */
    @SerializedName("home_latitude")
    private double homeLatitude;
    @SerializedName("home_longitude")
    private double homeLongitude;
    @SerializedName("work_address")
    private String workAddress;
    @SerializedName("work_latitude")
    private double workLatitude;
    @SerializedName("work_longitude")
    private double workLongitude;

    public String getHomeAddress() {
        return homeAddress;
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public double getWorkLatitude() {
        return workLatitude;
    }

    public double getWorkLongitude() {
        return workLongitude;
    }
}
