package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.EmergencyContact;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's emergency contacts; success means there is at least one.
 */
public class AllEmergencyContactsResponse extends IsSuccessResponse {
    @SerializedName("emergency_contact_data")
    private List<EmergencyContact> emergencyContactData;

    public List<EmergencyContact> getEmergencyContactData() {
        return emergencyContactData;
    }
}
