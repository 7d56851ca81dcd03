package com.belvitro.user.models.datamodels;

import json.JsonKey;

/**
 * A way to pay (cash, card or a payment gateway), by id and name.
 */
public class PaymentGateway {
    @JsonKey("id")
    private int id;
    @JsonKey("name")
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
