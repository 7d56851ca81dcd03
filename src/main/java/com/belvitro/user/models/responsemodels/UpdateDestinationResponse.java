package com.belvitro.user.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The trip's new destination as the server saved it, [latitude, longitude].
 */
public class UpdateDestinationResponse extends IsSuccessResponse {
    @SerializedName("destinationLocation")
    private List<Double> destinationLocation;

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }
}
