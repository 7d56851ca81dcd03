/*
 * Wraps the country list sent by the server together with the inherited success fields; the list
 * is null when its key is absent.
 */
package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.Country;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CountriesResponse extends IsSuccessResponse {
    @SerializedName("country")
    private List<Country> country;

    public List<Country> getCountry() {
        return country;
    }
}
