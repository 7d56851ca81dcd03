/*
 * Shows a two-button dialog and sends each tap to its abstract handler. Neither button dismisses
 * the dialog, so the subclass decides when it closes.
 */
package com.belvitro.user.components;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.belvitro.user.R;

/**
 * Where a picture comes from: the camera or the gallery.
 */
public abstract class ImagePickerDialog extends Dialog {

    public ImagePickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_picker);
        findViewById(R.id.btnCamera).setOnClickListener(view -> onCameraClick());
        findViewById(R.id.btnGallery).setOnClickListener(view -> onGalleryClick());
    }

    public abstract void onCameraClick();

    public abstract void onGalleryClick();
}
