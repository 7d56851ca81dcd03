package com.belvitro.user.models.responsemodels;

import java.util.List;

import json.JsonKey;

/**
 * The trip's new destination as the server saved it, [latitude, longitude].
 */
public class UpdateDestinationResponse extends IsSuccessResponse {
    @JsonKey("destinationLocation")
    private List<Double> destinationLocation;

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }
}
