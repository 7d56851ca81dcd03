package com.belvitro.user.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a phone verification request: the code sent by SMS and whether SMS verification
 * is on.
 */
public class VerificationResponse extends IsSuccessResponse {
    @SerializedName("otpForSMS")
    private String otpForSMS;
    @SerializedName("userSms")
    private boolean userSms;

    public String getOtpForSMS() {
        return otpForSMS;
    }

    public boolean isUserSms() {
        return userSms;
    }
}
