/*
 * Holds one bus run as Gson reads it. Every value is kept as a string, the fares and the seat
 * count included. Both price and transitPrice come from the server, and callers decide which fare
 * applies.
 */
package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One bus on one day: the route it drives, its times, fares and number of seats.
 */
public class Routes {
    @SerializedName("_id")
    private String id;
    @SerializedName("bus_name")
    private String busName;
    @SerializedName("departure")
    private String departure;
    @SerializedName("arrival")
    private String arrival;
    @SerializedName("departure_time")
    private String departureTime;
    @SerializedName("arrival_time")
    private String arrivalTime;
    @SerializedName("route_date")
    private String routeDate;
    @SerializedName("price")
    private String price;
    @SerializedName("transit_price")
    private String transitPrice;
    /**
     * The seat count is a string, so a caller parses it before counting seats.
     */
    @SerializedName("bus_seats")
    private String busSeats;

    public String getId() {
        return id;
    }

    public String getBusName() {
        return busName;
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

    public String getRouteDate() {
        return routeDate;
    }

    public String getPrice() {
        return price;
    }

    public String getTransitPrice() {
        return transitPrice;
    }

    public String getBusSeats() {
        return busSeats;
    }
}
