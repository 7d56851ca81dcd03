package com.belvitro.user.models.responsemodels;

import json.JsonKey;

/**
 * The plain answer of the server: whether the call succeeded, its message and its error code.
 */
public class IsSuccessResponse {
    @JsonKey("success")
    private boolean success;
    @JsonKey("message")
    private String message;
    @JsonKey("error_code")
    private int errorCode;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @JsonKey("total_referral_credit")
    private String totalReferralCredit;

    public String getTotalReferralCredit() {
        return totalReferralCredit;
    }
}
