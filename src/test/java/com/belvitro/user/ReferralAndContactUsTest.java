/*
 * Runs the splash screen first, as it loads settings from the server, then checks the referral and
 * contact screens that read what it saved. Referral shows the code from AppPrefs and the rider's
 * credit with the currency once one is set, and its share button builds a chooser. Contact us
 * shows the admin e-mail and phone, opens mailto and dial intents, and toasts when no app can
 * handle them.
 */
package com.belvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belvitro.user.models.singleton.CurrentTrip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import utils.AppPrefs;

public class ReferralAndContactUsTest extends BackendTestCase {

    @Test
    public void referralShowsTheCodeAndTheCreditInTheNewRidersCurrencyAndSharesTheCode() throws Exception {
        // The credit is kept as the string "15" and should read "15 USD".
        signedInRider().put("refferal_credit", "15");
        AppPrefs.setReferralCode("ASHA15");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Both the splash's next screen and the currency code are awaited, so the credit can be
        // formatted with a currency.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null && CurrentTrip.getInstance().getCurrencyCode() != null);
        ReferralDisplayActivtiy referral = Robolectric.buildActivity(ReferralDisplayActivtiy.class).setup().get();
        assertEquals("ASHA15", ((TextView) referral.findViewById(R.id.tvUserReferralCode)).getText().toString());
        TextView credit = referral.findViewById(R.id.tvUserReferralCradit);
        waitFor(() -> credit.getText().length() > 0);
        assertEquals("15 USD", credit.getText().toString());

        referral.findViewById(R.id.btnShareReferralCode).performClick();
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with a sentence carrying the code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("My referral code is ASHA15"));
    }

    @Test
    public void contactUsShowsTheAdminDetailsTheSplashSavedAndOpensMailAndDial() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals("support@belvitro.example", ((TextView) contact.findViewById(R.id.etAdminEmail)).getText().toString());
        assertEquals("+252612345678", ((TextView) contact.findViewById(R.id.etAdminPhoneNo)).getText().toString());

        contact.findViewById(R.id.etAdminEmail).performClick();
        assertEquals("mailto:support@belvitro.example", shadowOf(contact).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.etAdminPhoneNo).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+252612345678", dial.getDataString());

        // checkActivities(true) makes starting an activity fail when nothing resolves the intent,
        // which leads to the screen's no-app toasts.
        shadowOf(app).checkActivities(true);
        contact.findViewById(R.id.etAdminEmail).performClick();
        assertEquals("No e-mail app is installed.", ShadowToast.getTextOfLatestToast());
        contact.findViewById(R.id.etAdminPhoneNo).performClick();
        assertEquals("No phone app is installed.", ShadowToast.getTextOfLatestToast());
    }
}
