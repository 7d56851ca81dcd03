/*
 * Drives the launcher screen through its start-up checks and asserts which dialog, permission
 * request or next screen each case leaves behind. Each test builds a fresh SplashScreenActivity.
 * The order the tests rely on is GPS first, then location permission, then a single backend
 * request, and only then a next screen, an update dialog or a retry dialog. server.requests counts
 * the backend calls that each check lets through.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SplashScreenActivityTest extends BackendTestCase {

    @Test
    public void gpsAndPermissionComeBeforeSettings() {
        // GPS is switched off before setup, so the location dialog is what setup leaves showing.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals("Location is off", dialogText(R.id.tvDialogTitle));

        // Second case: GPS is back on but both location permissions are denied. The splash asks
        // for permission, with approximate location as the first entry of its request, and sends
        // nothing to the backend while that is unsettled.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void signedOutRiderGoesToTheWelcomeScreen() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in the shadow's queue, so the next line can
        // still take it with getNextStartedActivity.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Exactly one backend request is made on the way to the welcome screen.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void signedInRiderGoesHome() throws Exception {
        signedInRider();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.belvitro.user.MainDrawerActivity", home.getComponent().getClassName());
    }

    @Test
    public void newerForcedVersionOnlyOffersTheUpdate() throws Exception {
        // Editing the served catalogue in place changes what the settings request returns: a
        // version string with the force flag set.
        server.catalogue().getJSONObject("admin_settings").put("android_user_app_version_code", "1.0.1")
                .put("android_user_app_force_update", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> dialogText(R.id.tvDialogTitle) != null);
        assertEquals("Update available", dialogText(R.id.tvDialogTitle));
        assertEquals("EXIT", dialogText(R.id.btnDialogNegative));
        // A forced update starts no next screen, and its dialog offers EXIT as the negative
        // action.
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void aDenialShowsTheLocationDialogWithoutAskingAgainAndApproximateLocationGoesOnOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int denied = PackageManager.PERMISSION_DENIED;
        // Pausing before the result and resuming after it mirrors the system permission dialog
        // covering the activity, so the screen reacts to the denial when it resumes.
        controller.pause();
        splash.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{denied, denied});
        controller.resume();
        assertEquals("The app needs your location to find rides near you.", dialogText(R.id.tvDialogMessage));
        // The same request object is still the last one, so the denial did not make the screen ask
        // again by itself.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());

        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick(); // retry
        asked = shadowOf(splash).getLastRequestedPermission();
        // The app now holds only approximate location, and the result reports one denial and one
        // grant; that is enough to go on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause();
        splash.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{denied, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Waiting for the request before counting means a second backend call would be seen in the
        // count.
        waitForRequests(1);
        assertEquals(1, server.requests.size());
        // Drains everything else that was started: permission-request intents may remain, but no
        // second copy of the next screen.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction()); // the screen opens once
        }
        // No further permission request followed the partial grant.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void aSettingsRequestThatFailsOnTheNetworkOffersARetry() {
        // Stopping the server makes the settings request fail on the network.
        server.stop();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor(() -> "Check your connection and try again.".equals(dialogText(R.id.tvDialogMessage)));
        assertEquals("Retry", dialogText(R.id.btnDialogPositive));
    }
}
