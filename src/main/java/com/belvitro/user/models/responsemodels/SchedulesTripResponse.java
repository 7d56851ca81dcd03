package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.Trip;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's trips still to come: the bus seats booked.
 */
public class SchedulesTripResponse extends IsSuccessResponse {
    @SerializedName("scheduled_trips")
    private List<Trip> scheduledTrips;

    public List<Trip> getScheduledTrips() {
        return scheduledTrips;
    }
}
