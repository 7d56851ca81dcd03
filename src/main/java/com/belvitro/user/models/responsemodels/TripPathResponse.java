package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.TripLocation;

import json.JsonKey;

/**
 * The planned and travelled paths of the rider's trip.
 */
public class TripPathResponse extends IsSuccessResponse {
    @JsonKey("triplocation")
    private TripLocation triplocation;

    public TripLocation getTriplocation() {
        return triplocation;
    }
}
