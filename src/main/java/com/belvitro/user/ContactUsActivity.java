/*
 * Shows the admin's email address and phone number from the user session and lets the user contact
 * the admin. onCreate fills two tappable fields and sends their clicks through onClick to
 * sendEmail or dialPhone. Those open an email app or the dialer, and show a toast when no app can
 * handle the intent. The GPS, network and admin-approval callbacks pass on to inherited dialog and
 * navigation helpers.
 */
package com.belvitro.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;

import base.BaseActivity;
import utils.AppUtils;

public class ContactUsActivity extends BaseActivity {

    private MyFontEdittextView etAdminEmail;
    private MyFontEdittextView etAdminPhoneNo;
    private MyFontTextView tvThankYouFor;


    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; an empty or null number does nothing.
     */
    private void dialPhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber))
        {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            try
            {
            startActivity(intent);
            }
            catch (ActivityNotFoundException exp)
            {
                AppUtils.showToast(getString(R.string.text_no_dial_app), this);
            }
        }
    }

    private void sendEmail(String receiver)
    {
        if (!TextUtils.isEmpty(receiver))
        {
            // A mailto: URI with ACTION_SENDTO limits the handlers to email apps; an empty or null
            // address does nothing.
            String uriText = "mailto:" + receiver;
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(uriText));
            try
            {
                startActivity(intent);
        }
        catch (ActivityNotFoundException exp)
            {
                AppUtils.showToast(getString(R.string.text_no_email_app), this);
            }
        }
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onGpsStateChanged(boolean isEnabled) {
        if(isEnabled)
        {
            closeGpsDialog();
        }
        else
        {
            openGpsDialog();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if(isConnected)
        {
            closeInternetDialog();
        }
        else
        {
            openInternetDialog();
        }
    }

    @Override
    public void onApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onClick(View view)
    {
        // Both fields act as buttons. Each click reads the session value again instead of the
        // field text, so anything typed into a field is not used.
        switch (view.getId())
        {
            case R.id.etAdminEmail:
                sendEmail(userSession.getAdminEmail());
                break;
            case R.id.etAdminPhoneNo:
                dialPhone(userSession.getAdminPhone());
                break;
        }
    }

    private void fillContactFields()
    {
        etAdminEmail.setText(userSession.getAdminEmail());
        etAdminPhoneNo.setText(userSession.getAdminPhone());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animations run after the default back handling, so the screen leaves toward
        // the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Lets the layout extend under the system bars, with no window limits on placement.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        initToolbar();
        // Page title
        setToolbarTitle(getResources().getString(R.string.text_contact));
        etAdminEmail = findViewById(R.id.etAdminEmail);
        tvThankYouFor = findViewById(R.id.tvThankYouFor);
        etAdminPhoneNo = findViewById(R.id.etAdminPhoneNo);
        // Note
        tvThankYouFor.setText(getString(R.string.text_thank_you_for_choosing, getString(R.string.app_name)));
        // Event handler
        etAdminEmail.setOnClickListener(this);
        etAdminPhoneNo.setOnClickListener(this);
        // Fill fields
        fillContactFields();
    }
}
