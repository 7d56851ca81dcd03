package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * A place in a city where the bus picks passengers up.
 */
public class PickupPoint {
    @JsonKey("name")
    private String name;

    public String getName() {
        return name;
    }
}
