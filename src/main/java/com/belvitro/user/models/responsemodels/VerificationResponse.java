package com.belvitro.user.models.responsemodels;

import json.JsonKey;

/**
 * The answer to a phone verification request: the code sent by SMS and whether SMS verification
 * is on.
 */
public class VerificationResponse extends IsSuccessResponse {
    @JsonKey("otpForSMS")
    private String otpForSMS;
    @JsonKey("userSms")
    private boolean userSms;

    public String getOtpForSMS() {
        return otpForSMS;
    }

    public boolean isUserSms() {
        return userSms;
    }
}
