/*
 * Drives PaymentActivity under Robolectric against the test server. Each test seeds the signed-in
 * rider's record in server.users with cards, wallet or wallet use, opens the screen with one
 * launch extra, and then checks both the views and how that record changed. Requests are counted
 * through server.requests: answered waits for a running total and for the last progress dialog to
 * close, so every action is followed by clickAndWait or answered before anything is asserted.
 * signedInRider must set rider before card or user is called, since both look the record up by its
 * _id. Card rows are read only after rows forces a measure and layout of the list.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentActivityTest extends BackendTestCase {

    /**
     * Set at the start of each test; card and user read its _id, so they cannot run before it is
     * set.
     */
    private JSONObject rider;

    /** A card stored on the server for the signed-in rider, as add_card keeps it. */
    private JSONObject card(String lastFour, int isDefault) throws Exception {
        // Every seeded card is a Visa expiring 3/2030, which is why rows read like "Visa **** 4242
        // 3/2030"; its _id is "card" plus the last four, e.g. "card4242".
        JSONObject card = new JSONObject().put("_id", "card" + lastFour).put("last_four", lastFour).put("card_type", "Visa")
                .put("expiry_month", 3).put("expiry_year", 2030).put("is_default", isDefault);
        JSONObject user = server.users.get(rider.getString("_id"));
        // A rider without cards has no "cards" key, so the array is made on first use; cards are
        // appended in call order, and the rows show them in that order.
        if (!user.has("cards")) {
            user.put("cards", new JSONArray());
        }
        user.getJSONArray("cards").put(card);
        return card;
    }

    private JSONObject user() throws Exception {
        return server.users.get(rider.getString("_id"));
    }

    private PaymentActivity open(String extra) throws Exception {
        // Counting before the build makes open wait for exactly the request the screen sends while
        // opening: with 3 requests made before, it waits for a total of 4.
        int before = server.requests.size();
        // setup takes the activity through create, start and resume; the one true extra tells the
        // screen where it was opened from, here "is_click_inside_drawer", "is_from_invoice" or
        // "first_run".
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(app, PaymentActivity.class).putExtra(extra, true)).setup().get();
        answered(before + 1);
        return activity;
    }

    /** The card rows as laid out: each row's text, with "*" after the default one. */
    private static String rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        // An exact 1000 by 2000 measure and layout makes the RecyclerView bind its rows now, so
        // getChildCount matches the adapter's current items; rows that would fall past 2000 pixels
        // are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Two cards with the second as default give "Visa **** 4242 3/2030;Visa **** 1111
            // 3/2030*;".
            text.append(((TextView) row.findViewById(R.id.tvCardNumber)).getText())
                    .append(row.findViewById(R.id.tvDefaultCard).getVisibility() == View.VISIBLE ? "*" : "").append(";");
        }
        return text.toString();
    }

    private static View row(Activity activity, int index) {
        // rows is called for its layout, so the child at index is the row bound to that position
        // in the current data.
        rows(activity);
        return ((RecyclerView) activity.findViewById(R.id.card_recycler_view)).getChildAt(index);
    }

    /** Waits for this many requests in all and for the progress dialog of the last to close. */
    private void answered(int count) {
        waitForRequests(count);
        // Having the request recorded is not enough, since its answer may not be handled yet; the
        // condition also passes when the newest dialog is not a progress dialog at all, such as a
        // confirmation or none.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    private void clickAndWait(View view) {
        int before = server.requests.size();
        // Only one request is expected per click; the delete flow makes two and calls answered
        // itself.
        view.performClick();
        answered(before + 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCardsGatewaysWalletAndItsUse() throws Exception {
        rider = signedInRider();
        card("4242", 0);
        card("1111", 1);
        // A balance of 25.5 should read "25.50 USD", and is_use_wallet 1 should leave the switch
        // checked.
        user().put("wallet", 25.5).put("is_use_wallet", 1);
        PaymentActivity activity = open("is_click_inside_drawer");

        assertEquals("Visa **** 4242 3/2030;Visa **** 1111 3/2030*;", rows(activity));
        assertEquals("25.50 USD", text(activity, R.id.tvWalletAmount));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switchWalletUsed)).isChecked());
        assertEquals("Card", ((Spinner) activity.findViewById(R.id.spinnerPaymentGateWay)).getAdapter().getItem(0));
        // The skip button stays hidden when opened from the drawer; the first_run test below uses
        // it.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSkipPayment).getVisibility());
    }

    @Test
    public void addsACardAndListsItOnReturn() throws Exception {
        rider = signedInRider();
        PaymentActivity payment = open("is_click_inside_drawer");
        assertEquals(View.VISIBLE, payment.findViewById(R.id.tvNoItem).getVisibility());
        payment.findViewById(R.id.btnAddCard).performClick();
        // The same intent is handed back through receiveResult further down, so the payment screen
        // receives the result of this request.
        Intent addIntent = shadowOf(payment).getNextStartedActivityForResult().intent;
        AddCardActivity addCard = Robolectric.buildActivity(AddCardActivity.class, addIntent).setup().get();

        EditText number = addCard.findViewById(R.id.etCreditCardNumber);
        number.requestFocus();
        // pasted with more signs than the dashes put in, the text gets shorter; then typed digit by digit
        number.getText().insert(0, "4242 ()()");
        assertEquals("4242-", number.getText().toString());
        // Inserting at the selection end types at the cursor; the 12 digits after "4242-" make 16,
        // grouped in fours by dashes.
        for (char digit : "424242424242".toCharArray()) {
            number.getText().insert(number.getSelectionEnd(), String.valueOf(digit));
        }
        assertEquals("4242-4242-4242-4242", number.getText().toString());

        View save = addCard.findViewById(R.id.ivToolbarIcon);
        // Month is checked before CVV; each refusal is only a toast, as the count of 1 below
        // confirms.
        save.performClick();
        assertEquals("Choose the expiry month.", ShadowToast.getTextOfLatestToast());
        addCard.findViewById(R.id.etMonth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March and the field reads "3/2030".
        picker.updateDate(2030, 2, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks the dialog posted to the main looper before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/2030", text(addCard, R.id.etMonth));
        save.performClick();
        assertEquals("Enter the CVV.", ShadowToast.getTextOfLatestToast());
        // The single request so far is the one made while opening.
        assertEquals(1, server.requests.size());

        ((EditText) addCard.findViewById(R.id.etCvv)).setText("123");
        clickAndWait(save);
        waitFor(addCard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addCard).getResultCode());
        JSONObject stored = user().getJSONArray("cards").getJSONObject(0);
        // The first card a rider adds is stored as the default, with month, year and last four
        // taken from the form.
        assertEquals("4242 Visa 3 2030 1", stored.getString("last_four") + " " + stored.getString("card_type") + " "
                + stored.getInt("expiry_month") + " " + stored.getInt("expiry_year") + " " + stored.getInt("is_default"));

        // Handing RESULT_OK back makes the screen load its list again; waitFor is needed because
        // that load answers later.
        shadowOf(payment).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitFor(() -> rows(payment).equals("Visa **** 4242 3/2030*;"));
        assertEquals(View.GONE, payment.findViewById(R.id.tvNoItem).getVisibility());
    }

    @Test
    public void changesTheDefaultAndDeletesACard() throws Exception {
        rider = signedInRider();
        card("4242", 1);
        card("1111", 0);
        PaymentActivity activity = open("is_click_inside_drawer");

        // Tapping row 1 makes card 1111 the default: one request, the marker moves, and the server
        // record at index 1 gets is_default 1.
        clickAndWait(row(activity, 1));
        assertEquals("Visa **** 4242 3/2030;Visa **** 1111 3/2030*;", rows(activity));
        assertEquals(1, user().getJSONArray("cards").getJSONObject(1).getInt("is_default"));

        // Delete first asks for confirmation and sends nothing until the positive button is
        // pressed.
        row(activity, 1).findViewById(R.id.tvDeleteCard).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete card", ((TextView) confirm.findViewById(R.id.tvDialogTitle)).getText().toString());
        int before = server.requests.size();
        confirm.findViewById(R.id.btnDialogPositive).performClick();
        // Confirming costs two requests before the list settles; once 1111, the default, is gone,
        // 4242 is the only card and the server marks it default.
        answered(before + 2);
        assertEquals("Visa **** 4242 3/2030*;", rows(activity));
        assertEquals(1, user().getJSONArray("cards").length());
        assertEquals(1, user().getJSONArray("cards").getJSONObject(0).getInt("is_default"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedDefaultShowsItsErrorAndKeepsTheMarker() throws Exception {
        rider = signedInRider();
        card("4242", 1);
        card("1111", 0);
        PaymentActivity activity = open("is_click_inside_drawer");
        // Removing 1111 on the server after the list loaded makes the default request fail; the
        // screen shows the server's "Not found." and keeps 4242 marked.
        user().getJSONArray("cards").remove(1);

        clickAndWait(row(activity, 1));
        assertEquals("Not found.", ShadowToast.getTextOfLatestToast());
        assertEquals("Visa **** 4242 3/2030*;Visa **** 1111 3/2030;", rows(activity));
    }

    @Test
    public void fromTheInvoiceANewDefaultReturnsWithResultOne() throws Exception {
        rider = signedInRider();
        card("4242", 1);
        card("1111", 0);
        PaymentActivity activity = open("is_from_invoice");

        clickAndWait(row(activity, 1));
        assertTrue(activity.isFinishing());
        // From the invoice a new default ends the screen with result code 1, not RESULT_OK.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void topsUpTheWalletAgainstTheDefaultCard() throws Exception {
        rider = signedInRider();
        PaymentActivity noCard = open("is_click_inside_drawer");
        View submit = noCard.findViewById(R.id.tvSubmitWalletAmount);
        // The first tap opens the amount row, the second submits; without any card the submit
        // stops at a toast.
        submit.performClick();
        ((EditText) noCard.findViewById(R.id.etWalletAmount)).setText("10");
        submit.performClick();
        assertEquals("Add a card first.", ShadowToast.getTextOfLatestToast());

        card("4242", 1);
        // The card is put on the server after the first screen opened, so only this second screen
        // loads it.
        PaymentActivity activity = open("is_click_inside_drawer");
        submit = activity.findViewById(R.id.tvSubmitWalletAmount);
        EditText amount = activity.findViewById(R.id.etWalletAmount);
        submit.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSubmitWalletAmount).getVisibility());
        // Both an empty amount and zero are refused with the same toast.
        for (String refused : new String[]{"", "0"}) {
            amount.setText(refused);
            submit.performClick();
            assertEquals("Enter a valid amount.", ShadowToast.getTextOfLatestToast());
        }
        int before = server.requests.size();
        amount.setText("12.5");
        submit.performClick();
        answered(before + 1);
        // The wallet row shows the new balance to two decimals and the amount row closes; the
        // history entry names the charged card.
        assertEquals("12.50 USD", text(activity, R.id.tvWalletAmount));
        assertEquals(View.GONE, activity.findViewById(R.id.llSubmitWalletAmount).getVisibility());
        assertEquals(12.5, user().getDouble("wallet"), 0);
        assertEquals("Visa **** 4242", user().getJSONArray("wallet_history").getJSONObject(0).getString("wallet_description"));
    }

    @Test
    public void turnsWalletUseOnAndOff() throws Exception {
        rider = signedInRider();
        PaymentActivity activity = open("is_click_inside_drawer");
        SwitchCompat walletSwitch = activity.findViewById(R.id.switchWalletUsed);
        // The switch starts unchecked here, so the first click stores 1 and the second stores 0,
        // one request each.
        clickAndWait(walletSwitch);
        assertEquals(1, user().getInt("is_use_wallet"));
        clickAndWait(walletSwitch);
        assertEquals(0, user().getInt("is_use_wallet"));
    }

    @Test
    public void networkFailuresCloseTheProgressAndUndoTheWalletSwitch() throws Exception {
        rider = signedInRider();
        card("4242", 1);
        PaymentActivity activity = open("is_click_inside_drawer");
        View submit = activity.findViewById(R.id.tvSubmitWalletAmount);
        submit.performClick();
        ((EditText) activity.findViewById(R.id.etWalletAmount)).setText("10");
        // With the server stopped every request fails; toasts are reset between cases so an
        // earlier failure's toast does not carry into the next check.
        server.stop();
        submit.performClick();
        waitForNetworkError();
        ShadowToast.reset();
        SwitchCompat walletSwitch = activity.findViewById(R.id.switchWalletUsed);
        walletSwitch.performClick();
        waitForNetworkError();
        // The failed wallet-use request turns the switch back off.
        assertFalse(walletSwitch.isChecked());

        ShadowToast.reset();
        // Opening with the server stopped makes the load on open fail too.
        Robolectric.buildActivity(PaymentActivity.class, new Intent(app, PaymentActivity.class).putExtra("is_click_inside_drawer", true)).setup();
        waitForNetworkError();
    }

    @Test
    public void backClosesFromTheDrawerAndAsksToExitOnFirstRun() throws Exception {
        rider = signedInRider();
        PaymentActivity fromDrawer = open("is_click_inside_drawer");
        fromDrawer.findViewById(R.id.tvSubmitWalletAmount).performClick();
        // With the amount row open, the first back only closes it; the second finishes the screen.
        fromDrawer.onBackPressed();
        assertEquals(View.GONE, fromDrawer.findViewById(R.id.llSubmitWalletAmount).getVisibility());
        assertFalse(fromDrawer.isFinishing());
        fromDrawer.onBackPressed();
        assertTrue(fromDrawer.isFinishing());

        PaymentActivity firstRun = open("first_run");
        // On first run back shows an "Exit" dialog instead of finishing and starts nothing; skip
        // goes on to MainDrawerActivity.
        firstRun.onBackPressed();
        assertFalse(firstRun.isFinishing());
        assertEquals("Exit", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogTitle)).getText().toString());
        assertNull(shadowOf(firstRun).peekNextStartedActivity());
        firstRun.findViewById(R.id.btnSkipPayment).performClick();
        assertEquals("com.belvitro.user.MainDrawerActivity", shadowOf(firstRun).getNextStartedActivity().getComponent().getClassName());
    }
}
