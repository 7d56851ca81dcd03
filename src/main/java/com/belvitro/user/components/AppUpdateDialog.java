package com.belvitro.user.components;

import android.content.Context;

import com.belvitro.user.R;

/**
 * Tells the rider that a newer version is out, with the contact e-mail for questions.
 */
public abstract class AppUpdateDialog extends ConfirmDialog {

    public AppUpdateDialog(Context context, String title, String message, String updateLabel, String cancelLabel,
                           String latestVersionName, String contactEmail) {
        super(context, title, context.getString(R.string.text_update_details, message, latestVersionName, contactEmail),
                updateLabel, cancelLabel);
    }

    /**
     * The same question with one action and "Not now", as the booking screen asks for its permissions.
     */
    public AppUpdateDialog(Context context, String title, String message, String updateLabel) {
        super(context, title, message, updateLabel, context.getString(R.string.text_not_now));
    }

    public abstract void onCancel();

    public abstract void onUpdate();

    @Override
    public void onPositiveClick() {
        onUpdate();
    }

    @Override
    public void onNegativeClick() {
        onCancel();
    }
}
