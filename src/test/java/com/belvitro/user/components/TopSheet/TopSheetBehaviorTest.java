/*
 * Checks that a TopSheetBehavior on a 600 px tall child of a CoordinatorLayout starts collapsed
 * with only a 64 dp peek showing. A downward drag should report dragging mid-gesture and settle
 * expanded at top 0. An upward drag from inside the open sheet should collapse it again. The drag
 * helper sends synthetic touches to the shared parent and then idles the main looper so the settle
 * animation finishes before any state is read.
 */
package com.belvitro.user.components.TopSheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TopSheetBehaviorTest {

    /**
     * Set by the test before drag is called, since drag sends every event to it.
     */
    private CoordinatorLayout parent;

    /** A finger drag from fromY to toY in ten 10 ms steps; the state seen while it moves is returned. */
    private int drag(TopSheetBehavior<?> behavior, int fromY, int toY) {
        long down = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves in equal float steps: for 50 to 450 each step is 40 px, so the first move is
            // at 90 and the tenth at 450.
            parent.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 300, fromY + (toY - fromY) * i / 10f, 0));
        }
        int whileMoving = behavior.getState();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 300, toY, 0));
        // Two seconds of looper time let the settle animation reach its end before the caller
        // reads state or top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return whileMoving;
    }

    @Test
    public void sheetDragsOpenAndClosedAndReportsItsState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new CoordinatorLayout(activity);
        View sheet = new FrameLayout(activity);
        TopSheetBehavior<View> behavior = new TopSheetBehavior<>();
        // The 64 dp peek in pixels; at density 1 it is 64, so the collapsed sheet's top is 64 −
        // 600 = −536.
        int peek = (int) (64 * activity.getResources().getDisplayMetrics().density);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
        params.setBehavior(behavior);
        parent.addView(sheet, params);
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(peek - 600, sheet.getTop());
        assertEquals(TopSheetBehavior.STATE_COLLAPSED, behavior.getState());

        assertEquals(TopSheetBehavior.STATE_DRAGGING, drag(behavior, 50, 450));
        assertEquals(TopSheetBehavior.STATE_EXPANDED, behavior.getState());
        assertEquals(0, sheet.getTop());

        // Starts at 550, inside the expanded sheet (0 to 600), and drags up to 100.
        drag(behavior, 550, 100);
        assertEquals(TopSheetBehavior.STATE_COLLAPSED, behavior.getState());
        assertEquals(peek - 600, sheet.getTop());
    }
}
