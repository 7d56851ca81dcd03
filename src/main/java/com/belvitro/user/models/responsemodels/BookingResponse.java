package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.Booking;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to booking seats: the booking made.
 */
public class BookingResponse extends IsSuccessResponse {
    @SerializedName("booking")
    private Booking booking;

    public Booking getBooking() {
        return booking;
    }
}
