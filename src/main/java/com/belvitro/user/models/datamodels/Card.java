/*
 * Carries one saved card as Gson reads it from the server's keys. Only the default flag has a
 * setter, so it is the one value the app can change on a parsed card.
 */
package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A saved card as the server keeps it: its last four digits, brand, expiry and default flag.
 */
public class Card {
    @SerializedName("_id")
    private String id;
    /**
     * The card is known here only by its last four digits and its type; this model holds no full
     * number.
     */
    @SerializedName("last_four")
    private String lastFour;
    @SerializedName("card_type")
    private String cardType;
    @SerializedName("expiry_month")
    private int expiryMonth;
    @SerializedName("expiry_year")
    private int expiryYear;
    /**
     * Kept as an int, as the JSON sends it, not as a boolean.
     */
    @SerializedName("is_default")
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
