/*
 * Describes a trip's driver as Gson parses it, and every field is read-only. Besides the name and
 * picture, it carries the driver's phone, rating, position and completed trip count.
 */
package com.belvitro.user.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The driver of a trip.
 */
public class Provider {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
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

    // The driver's phone, rating, position and trips done
    @SerializedName("phone")
    private String phone;
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    /**
     * The rating arrives as a string, so a caller parses it before using it as a number.
     */
    @SerializedName("rate")
    private String rate;
    /**
     * The position is a plain list of doubles, not a typed point; if the key is absent, Gson
     * leaves it null.
     */
    @SerializedName("providerLocation")
    private List<Double> providerLocation;
    @SerializedName("completed_request")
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
