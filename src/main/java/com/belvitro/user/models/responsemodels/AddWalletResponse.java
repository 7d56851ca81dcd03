package com.belvitro.user.models.responsemodels;

import json.JsonKey;

/**
 * The wallet balance after a top-up.
 */
public class AddWalletResponse extends IsSuccessResponse {
    @JsonKey("wallet")
    private double wallet;
    @JsonKey("wallet_currency_code")
    private String walletCurrencyCode;

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }
}
