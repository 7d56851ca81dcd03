package com.belvitro.user.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.belvitro.user.R;

/**
 * Lets the rider pay the trip by card (mode 0) or cash (mode 1); a way the admin turned off is
 * not offered.
 */
public abstract class PaymentModeDialog extends Dialog {

    public PaymentModeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_mode);
        findViewById(R.id.btnPaymentCard).setOnClickListener(v -> onModeSelected(0));
        findViewById(R.id.btnPaymentCash).setOnClickListener(v -> onModeSelected(1));
    }

    public abstract void onModeSelected(int mode);

    /** A mode of 0 means that way of paying is off. */
    public void setAvailability(int cashMode, int cardMode) {
        findViewById(R.id.btnPaymentCash).setVisibility(cashMode == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.btnPaymentCard).setVisibility(cardMode == 0 ? View.GONE : View.VISIBLE);
    }
}
