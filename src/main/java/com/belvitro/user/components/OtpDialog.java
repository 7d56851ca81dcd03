package com.belvitro.user.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.belvitro.user.R;

/**
 * Asks for the verification codes sent by e-mail and by SMS (each field shown only when asked
 * for); the left button gives up, the right one hands both fields on.
 */
public abstract class OtpDialog extends Dialog {

    public OtpDialog(Context context, boolean showEmailOtp, boolean showSmsOtp) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_otp);
        setCancelable(false);
        final EditText emailOtp = findViewById(R.id.etEmailOtp);
        final EditText smsOtp = findViewById(R.id.etSmsOtp);
        emailOtp.setVisibility(showEmailOtp ? View.VISIBLE : View.GONE);
        smsOtp.setVisibility(showSmsOtp ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnOtpCancel).setOnClickListener(view -> onClickLeftButton());
        findViewById(R.id.btnOtpVerify).setOnClickListener(view -> onClickRightButton(emailOtp, smsOtp));
    }

    public abstract void onClickLeftButton();

    public abstract void onClickRightButton(EditText emailOtp, EditText smsOtp);
}
