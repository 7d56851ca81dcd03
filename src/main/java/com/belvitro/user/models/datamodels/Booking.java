package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * A seat booking on a bus, as the server confirmed it.
 */
public class Booking {
    @JsonKey("_id")
    private String id;
    @JsonKey("departure")
    private String departure;
    @JsonKey("arrival")
    private String arrival;
    @JsonKey("departure_time")
    private String departureTime;
    @JsonKey("arrival_time")
    private String arrivalTime;
    @JsonKey("departure_date")
    private String departureDate;
    @JsonKey("seats")
    private String seats;
    @JsonKey("bus_name")
    private String busName;
    @JsonKey("total_amount")
    private String totalAmount;
    @JsonKey("currency_type")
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
