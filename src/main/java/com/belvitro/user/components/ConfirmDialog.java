/*
 * Sets up a two-button dialog that the user cannot cancel and sends button clicks to two abstract
 * handlers. setMessage can change the message later, with the same rule that empty text hides the
 * view.
 */
package com.belvitro.user.components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvitro.user.R;

/**
 * A question with a positive and a negative button; an empty title or label leaves that view out.
 * The caller decides what each button does, dismissing included.
 */
public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {

    public ConfirmDialog(Context context, String title, String message, String positiveLabel, String negativeLabel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // Back and touches outside the dialog do not close it, so only the button handlers can end
        // it.
        setCancelable(false);
        show(R.id.tvDialogTitle, title);
        show(R.id.tvDialogMessage, message);
        show(R.id.btnDialogPositive, positiveLabel).setOnClickListener(this);
        show(R.id.btnDialogNegative, negativeLabel).setOnClickListener(this);
    }

    /**
     * Returns the view so the constructor can attach the click listener in the same statement.
     */
    private TextView show(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }

    public abstract void onPositiveClick();

    public abstract void onNegativeClick();

    @Override
    public void onClick(View view) {
        // Any click that is not on the positive button goes to the negative handler.
        if (view.getId() == R.id.btnDialogPositive) {
            onPositiveClick();
        } else {
            onNegativeClick();
        }
    }

    public void setMessage(String message) {
        show(R.id.tvDialogMessage, message);
    }
}
