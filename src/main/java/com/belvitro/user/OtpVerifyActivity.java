/*
 * Reads the country, phone number, expected code, server message and forgot-password flag from the
 * starting intent, and shows the number the code went to. On Verify it compares the trimmed input
 * with the expected code. A match picks the next screen, passes the phone number along and closes
 * this one. A mismatch marks the field and keeps the screen open. While resumed, it shows or hides
 * the no-internet dialog as connectivity changes.
 */
package com.belvitro.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.datamodels.Country;

import base.BaseActivity;

/**
 * Checks the code the server sent by SMS. A matching code goes on to a new password after a
 * forgotten one, to the password of a number that is already registered, and otherwise to
 * registration.
 */
public class OtpVerifyActivity extends BaseActivity {

    private MyFontEdittextView otpInput;
    private Country country;
    private String phone;
    private String otpForSMS;
    private String message;
    private boolean isFromForgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        initToolbar();
        setToolbarTitle("");
        // All five extras are read here, and the screen that starts this one must supply the
        // country, since it is used at once for the info text.
        Bundle extras = getIntent().getExtras();
        country = extras.getParcelable("country");
        phone = extras.getString("phone");
        otpForSMS = extras.getString("otpForSMS");
        message = extras.getString("message");
        isFromForgetPassword = extras.getBoolean("isFromForgetPassword");
        otpInput = findViewById(R.id.etOtp);
        MyFontTextView infoText = findViewById(R.id.tvOtpInfo);
        infoText.setText(getString(R.string.msg_otp_sent, country.getCountryPhoneCode() + " " + phone));
        findViewById(R.id.btnVerify).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnVerify) {
            // An empty expected code fails every attempt; otherwise the input must equal it
            // exactly after trimming, so "1234 " passes for "1234" but "01234" does not.
            if (TextUtils.isEmpty(otpForSMS) || !otpForSMS.equals(otpInput.getText().toString().trim())) {
                otpInput.setError(getString(R.string.msg_otp_wrong));
                otpInput.requestFocus();
                return;
            }
            Intent intent;
            // The forgot-password flag is checked first, so it wins even when the message is
            // "102".
            if (isFromForgetPassword) {
                intent = new Intent(this, NewPasswordActivity.class);
                intent.putExtra("country_phone_code", country.getCountryPhoneCode());
            } else if ("102".equals(message)) {
                intent = new Intent(this, EnterPasswordActivity.class);
                intent.putExtra("country", country);
            } else {
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("country", country);
                intent.putExtra("is_verified", true);
                intent.putExtra("login_by", "manual");
            }
            // Every branch gets the phone number, and finish() removes this screen from the back
            // stack, so Back from the next screen does not return here.
            intent.putExtra("phone", phone);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }
}
