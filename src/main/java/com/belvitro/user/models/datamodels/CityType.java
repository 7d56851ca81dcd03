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

    // The vehicle type as the vehicle list shows it
    @JsonKey("type_details")
    private TypeDetails typeDetails;
    @JsonKey("base_price")
    private double basePrice;
    @JsonKey("vehicle_price_type")
    private int vehiclePriceType;
    /** Whether the rider picked this type; set on the device. */
    public transient boolean isSelected;

    public TypeDetails getTypeDetails() {
        return typeDetails;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public int getVehiclePriceType() {
        return vehiclePriceType;
    }
}
