package com.belvitro.user.models.responsemodels;

import com.belvitro.user.models.datamodels.UserData;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to login, register and profile update: the rider's account.
 */
public class UserDataResponse extends IsSuccessResponse {
    @SerializedName("user")
    private UserData user;

    public UserData getUser() {
        return user;
    }
}
