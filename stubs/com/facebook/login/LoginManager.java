/* Stand-in for the Facebook SDK: the login state. No Facebook login runs here, so logging out leaves nothing to clear. */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
