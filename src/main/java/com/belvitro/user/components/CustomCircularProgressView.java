/*
 * Wraps the library's circular progress view so layouts can use it, and lets callers attach a
 * listener through setProgressListener, which forwards it to addListener.
 */
package com.belvitro.user.components;

import android.content.Context;
import android.util.AttributeSet;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import app.adapters.ProgressListener;

/**
 * The app's spinning progress circle.
 */
public class CustomCircularProgressView extends CircularProgressView {

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressListener(ProgressListener listener) {
        addListener(listener);
    }
}
