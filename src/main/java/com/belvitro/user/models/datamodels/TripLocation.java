package com.belvitro.user.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The paths of a trip: the planned pickup-to-destination route (an encoded polyline) and the
 * points the driver has travelled since the trip started, as [latitude, longitude].
 */
public class TripLocation {
    @SerializedName("googlePickUpLocationToDestinationLocation")
    private String googlePickUpLocationToDestinationLocation;
    @SerializedName("startTripToEndTripLocations")
    private List<List<Double>> startTripToEndTripLocations;

    public String getGooglePickUpLocationToDestinationLocation() {
        return googlePickUpLocationToDestinationLocation;
    }

    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }
}
