/*
 * Stand-in for Google sign-in (play-services-auth): reads the sign-in screen's result Intent.
 * The account comes in the Bundle extra "googleSignInAccount" (keys "id", "email", "displayName",
 * "photoUrl"), as the sign-in screen or a test hands it back; without one the result is not
 * successful (status 12501, sign-in cancelled).
 */
package com.google.android.gms.auth.api;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    private static final int SIGN_IN_CANCELLED = 12501;

    public static final GoogleSignInApi GoogleSignInApi = data -> {
        Bundle account = data == null ? null : data.getBundleExtra("googleSignInAccount");
        return account == null
                ? new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED))
                : new GoogleSignInResult(new GoogleSignInAccount(account), Status.RESULT_SUCCESS);
    };

    private Auth() {
    }
}
