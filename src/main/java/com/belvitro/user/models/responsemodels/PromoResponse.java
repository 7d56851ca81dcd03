package com.belvitro.user.models.responsemodels;

import json.JsonKey;

/**
 * The promo code applied to the trip.
 */
public class PromoResponse extends IsSuccessResponse {
    @JsonKey("promo_id")
    private String promoId;

    public String getPromoId() {
        return promoId;
    }
}
