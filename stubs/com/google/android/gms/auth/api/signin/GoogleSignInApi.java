/* Stand-in for Google sign-in (play-services-auth): turns the sign-in screen's result into a GoogleSignInResult. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
