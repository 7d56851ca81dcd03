/*
 * Drives the language picker from two screens and checks that each choice is saved in AppPrefs,
 * finishes the screen and restarts through SplashScreenActivity into a screen whose texts are in
 * the chosen language. The choose helper carries the whole chain: it opens the picker, clicks a
 * row, builds the splash screen from the restart intent, waits for the splash screen's next intent
 * and builds the screen that intent names. The first pick, row 0, is made on the welcome screen. A
 * rider is then signed in and row 1 is picked from Settings, so the second pick starts from the
 * language the first one saved.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import utils.AppPrefs;

/**
 * The language chosen on the welcome screen or in Settings: saved, the app restarts, and the
 * screens it opens show their texts in that language.
 */
public class LanguageTest extends BackendTestCase {

    /** Picks a language in the screen's dialog; returns the screen that the restarted launcher opens. */
    private <T extends Activity> T choose(Activity screen, int language, Class<T> opened) {
        // The list is read from ShadowDialog's latest dialog, so no other dialog may open between
        // this click and the next line.
        screen.findViewById(R.id.llLanguage).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lvDialogList);
        shadowOf(languages).performItemClick(language);
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
        // The splash screen does not start its next screen at once. Peeking leaves the intent
        // queued, so the get call below still finds it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(opened.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(opened, next).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenLanguageIsAppliedToTheRestartedScreens() throws Exception {
        MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRequests(1);
        assertEquals("Get moving with Belvitro", text(welcome, R.id.ivGetMovingWith));
        MainActivity somaliWelcome = choose(welcome, 0, MainActivity.class);
        assertEquals("so", AppPrefs.getLanguageCode());
        assertEquals("Ku safar Belvitro", text(somaliWelcome, R.id.ivGetMovingWith));

        // Settings is opened signed in, while the Somali choice made above is still saved, which
        // is why its switch label is expected in that language.
        signedInRider();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitForRequests(4);
        assertEquals("Codka xaaladda safarka", text(settings, R.id.switchTripStatusSound));
        MainDrawerActivity home = choose(settings, 1, MainDrawerActivity.class);
        assertEquals("English", AppPrefs.getLanguageName());
        ListView drawer = home.findViewById(R.id.lvDrawer);
        assertEquals("Profile", drawer.getAdapter().getItem(0));
    }
}
