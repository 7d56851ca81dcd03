package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.WalletHistory;

import java.util.List;

import json.JsonKey;

public class WalletHistoryResponse extends IsSuccessResponse {
    @JsonKey("wallet_history")
    private List<WalletHistory> walletHistory;

    public List<WalletHistory> getWalletHistory() {
        return walletHistory;
    }
}
