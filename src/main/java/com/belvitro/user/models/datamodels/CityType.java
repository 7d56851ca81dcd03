package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * The prices of a vehicle type in a city.
 */
public class CityType {
    @JsonKey("_id")
    private String id;

    public String getId() {
        return id;
    }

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

    // The rates the invoice rows show
    @JsonKey("base_price_distance")
    private double basePriceDistance;
    @JsonKey("price_per_unit_distance")
    private double pricePerUnitDistance;
    @JsonKey("price_for_total_time")
    private double priceForTotalTime;
    @JsonKey("price_for_waiting_time")
    private double priceForWaitingTime;
    @JsonKey("tax")
    private double tax;

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public double getTax() {
        return tax;
    }
}
