package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.Booking;

import json.JsonKey;

/**
 * The answer to booking seats: the booking made.
 */
public class BookingResponse extends IsSuccessResponse {
    @JsonKey("booking")
    private Booking booking;

    public Booking getBooking() {
        return booking;
    }
}
