/*
 * Adds the new wallet balance and its currency code to the inherited success, message and error
 * code; a missing key leaves 0.0 or null.
 */
package com.belvitro.user.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The wallet balance after a top-up.
 */
public class AddWalletResponse extends IsSuccessResponse {
    @SerializedName("wallet")
    private double wallet;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }
}
