package com.belvitro.user.models.datamodels;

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
}
