package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenActivityTest extends BackendTestCase {

    @Test
    public void gpsAndPermissionComeBeforeSettings() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals("Location is off", dialogText(R.id.tvDialogTitle));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void signedOutRiderGoesToTheWelcomeScreen() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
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
        server.catalogue().getJSONObject("admin_settings").put("android_user_app_version_code", "1.0.1")
                .put("android_user_app_force_update", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> dialogText(R.id.tvDialogTitle) != null);
        assertEquals("Update available", dialogText(R.id.tvDialogTitle));
        assertEquals("EXIT", dialogText(R.id.btnDialogNegative));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void aSettingsRequestThatFailsOnTheNetworkOffersARetry() {
        server.stop();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor(() -> "Check your connection and try again.".equals(dialogText(R.id.tvDialogMessage)));
        assertEquals("Retry", dialogText(R.id.btnDialogPositive));
    }
}
