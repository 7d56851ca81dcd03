package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * One bus on one day: the route it drives, its times, fares and number of seats.
 */
public class Routes {
    @JsonKey("_id")
    private String id;
    @JsonKey("bus_name")
    private String busName;
    @JsonKey("departure")
    private String departure;
    @JsonKey("arrival")
    private String arrival;
    @JsonKey("departure_time")
    private String departureTime;
    @JsonKey("arrival_time")
    private String arrivalTime;
    @JsonKey("route_date")
    private String routeDate;
    @JsonKey("price")
    private String price;
    @JsonKey("transit_price")
    private String transitPrice;
    @JsonKey("bus_seats")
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
