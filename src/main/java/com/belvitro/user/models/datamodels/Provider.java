package com.belvitro.user.models.datamodels;

import java.util.List;

import json.JsonKey;

/**
 * The driver of a trip.
 */
public class Provider {
    @JsonKey("first_name")
    private String firstName;
    @JsonKey("last_name")
    private String lastName;
    @JsonKey("picture")
    private String picture;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    // The live trip screen
    @JsonKey("phone")
    private String phone;
    @JsonKey("country_phone_code")
    private String countryPhoneCode;
    @JsonKey("rate")
    private String rate;
    @JsonKey("providerLocation")
    private List<Double> providerLocation;
    @JsonKey("completed_request")
    private int completedRequest;

    public String getPhone() {
        return phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getRate() {
        return rate;
    }

    public List<Double> getProviderLocation() {
        return providerLocation;
    }

    public int getCompletedRequest() {
        return completedRequest;
    }
}
