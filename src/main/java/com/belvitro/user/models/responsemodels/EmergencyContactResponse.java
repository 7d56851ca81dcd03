/*
 * Carries a single emergency contact object, not a list, with the inherited success fields; the
 * contact is null when its key is missing.
 */
package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.EmergencyContact;

import com.google.gson.annotations.SerializedName;

/**
 * The emergency contact as the server saved it.
 */
public class EmergencyContactResponse extends IsSuccessResponse {
    @SerializedName("emergency_contact_data")
    private EmergencyContact emergencyContactData;

    public EmergencyContact getEmergencyContactData() {
        return emergencyContactData;
    }
}
