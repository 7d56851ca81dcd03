/*
 * Holds one entry of the trip history as Gson reads it, and every field is read-only. The
 * completed, cancelled-by-user and cancelled-by-provider flags arrive as three separate ints, and
 * a caller chooses from them which state to show.
 */
package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One past trip in the rider's history list.
 */
public class TripHistory {
    /**
     * Read from _id like the id of the other models, but named tripId here.
     */
    @SerializedName("_id")
    private String tripId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;
    /**
     * The total is a double; the caller formats it with the currency.
     */
    @SerializedName("total")
    private double total;
    /**
     * currencycode and currency are two separate keys, and both are kept.
     */
    @SerializedName("currencycode")
    private String currencycode;
    @SerializedName("currency")
    private String currency;
    @SerializedName("unit")
    private int unit;
    @SerializedName("user_create_time")
    private String userCreateTime;
    /**
     * Each flag is an int as sent; more than one may be nonzero, and this class does not reconcile
     * them.
     */
    @SerializedName("is_trip_completed")
    private int isTripCompleted;
    @SerializedName("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;
    @SerializedName("is_trip_cancelled_by_provider")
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
