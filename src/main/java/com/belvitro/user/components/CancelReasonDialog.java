package com.belvitro.user.components;

import android.content.Context;

import com.belvitro.user.R;

/**
 * Asks whether to cancel the trip the driver could not take; the caller cancels it.
 */
public abstract class CancelReasonDialog extends ConfirmDialog {

    public CancelReasonDialog(Context context) {
        super(context, context.getString(R.string.text_cancel_trip), context.getString(R.string.msg_cancel_trip),
                context.getString(R.string.text_yes), context.getString(R.string.text_no));
    }

    public abstract void onCancelConfirmed();

    @Override
    public void onPositiveClick() {
        dismiss();
        onCancelConfirmed();
    }

    @Override
    public void onNegativeClick() {
        dismiss();
    }
}
