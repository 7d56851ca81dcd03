package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.Country;

import java.util.List;

import json.JsonKey;

public class CountriesResponse extends IsSuccessResponse {
    @JsonKey("country")
    private List<Country> country;

    public List<Country> getCountry() {
        return country;
    }
}
