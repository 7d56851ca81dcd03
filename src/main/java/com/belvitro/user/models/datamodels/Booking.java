/*
 * Holds one bus seat booking as Gson fills it from the server's JSON, binding each field to its
 * SerializedName key and exposing it through a getter. Every value is kept as a string, the amount
 * and the seats included, so callers parse or format these themselves.
 */
package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A seat booking on a bus, as the server confirmed it.
 */
public class Booking {
    @SerializedName("_id")
    private String id;
    @SerializedName("departure")
    private String departure;
    @SerializedName("arrival")
    private String arrival;
    @SerializedName("departure_time")
    private String departureTime;
    @SerializedName("arrival_time")
    private String arrivalTime;
    @SerializedName("departure_date")
    private String departureDate;
    @SerializedName("seats")
    private String seats;
    @SerializedName("bus_name")
    private String busName;
    @SerializedName("total_amount")
    private String totalAmount;
    @SerializedName("currency_type")
    private String currencyType;

    public String getId() {
        return id;
    }

    public String getDeparture() {
        return departure;
    }

    public String getArrival() {
        return arrival;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public String getSeats() {
        return seats;
    }

    /**
     * Unlike the other getters this name has an underscore; it returns busName, which is read from
     * the key bus_name.
     */
    public String getBus_name() {
        return busName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getCurrencyType() {
        return currencyType;
    }
}
