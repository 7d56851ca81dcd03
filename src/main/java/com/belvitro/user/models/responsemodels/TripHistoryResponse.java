/*
 * Wraps the trips list with the inherited success fields; Gson keeps the JSON order and leaves the
 * list null when the trips key is absent.
 */
package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.TripHistory;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's past trips, newest first.
 */
public class TripHistoryResponse extends IsSuccessResponse {
    @SerializedName("trips")
    private List<TripHistory> trips;

    public List<TripHistory> getTrips() {
        return trips;
    }
}
