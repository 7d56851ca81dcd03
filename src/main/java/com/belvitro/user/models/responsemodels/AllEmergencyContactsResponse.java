package com.belvitro.user.models.responsemodels;

/**
 * The rider's emergency contacts; success means there is at least one.
 */
public class AllEmergencyContactsResponse extends IsSuccessResponse {
}
