/*
 * Stand-in for Google sign-in (play-services-auth): the sign-in screen. No Google account can be
 * had here, so it shows nothing and at once hands back a result without an account: not signed
 * in. Only a test hands back a result with one.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
