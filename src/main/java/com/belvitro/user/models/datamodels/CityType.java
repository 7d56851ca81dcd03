package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * The prices of a vehicle type in a city.
 */
public class CityType {
    @JsonKey("min_fare")
    private double minFare;

    public double getMinFare() {
        return minFare;
    }
}
