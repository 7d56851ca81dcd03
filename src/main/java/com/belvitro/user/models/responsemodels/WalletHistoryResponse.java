/*
 * Wraps a list of WalletHistory entries, each read through that class's serialized names, with the
 * inherited success fields; the list is null when absent.
 */
package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.WalletHistory;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class WalletHistoryResponse extends IsSuccessResponse {
    @SerializedName("wallet_history")
    private List<WalletHistory> walletHistory;

    public List<WalletHistory> getWalletHistory() {
        return walletHistory;
    }
}
