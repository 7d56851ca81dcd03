/*
 * Shows a status line in a dialog, and setStatus updates the text while the dialog is open. The
 * close button only calls onCloseClick, so the subclass decides whether the dialog is dismissed.
 */
package com.belvitro.user.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.belvitro.user.R;

/**
 * Tells the rider where the trip stands (driver started, arrived, trip started) until closed.
 */
public abstract class ProgressStatusDialog extends Dialog {

    public ProgressStatusDialog(Context context, String status) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress_status);
        setStatus(status);
        findViewById(R.id.btnStatusClose).setOnClickListener(v -> onCloseClick());
    }

    public void setStatus(String status) {
        ((TextView) findViewById(R.id.tvStatus)).setText(status);
    }

    public abstract void onCloseClick();
}
