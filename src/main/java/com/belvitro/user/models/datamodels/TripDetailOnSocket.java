package com.belvitro.user.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A live update of the trip the server sends on the socket: the driver's place and heading, the
 * distance travelled, or only that the trip changed and must be fetched again.
 */
public class TripDetailOnSocket {
    @SerializedName("is_trip_updated")
    private boolean tripUpdated;
    @SerializedName("total_distance")
    private double totalDistance;
    @SerializedName("provider_location")
    private List<Double> providerLocations;
    @SerializedName("bearing")
    private double bearing;

    public boolean isTripUpdated() {
        return tripUpdated;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public List<Double> getProviderLocations() {
        return providerLocations;
    }

    public double getBearing() {
        return bearing;
    }
}
