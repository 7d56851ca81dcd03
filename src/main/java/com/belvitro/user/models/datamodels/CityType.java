package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The prices of a vehicle type in a city.
 */
public class CityType {
    @SerializedName("_id")
    private String id;

    public String getId() {
        return id;
    }

    @SerializedName("min_fare")
    private double minFare;

    public double getMinFare() {
        return minFare;
    }

    // The vehicle type as the vehicle list shows it
    @SerializedName("type_details")
    private TypeDetails typeDetails;
    @SerializedName("base_price")
    private double basePrice;
    @SerializedName("vehicle_price_type")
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
    @SerializedName("base_price_distance")
    private double basePriceDistance;
    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;
    @SerializedName("price_for_total_time")
    private double priceForTotalTime;
    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;
    @SerializedName("tax")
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
