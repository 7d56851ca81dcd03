package com.belvitro.user.models.datamodels;

import java.util.List;

import json.JsonKey;

/**
 * The paths of a trip: the planned pickup-to-destination route (an encoded polyline) and the
 * points the driver has travelled since the trip started, as [latitude, longitude].
 */
public class TripLocation {
    @JsonKey("googlePickUpLocationToDestinationLocation")
    private String googlePickUpLocationToDestinationLocation;
    @JsonKey("startTripToEndTripLocations")
    private List<List<Double>> startTripToEndTripLocations;

    public String getGooglePickUpLocationToDestinationLocation() {
        return googlePickUpLocationToDestinationLocation;
    }

    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }
}
