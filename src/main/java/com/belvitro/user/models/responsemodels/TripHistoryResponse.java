package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.TripHistory;

import java.util.List;

import json.JsonKey;

/**
 * The rider's past trips, newest first.
 */
public class TripHistoryResponse extends IsSuccessResponse {
    @JsonKey("trips")
    private List<TripHistory> trips;

    public List<TripHistory> getTrips() {
        return trips;
    }
}
