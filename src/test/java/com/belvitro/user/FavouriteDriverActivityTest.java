/*
 * Drives the favourite drivers screen and the add-favourite search screen together against the
 * test backend in one long scenario. Three favourite ids are seeded on the rider; removing a row
 * shrinks both the adapter and the rider's stored array. The add screen is started for a result,
 * and handing that result back to the favourites screen makes it reload from the backend, so
 * removals made on the search screen appear there.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class FavouriteDriverActivityTest extends BackendTestCase {

    /**
     * Measures and lays out the list at 1080 by 2000 before each lookup, since
     * findViewHolderForAdapterPosition finds only laid-out holders and would otherwise return
     * null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvDriverName)).getText().toString();
    }

    private static void search(AddFavouriteDriverActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.etSearchDriver)).setText(name);
        screen.findViewById(R.id.btnSearchDriver).performClick();
    }

    @Test
    public void favouritesAreListedRemovedAndSearchedAndTheListReloadsOnReturn() throws Exception {
        JSONObject rider = signedInRider();
        rider.put("favourite_providers", new JSONArray().put("5f1a00000000000000000001").put("5f1a00000000000000000002")
                .put("5f1a00000000000000000003"));
        FavouriteDriverActivity favourites = Robolectric.buildActivity(FavouriteDriverActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.rcvFavouriteDriver);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Abdi Warsame", name(list, 0));

        row(list, 0).findViewById(R.id.btnRemoveDriver).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Hodan Farah", name(list, 0));
        // The backend's own array shrinks too, showing that the removal was sent rather than only
        // hidden locally.
        assertEquals(2, rider.getJSONArray("favourite_providers").length());

        favourites.findViewById(R.id.btnAddDriver).performClick();
        ShadowActivity.IntentForResult started = shadowOf(favourites).getNextStartedActivityForResult();
        // The add screen is started for a result with request code 31, and its intent is reused
        // below to build it and to return the result.
        assertEquals(31, started.requestCode);
        AddFavouriteDriverActivity add = Robolectric.buildActivity(AddFavouriteDriverActivity.class, started.intent).setup().get();
        RecyclerView found = add.findViewById(R.id.rcvFavouriteDriver);
        search(add, "zzz");
        waitFor(() -> add.findViewById(R.id.tvNoDriver).getVisibility() == View.VISIBLE);
        assertEquals(0, found.getAdapter().getItemCount());
        // The surrounding spaces are trimmed before sending, which the request body check below
        // confirms by matching "hod".
        search(add, " hod ");
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("Hodan Farah", name(found, 0));
        assertEquals(View.GONE, add.findViewById(R.id.tvNoDriver).getVisibility());
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("\"search_value\":\"hod\"")));
        // Removing from the search results also removes that driver from the favourites, leaving
        // one.
        row(found, 0).findViewById(R.id.btnRemoveDriver).performClick();
        waitFor(() -> found.getAdapter().getItemCount() == 0);
        add.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Delivering RESULT_OK with the started intent triggers the reload, which now shows the
        // single remaining favourite.
        shadowOf(favourites).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.btnRemoveDriver).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // With no favourites left, the empty message replaces the list.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tvNoFavourite).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
