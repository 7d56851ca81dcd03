/*
 * Shows the text of the intent's "message" extra in R.id.lblMessage; back navigation closes the
 * screen.
 */
package com.belvitro.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvitro.user.components.MyFontTextViewMedium;

import base.BaseActivity;

public class NotificationDetailActivity extends BaseActivity {
    private MyFontTextViewMedium messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        Intent intent=getIntent();
        if(intent!=null){
            // A missing extra gives null, which setText shows as empty text.
            String message =intent.getStringExtra("message");
            messageView=findViewById(R.id.lblMessage);
            messageView.setText(message);
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackNavigation() {
            closeScreen();
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    @Override
    public void onApproved() {

    }

    @Override
    public void onGpsStateChanged(boolean isEnabled) {

    }

    @Override
    public void onDeclined() {

    }
}
