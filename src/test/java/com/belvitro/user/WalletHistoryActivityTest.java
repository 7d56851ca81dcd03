/*
 * Tests the wallet history screen against the backend of the test base. The first test puts two
 * entries on the signed-in rider's record and checks the list rows. It then taps the first row and
 * opens the detail screen from the intent that tap started. The second test makes the history
 * route throw and checks the toast and the closed progress dialog, then stops the server and
 * expects a network error.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletHistoryActivityTest extends BackendTestCase {

    /**
     * Builds one history entry with every key the screens read. The source currency is always USD
     * and the date is fixed, so the detail date asserted below is predictable.
     */
    private static JSONObject entry(int id, int comment, int status, double amount, double total, double rate, String to,
                                    String description) throws Exception {
        return new JSONObject().put("unique_id", id).put("wallet_comment_id", comment).put("wallet_status", status)
                .put("added_wallet", amount).put("total_wallet_amount", total).put("current_rate", rate)
                .put("from_currency_code", "USD").put("to_currency_code", to).put("wallet_description", description)
                .put("created_at", "2030-03-01T10:15:00.000Z");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheEntriesAndATapShowsOne() throws Exception {
        JSONObject rider = signedInRider();
        // The rows appear in array order: row 0 is entry 2 (status 2, 7.5 to KES) and row 1 is
        // entry 1 (status 1, 12.5 USD).
        server.users.get(rider.getString("_id")).put("wallet_history", new JSONArray()
                .put(entry(2, 4, 2, 7.5, 5, 3.5, "KES", "Trip 17"))
                .put(entry(1, 2, 1, 12.5, 12.5, 1, "USD", "Visa **** 4242")));
        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class).setup().get();
        assertEquals("Wallet history", text(history, R.id.tvToolbarTitle));
        RecyclerView list = history.findViewById(R.id.rcvWalletData);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Lays the list out at an exact 1000 by 2000 px so both rows exist as child views before
        // getChildAt reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals("+12.50 USD", ((TextView) list.getChildAt(1).findViewById(R.id.tvWalletAmount)).getText().toString());

        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and 5 px inside row 0, reach the list as
        // a tap on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
        // Robolectric records the started intent instead of launching it, so the detail screen is
        // built from that same intent and its extras.
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(WalletDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        WalletDetailActivity detail = Robolectric.buildActivity(WalletDetailActivity.class, detailIntent).setup().get();
        assertEquals("Used in a trip", text(detail, R.id.tvToolbarTitle));
        assertEquals("-7.50 USD", text(detail, R.id.tvAmount));
        assertEquals("5.00 USD", text(detail, R.id.tvTotalWalletAmount));
        assertEquals("ID 2", text(detail, R.id.tvWithdrawalID));
        assertEquals("01 Mar 2030", text(detail, R.id.tvTransactionDate));
        // The rate of 3.5 is shown with four decimals against one unit of the source currency.
        assertEquals("1USD (3.5000KES)", text(detail, R.id.tvCurrentRate));
        assertEquals("Trip 17", text(detail, R.id.tvDescription));
    }

    @Test
    public void aFailedLoadClosesTheProgress() throws Exception {
        signedInRider();
        // Every history request now throws on the server side, so the app receives a failed answer
        // rather than no answer.
        server.route("user/get_wallet_history", request -> {
            throw new IllegalStateException("down");
        });
        Robolectric.buildActivity(WalletHistoryActivity.class).setup();
        waitFor(() -> "The server could not answer. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped, the second load fails at the connection instead, which is the
        // network-error path.
        server.stop();
        Robolectric.buildActivity(WalletHistoryActivity.class).setup();
        waitForNetworkError();
    }
}
