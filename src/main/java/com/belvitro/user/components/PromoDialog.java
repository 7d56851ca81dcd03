/*
 * Shows a title-less dialog with one text field and up to three buttons, and hands each button
 * click to an abstract callback that a subclass supplies. The constructor inflates the input
 * layout, fills in the title, hint and labels, and registers this dialog as the click listener of
 * all three buttons. onClick then sorts the clicks by view id. The field goes to onApply unread,
 * so the subclass reads and checks its text itself, and nothing here dismisses the dialog.
 */
package com.belvitro.user.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitro.user.R;

/**
 * Asks for one text (a promo code, the current password): apply hands the field on; the negative
 * button and the optional neutral one are the caller's.
 */
public abstract class PromoDialog extends Dialog implements View.OnClickListener {

    private final EditText input;

    public PromoDialog(Context context, String title, String positiveLabel, String negativeLabel, String hint,
                       boolean showNeutral) {
        super(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        input = findViewById(R.id.etDialogInput);
        input.setHint(hint);
        Button positive = findViewById(R.id.btnDialogPositive);
        positive.setText(positiveLabel);
        positive.setOnClickListener(this);
        Button negative = findViewById(R.id.btnDialogNegative);
        negative.setText(negativeLabel);
        negative.setOnClickListener(this);
        View neutral = findViewById(R.id.btnDialogNeutral);
        // When showNeutral is false the neutral button is only hidden, and its listener is still
        // set.
        neutral.setVisibility(showNeutral ? View.VISIBLE : View.GONE);
        neutral.setOnClickListener(this);
    }

    /**
     * Lets a caller switch the field to another input type, such as a password type, after
     * construction.
     */
    public void setInputType(int inputType) {
        input.setInputType(inputType);
    }

    public abstract void onApply(EditText input);

    public abstract void onNegativeClick();

    public abstract void onNeutralClick();

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDialogPositive) {
            onApply(input);
        } else if (view.getId() == R.id.btnDialogNegative) {
            onNegativeClick();
        } else {
            onNeutralClick();
        }
    }
}
