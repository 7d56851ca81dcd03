package com.belvitro.user.models.responsemodels;

/**
 * The answer to cancelling a trip or a booking.
 */
public class CancelTripResponse extends IsSuccessResponse {
}
