package com.belvitro.user.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The plain answer of the server: whether the call succeeded, its message and its error code.
 */
public class IsSuccessResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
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

    @SerializedName("total_referral_credit")
    private String totalReferralCredit;

    public String getTotalReferralCredit() {
        return totalReferralCredit;
    }
}
