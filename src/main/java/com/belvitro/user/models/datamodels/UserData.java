package com.belvitro.user.models.datamodels;

import com.google.gson.JsonObject;

import json.JsonKey;

/**
 * The rider's account as the server sends it, with the state of the rider's current trip.
 */
public class UserData {
    @JsonKey("_id")
    private String id;
    @JsonKey("token")
    private String token;
    @JsonKey("first_name")
    private String firstName;
    @JsonKey("last_name")
    private String lastName;
    @JsonKey("email")
    private String email;
    @JsonKey("phone")
    private String phone;
    @JsonKey("country_phone_code")
    private String countryPhoneCode;
    @JsonKey("picture")
    private String picture;
    @JsonKey("city")
    private String city;
    @JsonKey("address")
    private String address;
    @JsonKey("social_unique_id")
    private String socialUniqueId;
    @JsonKey("referral_code")
    private String referralCode;
    @JsonKey("trip_id")
    private String tripId;
    @JsonKey("promo_count_free_miles")
    private String promoCountFreeMiles;
    @JsonKey("is_referral")
    private int isReferral;
    @JsonKey("refferal_credit")
    private String refferal_credit;
    @JsonKey("is_trip_end")
    private int isTripEnd;
    @JsonKey("provider_id")
    private String providerId;
    @JsonKey("is_provider_accepted")
    private int isProviderAccepted;
    @JsonKey("is_provider_status")
    private int isProviderStatus;
    @JsonKey("corporate_detail")
    private JsonObject corporateDetail;
    @JsonKey("wallet_currency_code")
    private String walletCurrencyCode;
    @JsonKey("country_detail")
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

    @JsonKey("total_booking")
    private String totalBooking = "0";
    @JsonKey("total_parcel")
    private String totalParcel = "0";
    @JsonKey("completed_request")
    private String completedRequest = "0";

    public String getTotal_booking() {
        return totalBooking;
    }

    public String getTotal_parcel() {
        return totalParcel;
    }

    public String getCompleted_request() {
        return completedRequest;
    }

    @JsonKey("home_address")
    private String homeAddress;
    @JsonKey("home_latitude")
    private double homeLatitude;
    @JsonKey("home_longitude")
    private double homeLongitude;
    @JsonKey("work_address")
    private String workAddress;
    @JsonKey("work_latitude")
    private double workLatitude;
    @JsonKey("work_longitude")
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
