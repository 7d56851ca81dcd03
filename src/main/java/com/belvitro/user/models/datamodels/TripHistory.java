package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * One past trip in the rider's history list.
 */
public class TripHistory {
    @JsonKey("_id")
    private String tripId;
    @JsonKey("first_name")
    private String firstName;
    @JsonKey("last_name")
    private String lastName;
    @JsonKey("picture")
    private String picture;
    @JsonKey("total")
    private double total;
    @JsonKey("currencycode")
    private String currencycode;
    @JsonKey("currency")
    private String currency;
    @JsonKey("unit")
    private int unit;
    @JsonKey("user_create_time")
    private String userCreateTime;
    @JsonKey("is_trip_completed")
    private int isTripCompleted;
    @JsonKey("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;
    @JsonKey("is_trip_cancelled_by_provider")
    private int isTripCancelledByProvider;

    public String getTripId() {
        return tripId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public double getTotal() {
        return total;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public String getCurrency() {
        return currency;
    }

    public int getUnit() {
        return unit;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public int getIsTripCancelledByUser() {
        return isTripCancelledByUser;
    }

    public int getIsTripCancelledByProvider() {
        return isTripCancelledByProvider;
    }
}
