/*
 * Stand-in for the Facebook SDK: the login screens' result router. No Facebook login runs here,
 * so no result is ever one of its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
