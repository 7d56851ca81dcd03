package com.belvitro.user.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A way to pay (cash, card or a payment gateway), by id and name.
 */
public class PaymentGateway {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
