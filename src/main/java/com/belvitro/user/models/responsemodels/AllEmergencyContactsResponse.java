package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.EmergencyContact;

import java.util.List;

import json.JsonKey;

/**
 * The rider's emergency contacts; success means there is at least one.
 */
public class AllEmergencyContactsResponse extends IsSuccessResponse {
    @JsonKey("emergency_contact_data")
    private List<EmergencyContact> emergencyContactData;

    public List<EmergencyContact> getEmergencyContactData() {
        return emergencyContactData;
    }
}
