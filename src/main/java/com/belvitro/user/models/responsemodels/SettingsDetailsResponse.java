package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.AdminSettings;
import com.belvitro.user.models.datamodels.UserData;

import json.JsonKey;

/**
 * The admin settings, and for a signed-in rider the account with its trip state.
 */
public class SettingsDetailsResponse extends IsSuccessResponse {
    @JsonKey("admin_settings")
    private AdminSettings adminSettings;
    @JsonKey("user_data")
    private UserData userData;

    public AdminSettings getAdminSettings() {
        return adminSettings;
    }

    public UserData getUserData() {
        return userData;
    }
}
