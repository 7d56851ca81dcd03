package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.Trip;

import java.util.List;

import json.JsonKey;

/**
 * The rider's trips still to come: the bus seats booked.
 */
public class SchedulesTripResponse extends IsSuccessResponse {
    @JsonKey("scheduled_trips")
    private List<Trip> scheduledTrips;

    public List<Trip> getScheduledTrips() {
        return scheduledTrips;
    }
}
