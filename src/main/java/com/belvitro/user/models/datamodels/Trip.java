package com.belvitro.user.models.datamodels;

import java.util.List;

import json.JsonKey;

/**
 * A trip as the server sends it: its state, addresses and places, driver and bill.
 */
public class Trip {
    @JsonKey("_id")
    private String id;
    @JsonKey("unique_id")
    private String uniqueId;
    @JsonKey("invoice_number")
    private String invoiceNumber;
    @JsonKey("user_create_time")
    private String userCreateTime;
    @JsonKey("source_address")
    private String sourceAddress;
    @JsonKey("destination_address")
    private String destinationAddress;
    @JsonKey("sourceLocation")
    private List<Double> sourceLocation;
    @JsonKey("destinationLocation")
    private List<Double> destinationLocation;
    @JsonKey("provider_first_name")
    private String providerFirstName;
    @JsonKey("provider_last_name")
    private String providerLastName;
    @JsonKey("is_favourite_provider")
    private boolean favouriteProvider;
    @JsonKey("unit")
    private int unit;
    @JsonKey("currencycode")
    private String currencycode;
    @JsonKey("payment_mode")
    private int paymentMode;
    @JsonKey("trip_type")
    private int tripType;
    @JsonKey("is_fixed_fare")
    private boolean fixedFare;
    @JsonKey("promo_id")
    private String promoId;
    @JsonKey("total_distance")
    private double totalDistance;
    @JsonKey("total_time")
    private double totalTime;
    @JsonKey("total")
    private double total;
    @JsonKey("is_min_fare_used")
    private int isMinFareUsed;
    @JsonKey("is_provider_rated")
    private int isProviderRated;
    @JsonKey("is_trip_cancelled")
    private int isTripCancelled;
    @JsonKey("is_trip_completed")
    private int isTripCompleted;
    @JsonKey("is_cancellation_fee")
    private int isCancellationFee;

    public String getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public List<Double> getSourceLocation() {
        return sourceLocation;
    }

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public boolean isFavouriteProvider() {
        return favouriteProvider;
    }

    public int getUnit() {
        return unit;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public int getTripType() {
        return tripType;
    }

    public boolean isFixedFare() {
        return fixedFare;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getTotal() {
        return total;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public int getIsCancellationFee() {
        return isCancellationFee;
    }

    // A bus seat booking listed among the rider's scheduled trips
    @JsonKey("departure_time")
    private String departureTime;
    @JsonKey("seats")
    private String seats;

    public String getDepartureTime() {
        return departureTime;
    }

    public String getSeats() {
        return seats;
    }

    // The bill's lines (invoice rows)
    @JsonKey("base_distance_cost")
    private double baseDistanceCost;
    @JsonKey("distance_cost")
    private double distanceCost;
    @JsonKey("time_cost")
    private double timeCost;
    @JsonKey("waiting_time_cost")
    private double waitingTimeCost;
    @JsonKey("tax_fee")
    private double taxFee;
    @JsonKey("promo_payment")
    private double promoPayment;

    public double getBaseDistanceCost() {
        return baseDistanceCost;
    }

    public double getDistanceCost() {
        return distanceCost;
    }

    public double getTimeCost() {
        return timeCost;
    }

    public double getWaitingTimeCost() {
        return waitingTimeCost;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    // The live trip screen
    @JsonKey("provider_id")
    private String providerId;
    @JsonKey("is_provider_accepted")
    private int isProviderAccepted;
    @JsonKey("is_provider_status")
    private int isProviderStatus;
    @JsonKey("is_promo_used")
    private int isPromoUsed;
    @JsonKey("price_for_waiting_time")
    private double priceForWaitingTime;
    @JsonKey("total_wait_time")
    private int totalWaitTime;
    @JsonKey("cancellation_fee")
    private double cancellationFee;
    @JsonKey("car_image")
    private String carImage;

    public String getProviderId() {
        return providerId;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public String getCarImage() {
        return carImage;
    }
}
