package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.AdminSettings;
import com.belvitro.user.models.datamodels.UserData;

import com.google.gson.annotations.SerializedName;

/**
 * The admin settings, and for a signed-in rider the account with its trip state.
 */
public class SettingsDetailsResponse extends IsSuccessResponse {
    @SerializedName("admin_settings")
    private AdminSettings adminSettings;
    @SerializedName("user_data")
    private UserData userData;

    public AdminSettings getAdminSettings() {
        return adminSettings;
    }

    public UserData getUserData() {
        return userData;
    }
}
