package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A place in a city where the bus picks passengers up.
 */
public class PickupPoint {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
