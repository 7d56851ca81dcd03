/*
 * Carries one trip as the server's JSON describes it, and serves several views: the trip itself, a
 * scheduled bus booking, the bill and the running trip. Gson fills each field by its
 * SerializedName key, so a key missing from a given answer leaves that field at null, 0 or false.
 * Most state flags are ints, as the JSON sends them, while the favourite-provider and fixed-fare
 * flags are booleans. Only promoId has a setter, so it is the one field the app may change on a
 * parsed trip.
 */
package com.belvitro.user.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A trip as the server sends it: its state, addresses and places, driver and bill.
 */
public class Trip {
    @SerializedName("_id")
    private String id;
    @SerializedName("unique_id")
    private String uniqueId;
    @SerializedName("invoice_number")
    private String invoiceNumber;
    @SerializedName("user_create_time")
    private String userCreateTime;
    @SerializedName("source_address")
    private String sourceAddress;
    @SerializedName("destination_address")
    private String destinationAddress;
    /**
     * Both locations are raw JSON arrays kept as lists of doubles, not typed points, and a missing
     * key leaves them null.
     */
    @SerializedName("sourceLocation")
    private List<Double> sourceLocation;
    @SerializedName("destinationLocation")
    private List<Double> destinationLocation;
    @SerializedName("provider_first_name")
    private String providerFirstName;
    @SerializedName("provider_last_name")
    private String providerLastName;
    @SerializedName("is_favourite_provider")
    private boolean favouriteProvider;
    /**
     * unit, paymentMode and tripType are int codes read as sent; this class gives them no meaning.
     */
    @SerializedName("unit")
    private int unit;
    @SerializedName("currencycode")
    private String currencycode;
    @SerializedName("payment_mode")
    private int paymentMode;
    @SerializedName("trip_type")
    private int tripType;
    @SerializedName("is_fixed_fare")
    private boolean fixedFare;
    @SerializedName("promo_id")
    private String promoId;
    @SerializedName("total_distance")
    private double totalDistance;
    @SerializedName("total_time")
    private double totalTime;
    @SerializedName("total")
    private double total;
    /**
     * Each is_ flag here is an int read exactly as sent, so compare it with the server's value
     * instead of treating it as a boolean.
     */
    @SerializedName("is_min_fare_used")
    private int isMinFareUsed;
    @SerializedName("is_provider_rated")
    private int isProviderRated;
    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;
    @SerializedName("is_trip_completed")
    private int isTripCompleted;
    @SerializedName("is_cancellation_fee")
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

    /**
     * The only setter in this class; it stores a promo id on a trip that has already been parsed.
     */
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
    @SerializedName("departure_time")
    private String departureTime;
    /**
     * As in Booking, the seats come as a string, not a count.
     */
    @SerializedName("seats")
    private String seats;

    public String getDepartureTime() {
        return departureTime;
    }

    public String getSeats() {
        return seats;
    }

    // The bill's lines (invoice rows)
    @SerializedName("base_distance_cost")
    private double baseDistanceCost;
    /**
     * Each bill line is a double as the server computed it, and none of them has a setter.
     */
    @SerializedName("distance_cost")
    private double distanceCost;
    @SerializedName("time_cost")
    private double timeCost;
    @SerializedName("waiting_time_cost")
    private double waitingTimeCost;
    @SerializedName("tax_fee")
    private double taxFee;
    @SerializedName("promo_payment")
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

    // The running trip: its driver, state and charges
    @SerializedName("provider_id")
    private String providerId;
    /**
     * These keys repeat the provider state that UserData also carries under the same names
     * (provider_id, is_provider_accepted and is_provider_status).
     */
    @SerializedName("is_provider_accepted")
    private int isProviderAccepted;
    @SerializedName("is_provider_status")
    private int isProviderStatus;
    @SerializedName("is_promo_used")
    private int isPromoUsed;
    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;
    /**
     * The wait time is an int, while its price per unit is the double above.
     */
    @SerializedName("total_wait_time")
    private int totalWaitTime;
    @SerializedName("cancellation_fee")
    private double cancellationFee;
    @SerializedName("car_image")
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
