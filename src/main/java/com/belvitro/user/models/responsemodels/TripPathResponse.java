package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.TripLocation;

import com.google.gson.annotations.SerializedName;

/**
 * The planned and travelled paths of the rider's trip.
 */
public class TripPathResponse extends IsSuccessResponse {
    @SerializedName("triplocation")
    private TripLocation triplocation;

    public TripLocation getTriplocation() {
        return triplocation;
    }
}
