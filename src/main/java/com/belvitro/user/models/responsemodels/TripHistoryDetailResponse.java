/*
 * Groups four parts of one trip's detail answer, each read from its own JSON key, next to the
 * inherited success fields. Any part missing from the JSON stays null, so check each one
 * separately.
 */
package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.CityType;
import com.belvitro.user.models.datamodels.Provider;
import com.belvitro.user.models.datamodels.Trip;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * One past trip: its bill, its city type's prices, its driver and the path it took.
 */
public class TripHistoryDetailResponse extends IsSuccessResponse {
    @SerializedName("trip")
    private Trip trip;
    @SerializedName("trip_service")
    private CityType tripService;
    @SerializedName("provider")
    private Provider provider;
    /**
     * Each inner list is one point, and the outer list keeps the order of the JSON; for example,
     * [[a,b],[c,d]] yields two points in that order.
     */
    @SerializedName("start_trip_to_end_trip_locations")
    private List<List<Double>> startTripToEndTripLocations;

    public Trip getTrip() {
        return trip;
    }

    public CityType getTripService() {
        return tripService;
    }

    public Provider getProvider() {
        return provider;
    }

    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }
}
