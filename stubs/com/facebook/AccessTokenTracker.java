/*
 * Stand-in for the Facebook SDK: follows the Facebook access token. No Facebook login runs here,
 * so the token never changes and there is nothing to stop following.
 */
package com.facebook;

public abstract class AccessTokenTracker {
    public void stopTracking() {
    }
}
