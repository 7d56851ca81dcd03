package com.belvitro.user.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The promo code applied to the trip.
 */
public class PromoResponse extends IsSuccessResponse {
    @SerializedName("promo_id")
    private String promoId;

    public String getPromoId() {
        return promoId;
    }
}
