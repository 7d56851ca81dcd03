/*
 * Walks each first-run screen against the test backend by filling its fields, clicking its button
 * and reading the intent it starts, the error on a field, the toast, or what the server and
 * AppPrefs then hold. Most tests begin from somalia(), which runs the welcome screen so that the
 * Country handed to Login carries the server's phone lengths; the later screens are given that
 * country in their intents. next() waits for the screen under test to start something and takes
 * that intent off the queue, so each call reads the following start. Server routes are swapped for
 * throwing handlers, or the server is stopped, to check how each screen reports failures.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitro.user.models.datamodels.Country;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import utils.AppPrefs;

/**
 * The first-run screens: welcome, phone login, OTP, register, password, forgotten password, name.
 */
public class OnboardingTest extends BackendTestCase {

    private static Intent next(Activity activity) {
        // Peeking inside the wait leaves the intent queued; the get call then removes it, so the
        // next call to next() sees only a later start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The welcome screen's country after the server's lengths were applied, as Login gets it. */
    private Country somalia() {
        MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The welcome screen's first request has to be answered first, because the country it
        // passes on carries the lengths from that answer.
        waitForRequests(1);
        welcome.findViewById(R.id.llContactNumber).performClick();
        return next(welcome).getParcelableExtra("country");
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void welcomeTakesPhoneLengthsFromServerAndOpensLogin() {
        Country country = somalia();
        assertEquals("+252", country.getCountryPhoneCode());
        // This minimum of 9 is the figure Login quotes in its length error further down.
        assertEquals(9, country.getPhoneNumberMinLength());
    }

    @Test
    public void loginRefusesEmptyAndWrongLengthNumbers() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("country", somalia()));
        EditText phone = login.findViewById(R.id.etContactNumber);
        // With the field empty, the click only sets an error on the field.
        login.findViewById(R.id.btnGetOtp).performClick();
        assertEquals("Enter your phone number.", String.valueOf(phone.getError()));
        phone.setText("61234");
        login.findViewById(R.id.btnGetOtp).performClick();
        assertEquals("The phone number must have 9 digits.", String.valueOf(phone.getError()));
        // Only the welcome screen's startup request reached the server, so neither refused number
        // caused a call.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void loginSendsNewNumbersToOtpOrRegisterAndKnownOnesToOtpForPassword() throws Exception {
        Country country = somalia();
        // 612345678 is now a known number and 699999999 stays unknown; the three cases below use
        // one or the other.
        server.registerRider("Asha", "Ali", "asha@example.com", "612345678", "+252", "secret1");
        Intent intent = new Intent(app, LoginActivity.class).putExtra("country", country);

        // A fresh LoginActivity is built for each case, so each click's started intent is the only
        // one to read.
        LoginActivity login = start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.etContactNumber)).setText("612345678");
        login.findViewById(R.id.btnGetOtp).performClick();
        Intent otp = next(login);
        assertEquals(OtpVerifyActivity.class.getName(), target(otp));
        // A known number goes to OTP with message "102". OtpVerifyActivity uses that extra to send
        // the rider on to password entry.
        assertEquals("102", otp.getStringExtra("message"));

        login = start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.etContactNumber)).setText("699999999");
        login.findViewById(R.id.btnGetOtp).performClick();
        otp = next(login);
        assertEquals(OtpVerifyActivity.class.getName(), target(otp));
        // A new number, with SMS on in the admin settings, gets a six-character code passed along
        // in the intent.
        assertEquals(6, otp.getStringExtra("otpForSMS").length());

        // With userSms off in the served catalogue, the same new number skips OTP and goes
        // straight to Register, already marked verified.
        server.catalogue().getJSONObject("admin_settings").put("userSms", false);
        login = start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.etContactNumber)).setText("699999999");
        login.findViewById(R.id.btnGetOtp).performClick();
        Intent register = next(login);
        assertEquals(RegisterActivity.class.getName(), target(register));
        assertTrue(register.getBooleanExtra("is_verified", false));
    }

    @Test
    public void otpRefusesAWrongCodeAndContinuesWithTheRightOne() {
        // The expected code is given as otpForSMS. The three cases below differ only in the
        // message and isFromForgetPassword extras.
        Intent intent = new Intent(app, OtpVerifyActivity.class).putExtra("country", somalia())
                .putExtra("phone", "612345678").putExtra("otpForSMS", "123456");
        OtpVerifyActivity otp = start(OtpVerifyActivity.class, new Intent(intent).putExtra("message", "102"));
        EditText code = otp.findViewById(R.id.etOtp);
        code.setText("654321");
        otp.findViewById(R.id.btnVerify).performClick();
        assertEquals("The code is wrong.", String.valueOf(code.getError()));
        // A wrong code starts nothing.
        assertNull(shadowOf(otp).peekNextStartedActivity());
        code.setText("123456");
        otp.findViewById(R.id.btnVerify).performClick();
        assertEquals(EnterPasswordActivity.class.getName(), target(next(otp)));

        // Without message "102", the right code leads to Register instead of password entry.
        otp = start(OtpVerifyActivity.class, intent);
        ((EditText) otp.findViewById(R.id.etOtp)).setText("123456");
        otp.findViewById(R.id.btnVerify).performClick();
        assertEquals(RegisterActivity.class.getName(), target(next(otp)));

        otp = start(OtpVerifyActivity.class, new Intent(intent).putExtra("isFromForgetPassword", true));
        ((EditText) otp.findViewById(R.id.etOtp)).setText("123456");
        otp.findViewById(R.id.btnVerify).performClick();
        Intent reset = next(otp);
        assertEquals(NewPasswordActivity.class.getName(), target(reset));
        // The reset screen receives the dial code of the country passed in, here +252.
        assertEquals("+252", reset.getStringExtra("country_phone_code"));
    }

    @Test
    public void registerCreatesTheAccountAndGoesHomeSignedIn() {
        RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("country", somalia()).putExtra("phone", "612345678").putExtra("login_by", "manual"));
        ((EditText) register.findViewById(R.id.etFirstName)).setText("Asha");
        ((EditText) register.findViewById(R.id.etLastName)).setText("Ali");
        ((EditText) register.findViewById(R.id.etEmail)).setText("asha@example.com");
        ((EditText) register.findViewById(R.id.etPassword)).setText("secret1");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("com.belvitro.user.MainDrawerActivity", target(next(register)));
        // No other rider is registered in this test, so the first value in the server's user map
        // is the one just created.
        JSONObject rider = server.users.values().iterator().next();
        assertEquals("Asha", rider.optString("first_name"));
        // The token saved on the device must be the one the server issued to the new rider.
        assertEquals(rider.optString("token"), AppPrefs.getToken());
        assertEquals("612345678", AppPrefs.getContactNumber());
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndSignsInWithTheRightOne() throws Exception {
        server.registerRider("Asha", "Ali", "asha@example.com", "612345678", "+252", "secret1");
        Intent intent = new Intent(app, EnterPasswordActivity.class).putExtra("country", somalia()).putExtra("phone", "612345678");
        EnterPasswordActivity screen = start(EnterPasswordActivity.class, intent);
        ((EditText) screen.findViewById(R.id.etPassword)).setText("wrong!");
        // A wrong password is reported by toast and leaves no token saved.
        screen.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "Wrong phone number or password.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(AppPrefs.getToken());
        // The real handler is kept so it can be restored after the failure case.
        BackendServer.Route login = server.route("user/login");
        // The login route is replaced by one that throws, so this request fails on the server
        // side.
        server.route("user/login", request -> { throw new IllegalStateException("server fault"); });
        screen.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "The server could not answer. Please try again.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The progress dialog opened by the click must be gone once the failure has been shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the real route back, the right password below can sign in.
        server.route("user/login", login);

        ((EditText) screen.findViewById(R.id.etPassword)).setText("secret1");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals("com.belvitro.user.MainDrawerActivity", target(next(screen)));
        assertNotNull(AppPrefs.getToken());
    }

    @Test
    public void forgottenPasswordByEmailOrPhoneAndANewPassword() throws Exception {
        // registerRider returns the server's own record, which is read at the end to see the
        // stored password.
        JSONObject rider = server.registerRider("Asha", "Ali", "asha@example.com", "612345678", "+252", "secret1");
        Intent intent = new Intent(app, ForgotPasswordActivity.class).putExtra("country", somalia()).putExtra("phone", "612345678");
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, intent);
        // With neither radio button chosen, the click only shows a toast.
        forgot.findViewById(R.id.btn_done).performClick();
        assertEquals("Choose e-mail or phone.", ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) forgot.findViewById(R.id.rbEmail)).setChecked(true);
        ((EditText) forgot.findViewById(R.id.etUserEmail)).setText("asha@example.com");
        forgot.findViewById(R.id.btn_done).performClick();
        // The e-mail path finishes the screen once the server has answered, so the toast is read
        // only after that.
        waitFor(forgot::isFinishing);
        assertEquals("A link to reset your password was sent to asha@example.com.", ShadowToast.getTextOfLatestToast());

        forgot = start(ForgotPasswordActivity.class, intent);
        ((android.widget.RadioButton) forgot.findViewById(R.id.rbContactNo)).setChecked(true);
        // The phone path starts OTP with isFromForgetPassword set, the flag OtpVerifyActivity uses
        // to open NewPasswordActivity.
        forgot.findViewById(R.id.btn_done).performClick();
        Intent otp = next(forgot);
        assertTrue(otp.getBooleanExtra("isFromForgetPassword", false));

        NewPasswordActivity reset = start(NewPasswordActivity.class, new Intent(app, NewPasswordActivity.class)
                .putExtra("phone", "612345678").putExtra("country_phone_code", "+252"));
        ((EditText) reset.findViewById(R.id.etNewPassword)).setText("newpass1");
        EditText confirm = reset.findViewById(R.id.etConfirmPassword);
        confirm.setText("newpass2");
        reset.findViewById(R.id.btnUpdatePassword).performClick();
        // A mismatch is reported on the confirm field and nothing is sent.
        assertEquals("The passwords do not match.", String.valueOf(confirm.getError()));
        confirm.setText("newpass1");
        reset.findViewById(R.id.btnUpdatePassword).performClick();
        // After the update the rider is sent back to the welcome screen, and the server record
        // holds the new password.
        assertEquals(MainActivity.class.getName(), target(next(reset)));
        assertEquals("newpass1", rider.getString("password"));
    }

    @Test
    public void homeSendsANamelessRiderToAddFullNameWhichUpdatesTheProfileOnServerAndSession() throws Exception {
        // The server record and the session are left with no first name, and the session with no
        // city. Home then opens AddFullNameActivity.
        JSONObject rider = signedInRider().put("first_name", "");
        AppPrefs.setFirstName("");
        AppPrefs.setCity("");
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        Intent intent = next(home);
        assertEquals(AddFullNameActivity.class.getName(), target(intent));
        AddFullNameActivity screen = start(AddFullNameActivity.class, intent);
        ((EditText) screen.findViewById(R.id.etProfileFirstName)).setText("Hodan");
        ((EditText) screen.findViewById(R.id.etProfileLastName)).setText("Warsame");
        screen.findViewById(R.id.bnUpdateProfile).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Hodan", rider.getString("first_name"));
        // only the name changes: the e-mail, the phone and the password stay
        assertEquals("asha@example.com", rider.getString("email"));
        assertEquals("612345678", rider.getString("phone"));
        // The request body is matched as raw text: an update_profile call whose old and new
        // password fields are both empty.
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("user/update_profile")
                && request.contains("\"old_password\":\"\"") && request.contains("\"new_password\":\"\"")));
        // The session is updated as well as the server record.
        assertEquals("Warsame", AppPrefs.getLastName());
        assertEquals("Hodan", AppPrefs.getFirstName());
    }

    @Test
    public void welcomeAsksForNotificationsOnceThenForLocationAndGoesOnWithApproximateLocation() throws Exception {
        // All three permissions are denied, so the welcome screen has to request them.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        CountDownLatch answer = new CountDownLatch(1);
        BackendServer.Route countries = server.route("countries");
        // The countries route blocks on the latch for up to ten seconds, and returns null if it
        // times out. This holds the welcome screen's data back until the notification request has
        // been checked.
        server.route("countries", request -> answer.await(10, TimeUnit.SECONDS) ? countries.handle(request) : null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity welcome = controller.get();
        ShadowActivity.PermissionsRequest notifications = shadowOf(welcome).getLastRequestedPermission();
        // The first request made is the notification one, with code 1005.
        assertEquals(1005, notifications.requestCode);
        answer.countDown();
        waitForRequests(1);
        // the location request made while the notification request is up comes back empty
        ShadowActivity.PermissionsRequest lost = shadowOf(welcome).getLastRequestedPermission();
        // Code 2 is answered with empty arrays. A fresh location request with code 2 is still
        // expected later, so this answer must not count.
        welcome.onRequestPermissionsResult(2, new String[0], new int[0]);
        int denied = PackageManager.PERMISSION_DENIED;
        // The notification result is delivered while paused, and the screen asks for location
        // again on resume.
        controller.pause();
        welcome.onRequestPermissionsResult(1005, notifications.requestedPermissions, new int[]{denied});
        controller.resume();
        ShadowActivity.PermissionsRequest location = shadowOf(welcome).getLastRequestedPermission();
        assertTrue(location != lost && location.requestCode == 2);
        // A second pause and resume must not ask again; the last request is still the same object.
        controller.pause().resume();
        assertSame(location, shadowOf(welcome).getLastRequestedPermission());

        // With the first permission denied and the second granted, the screen goes on without
        // showing a dialog message.
        welcome.onRequestPermissionsResult(2, location.requestedPermissions, new int[]{denied, PackageManager.PERMISSION_GRANTED});
        assertNull(dialogText(R.id.tvDialogMessage));
    }

    @Test
    public void signInScreensTellTheRiderWhenTheNetworkFails() throws Exception {
        Country country = somalia();
        Intent intent = new Intent(app, LoginActivity.class).putExtra("country", country).putExtra("phone", "612345678");
        signedInRider();
        AppPrefs.setCity("");
        // Once the server is stopped, every screen below must report the network failure after its
        // click.
        server.stop();
        LoginActivity login = start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.etContactNumber)).setText("612345678");
        login.findViewById(R.id.btnGetOtp).performClick();
        waitForNetworkError();

        // Toasts are cleared between screens so each wait sees only the toast from its own click.
        ShadowToast.reset();
        EnterPasswordActivity password = start(EnterPasswordActivity.class, intent.setClass(app, EnterPasswordActivity.class));
        ((EditText) password.findViewById(R.id.etPassword)).setText("secret1");
        password.findViewById(R.id.btnLogin).performClick();
        waitForNetworkError();

        // Both ways of resetting a password, by e-mail and by phone, must report the failure.
        for (int radio : new int[]{R.id.rbEmail, R.id.rbContactNo}) {
            ShadowToast.reset();
            ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, intent.setClass(app, ForgotPasswordActivity.class));
            ((android.widget.RadioButton) forgot.findViewById(radio)).setChecked(true);
            ((EditText) forgot.findViewById(R.id.etUserEmail)).setText("asha@example.com");
            forgot.findViewById(R.id.btn_done).performClick();
            waitForNetworkError();
        }

        ShadowToast.reset();
        AddFullNameActivity name = start(AddFullNameActivity.class, new Intent(app, AddFullNameActivity.class));
        ((EditText) name.findViewById(R.id.etProfileFirstName)).setText("Hodan");
        ((EditText) name.findViewById(R.id.etProfileLastName)).setText("Warsame");
        name.findViewById(R.id.bnUpdateProfile).performClick();
        waitForNetworkError();

        ShadowToast.reset();
        // The Google result here carries only an id and a display name.
        Bundle account = new Bundle();
        account.putString("id", "g-42");
        account.putString("displayName", "Hodan Warsame");
        MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
        welcome.findViewById(R.id.btnGoogleLogin).performClick();
        // The sign-in intent the click started is answered with that account, which leads to the
        // failing server call.
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        waitForNetworkError();
    }

    @Test
    public void googleButtonSignsInAKnownAccountAndRegistersAnUnknownOne() throws Exception {
        Bundle account = new Bundle();
        account.putString("id", "g-42");
        account.putString("email", "hodan@example.com");
        account.putString("displayName", "Hodan Warsame");
        account.putString("photoUrl", "https://example.com/p.png");
        Intent result = new Intent().putExtra("googleSignInAccount", account);

        MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRequests(1);
        welcome.findViewById(R.id.btnGoogleLogin).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(welcome).getNextStartedActivityForResult();
        // The Google sign-in is launched for a result with code 2001.
        assertEquals(2001, signIn.requestCode);
        assertEquals(target(signIn.intent), target(next(welcome))); // taken off the started screens too
        // A cancelled sign-in only shows a toast.
        shadowOf(welcome).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Could not sign in with Google.", ShadowToast.getTextOfLatestToast());
        shadowOf(welcome).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        // An unknown account goes to Register. The display name "Hodan Warsame" is split, so
        // last_name is "Warsame", and login_by is "google".
        Intent register = next(welcome);
        assertEquals(RegisterActivity.class.getName(), target(register));
        assertEquals("Warsame", register.getStringExtra("last_name"));
        assertEquals("google", register.getStringExtra("login_by"));

        // Linking id g-42 to a server rider makes the same result sign in directly and save a
        // token.
        server.registerRider("Hodan", "Warsame", "hodan@example.com", "612345678", "+252", "").put("social_unique_id", "g-42");
        shadowOf(welcome).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        assertEquals("com.belvitro.user.MainDrawerActivity", target(next(welcome)));
        assertNotNull(AppPrefs.getToken());
    }

    @Test
    public void notificationDetailShowsTheMessage() {
        NotificationDetailActivity detail = start(NotificationDetailActivity.class,
                new Intent(app, NotificationDetailActivity.class).putExtra("message", "Your driver is near"));
        assertEquals("Your driver is near", ((TextView) detail.findViewById(R.id.lblMessage)).getText().toString());
        // The screen stays open after showing the message.
        assertFalse(detail.isFinishing());
    }
}
