/*
 * Wraps one Provider object read from the provider key, with the inherited success fields; it is
 * null when that key is absent.
 */
package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.Provider;

import com.google.gson.annotations.SerializedName;

/**
 * The driver of the rider's trip.
 */
public class ProviderDetailResponse extends IsSuccessResponse {
    @SerializedName("provider")
    private Provider provider;

    public Provider getProvider() {
        return provider;
    }
}
