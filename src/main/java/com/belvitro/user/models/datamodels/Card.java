package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * A saved card as the server keeps it: its last four digits, brand, expiry and default flag.
 */
public class Card {
    @JsonKey("_id")
    private String id;
    @JsonKey("last_four")
    private String lastFour;
    @JsonKey("card_type")
    private String cardType;
    @JsonKey("expiry_month")
    private int expiryMonth;
    @JsonKey("expiry_year")
    private int expiryYear;
    @JsonKey("is_default")
    private int isDefault;

    public String getId() {
        return id;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getCardType() {
        return cardType;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
