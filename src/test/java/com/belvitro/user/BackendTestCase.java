package com.belvitro.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import network.ApiClient;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import com.belvitro.user.models.singleton.CurrentTrip;
import utils.ApiConfig;
import utils.AppPrefs;

/**
 * Runs each test against its own backend stand-in on 127.0.0.1, with location granted and GPS on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        ApiConfig.baseUrl = server.url();
        ApiConfig.IMAGE_BASE_URL = server.url();
        ApiConfig.socketUrl = server.socketUrl();
        ApiConfig.mapsUrl = server.url() + "maps/";
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppPrefs.getInstance(app);
        // the tests read the English texts: the rider has chosen English
        AppPrefs.setLanguageCode("en");
        CurrentTrip.getInstance().clear();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }

    /** Waits until the server has answered this many requests in all and the app has the answers. */
    protected void waitForRequests(int count) {
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        waitFor(() -> server.requests.size() >= count && calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After a call that failed on the network: the progress dialog is gone and the rider is told. */
    protected static void waitForNetworkError() {
        waitFor(() -> "Check your connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog != null && dialog.isShowing());
    }

    /** A text on the dialog shown last; null while another dialog (a progress dialog) is up. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }

    /** A rider registered on the server and signed in on this device, as after the register screen. */
    protected JSONObject signedInRider() throws Exception {
        JSONObject user = server.registerRider("Asha", "Ali", "asha@example.com", "612345678", "+252", "secret1");
        AppPrefs.setToken(user.getString("token"));
        AppPrefs.setUserId(user.getString("_id"));
        AppPrefs.setFirstName(user.getString("first_name"));
        AppPrefs.setLastName(user.getString("last_name"));
        AppPrefs.setEmail(user.getString("email"));
        AppPrefs.setContactNumber(user.getString("phone"));
        AppPrefs.setCountryPhoneCode(user.getString("country_phone_code"));
        return user;
    }
}
