/*
 * Stand-in for Google sign-in (play-services-auth): the Intent of the sign-in screen, and its
 * result turned into a GoogleSignInResult. The real getSignInIntent takes a GoogleApiClient; here
 * the screen needs only the caller's Context.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);

    default Intent getSignInIntent(Context context) {
        return new Intent(context, SignInHubActivity.class);
    }
}
