/*
 * Runs the launch sequence end to end as a test. It starts the launcher activity as a new rider,
 * follows each activity started from the current one for up to five hops, and then prints the
 * final screen's visible texts. It asserts that the final screen is MainActivity. Each hop idles
 * the main looper until a start is recorded or three seconds of wall time pass, and collectTexts
 * walks the final window's view tree.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import utils.AppPrefs;

/**
 * The README's start command: launches the app from its launcher screen against the backend
 * stand-in, follows the screens it opens, and prints the one it settles on with its texts.
 */
public class StartApp extends BackendTestCase {

    @Test
    public void start() {
        AppPrefs.setLanguageCode(null); // a new rider: no language chosen yet
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("Started " + screen.getClass().getSimpleName() + " (backend stand-in at " + server.url() + ")");
        // Five hops bound the walk, so a cycle of screens cannot run forever.
        for (int hop = 0; hop < 5; hop++) {
            long end = System.currentTimeMillis() + 3000;
            // Idling the main looper runs the work posted to the main thread; without it this
            // polling could never see a new start.
            while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // If no start is recorded within three seconds, the current screen is where the app
            // settled.
            if (next == null) {
                break;
            }
            // The started intent is handed to the new activity, so its action and extras reach it.
            screen = Robolectric.buildActivity(loadClass(next), next).setup().get();
            System.out.println("-> " + screen.getClass().getSimpleName());
        }
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + "\nTexts on screen: " + texts);
        // If no hop happened, screen is still the splash and this assertion fails.
        assertEquals(MainActivity.class, screen.getClass());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first walk that adds each non-empty TextView text in tree order. A view that is not
     * VISIBLE is skipped together with all its children. Buttons and edit fields count too, since
     * they are TextViews.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
