package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.PaymentGateway;
import com.belvitro.user.models.datamodels.Trip;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's running trip and the payment gateways it can be paid with.
 */
public class TripResponse extends IsSuccessResponse {
    @SerializedName("trip")
    private Trip trip;
    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;

    public Trip getTrip() {
        return trip;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }
}
