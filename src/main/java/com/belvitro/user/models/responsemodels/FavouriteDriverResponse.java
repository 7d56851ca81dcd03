package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.FavouriteDriver;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's favourite drivers, or those of them a search matches.
 */
public class FavouriteDriverResponse extends IsSuccessResponse {
    @SerializedName("provider_list")
    private List<FavouriteDriver> providerList;

    public List<FavouriteDriver> getProviderList() {
        return providerList;
    }
}
