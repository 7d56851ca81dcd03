/*
 * Shows the parcel detail layout; the activity has no other behavior.
 */
package com.belvitro.user;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NewParcelDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_parcel_detail);
    }
}
