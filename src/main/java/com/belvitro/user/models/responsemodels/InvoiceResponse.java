package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.CityType;
import com.belvitro.user.models.datamodels.Trip;

import com.google.gson.annotations.SerializedName;

/**
 * The bill of the rider's finished trip and the rates of its vehicle type.
 */
public class InvoiceResponse extends IsSuccessResponse {
    @SerializedName("trip")
    private Trip trip;
    @SerializedName("trip_service")
    private CityType tripService;

    public Trip getTrip() {
        return trip;
    }

    public CityType getTripService() {
        return tripService;
    }
}
