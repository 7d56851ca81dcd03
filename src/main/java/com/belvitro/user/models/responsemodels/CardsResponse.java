/*
 * Gathers what a payment choice needs in one answer: saved cards, gateways and the wallet balance
 * with its currency, next to the success fields inherited from IsSuccessResponse.
 */
package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.Card;
import com.belvitro.user.models.datamodels.PaymentGateway;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's cards, the payment gateways, the wallet balance and whether the wallet is used.
 */
public class CardsResponse extends IsSuccessResponse {
    /**
     * Gson leaves a list null, not empty, when its key is absent, so check it before iterating.
     */
    @SerializedName("card")
    private List<Card> card;
    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;
    @SerializedName("wallet")
    private double wallet;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;
    /**
     * Read as a plain int from the JSON; nothing here turns it into a boolean.
     */
    @SerializedName("is_use_wallet")
    private int isUseWallet;

    public List<Card> getCard() {
        return card;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public int getIsUseWallet() {
        return isUseWallet;
    }
}
