package com.belvitro.user.components;

import android.content.Context;

/**
 * Why a permission is needed, with a negative button (give up) and a positive one (ask again or
 * open the settings).
 */
public abstract class PermissionDialog extends ConfirmDialog {

    public PermissionDialog(Context context, String message, String negativeLabel, String positiveLabel) {
        super(context, "", message, positiveLabel, negativeLabel);
    }
}
