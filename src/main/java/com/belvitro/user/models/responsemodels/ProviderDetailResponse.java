package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.Provider;

import json.JsonKey;

/**
 * The driver of the rider's trip.
 */
public class ProviderDetailResponse extends IsSuccessResponse {
    @JsonKey("provider")
    private Provider provider;

    public Provider getProvider() {
        return provider;
    }
}
