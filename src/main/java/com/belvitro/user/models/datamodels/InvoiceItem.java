package com.belvitro.user.models.datamodels;

/**
 * One line of a trip's bill: what it is for, its rate, and its amount.
 */
public class InvoiceItem {
    private final String title;
    private final String rate;
    private final String price;

    public InvoiceItem(String title, String rate, String price) {
        this.title = title;
        this.rate = rate;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getRate() {
        return rate;
    }

    public String getPrice() {
        return price;
    }
}
