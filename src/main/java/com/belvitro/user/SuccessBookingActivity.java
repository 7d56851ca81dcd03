/*
 * Shows a confirmed bus booking and can save a picture of it. onCreate fills the ticket fields
 * from intent extras and the passenger name from the session. The screenshot button captures the
 * window's root view and writes it as a JPEG under the external DCIM/Camera folder, named after
 * the ticket text. Both back paths return to the main drawer.
 */
package com.belvitro.user;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belvitro.user.components.MyFontButton;
import com.belvitro.user.components.MyFontTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import base.BaseActivity;

public class SuccessBookingActivity extends BaseActivity {
    private MyFontTextView bookingIdView, routeView, startTimeView, endTimeView, seatView,
            ticketView, busNameView, passengerView, dateView, fareView;
    private MyFontButton screenshotButton;
    private LinearLayout contentLayout;

    @Override
    public void onClick(View v)
    {
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_booking);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_yellow));
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.confirmed));
        bookingIdView = findViewById(R.id.tvBookingId);
        routeView = findViewById(R.id.tvfromTo);
        startTimeView = findViewById(R.id.tvStartTime);
        endTimeView = findViewById(R.id.tvEndTime);
        seatView = findViewById(R.id.tvSeatNo);
        ticketView = findViewById(R.id.tvTicketNo);
        busNameView = findViewById(R.id.tvRouteId);
        fareView =findViewById(R.id.tvTotalFare);
        passengerView = findViewById(R.id.tvPassengerInfo);
        dateView = findViewById(R.id.tvDepartureDate);
        screenshotButton =findViewById(R.id.btnScreenshot);
        contentLayout=findViewById(R.id.content);

        passengerView.setTypeface(passengerView.getTypeface(), Typeface.BOLD);
        bookingIdView.setTypeface(bookingIdView.getTypeface(), Typeface.BOLD);
        fareView.setTypeface(fareView.getTypeface(), Typeface.BOLD);
        busNameView.setTypeface(busNameView.getTypeface(), Typeface.BOLD);
        dateView.setTypeface(dateView.getTypeface(), Typeface.BOLD);
        seatView.setTypeface(seatView.getTypeface(), Typeface.BOLD);
        ticketView.setTypeface(ticketView.getTypeface(), Typeface.BOLD);
        startTimeView.setTypeface(startTimeView.getTypeface(), Typeface.BOLD);
        endTimeView.setTypeface(endTimeView.getTypeface(), Typeface.BOLD);

        passengerView.setText(userSession.getFirstName() + " " + userSession.getLastName());

        // The booking id extra is shown with a "BR00" prefix in both the booking id and ticket
        // fields; the ticket text also names the saved screenshot file.
        bookingIdView.setText("BR00"+getIntent().getStringExtra("bookingId"));
        routeView.setText("From :"+getIntent().getStringExtra("departure") + " To " + getIntent().getStringExtra("arrival"));
        // Characters 11 to 15 are taken, which in a date-time string laid out as
        // yyyy-MM-ddTHH:mm... is HH:mm. A shorter string throws StringIndexOutOfBoundsException,
        // and a missing extra throws NullPointerException.
        startTimeView.setText(getIntent().getStringExtra("departureTime").substring(11, 16));
        endTimeView.setText(getIntent().getStringExtra("arrivalTime").substring(11, 16));
        seatView.setText(getIntent().getStringExtra("seatNo"));
        ticketView.setText("BR00"+getIntent().getStringExtra("bookingId"));
        busNameView.setText(getIntent().getStringExtra("busName"));
        // The first 10 characters, the yyyy-MM-dd part of a date-time string.
        dateView.setText(getIntent().getStringExtra("departureDate").substring(0, 10));
        fareView.setText(getIntent().getStringExtra("currencyType") + " " + getIntent().getStringExtra("totalAmount"));
        screenshotButton = findViewById(R.id.btnScreenshot);
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Capture and save run together on each tap; a second tap with the same ticket
                // writes to the same file name.
                Bitmap bitmap = captureScreen();
                saveScreenshot(bitmap);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back skips the booking screens and goes straight to the main drawer; onBackNavigation
        // does the same for the toolbar.
        goToMainDrawerActivity();
    }

    @Override
    public void onRetry() {

    }


    @Override
    public void onBackNavigation() {
        goToMainDrawerActivity();
    }

    @Override
    public void onLocationResult(boolean isEnabled) {

    }

    @Override
    public void onPermissionDenied() {

    }

    @Override
    public void onGpsStateChanged(boolean isGranted) {

    }

    public void saveScreenshot(Bitmap bitmap) {
        try {
            // The path is the external storage root, then /DCIM/Camera/, then the ticket text, a
            // space and the app name, with .jpg. An existing file of that name is overwritten.
            File file = new File(Environment.getExternalStorageDirectory() +"/DCIM/Camera/"+ ticketView.getText() + " " + getString(R.string.app_name) + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // JPEG at quality 100, the highest setting of Bitmap.compress.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Toast.makeText(SuccessBookingActivity.this, "Succesfuly Saved", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
            Toast.makeText(SuccessBookingActivity.this, R.string.msg_ticket_not_saved, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
            Toast.makeText(SuccessBookingActivity.this, R.string.msg_ticket_not_saved, Toast.LENGTH_LONG).show();
        }
    }

    public Bitmap captureScreen() {
        // The root view covers the whole window, including the toolbar; its drawing cache is
        // enabled and the cached bitmap is returned for saveScreenshot.
        View rootView = findViewById(android.R.id.content).getRootView();
        rootView.setDrawingCacheEnabled(true);
        return rootView.getDrawingCache();
    }

}
