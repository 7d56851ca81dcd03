/*
 * Builds NewParcelDetailActivity under Robolectric and checks that its theme resolves colorPrimary
 * to the app theme colour and that its content view holds exactly one LinearLayout root.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewParcelDetailActivityTest {

    @Test
    public void opensWithAppThemeAndLayout() {
        // Try-with-resources closes the controller even when an assertion fails.
        try (ActivityController<NewParcelDetailActivity> c =
                     Robolectric.buildActivity(NewParcelDetailActivity.class).setup()) {
            NewParcelDetailActivity a = c.get();
            TypedValue value = new TypedValue();
            // With resolveRefs true, a colour reference is followed, so value.data holds the
            // packed colour compared on the next line.
            assertTrue(a.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true));
            assertEquals(a.getColor(R.color.color_app_theme), value.data);
            ViewGroup content = a.findViewById(android.R.id.content);
            assertEquals(1, content.getChildCount());
            assertTrue(content.getChildAt(0) instanceof android.widget.LinearLayout);
        }
    }
}
