/*
 * Collects a bus search: the from city, to city and pickup point come from AppPrefs, and the
 * travel date comes from Today, Tomorrow or a DatePickerDialog. Each date action writes a
 * yyyy-MM-dd string into whenTextView, a weekday name into dayNameView and a combined label into
 * travelDateView. Search reads the date strings back from those views. The city and pickup fields
 * open CityListActivity or PickupList. Search validates, then starts BustListActivity with the
 * cities, pickup, date and day name as extras.
 */
package com.belvitro.user;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PickupAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.belvitro.user.components.CustomCircularProgressView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.MyFontTextViewMedium;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import base.BaseActivity;

import utils.AppPrefs;

public class booking_activity extends BaseActivity implements DatePickerDialog.OnDateSetListener{
    private Calendar selectedDate;
    private final DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    selectedDate.set(Calendar.YEAR, year);
                    selectedDate.set(Calendar.MONTH, monthOfYear);
                    selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                }
            };
    private  MyFontTextView openDatePickerButton;
    private TextView whenTextView;
    private TextView dayNameView;
    private CustomCircularProgressView progressView;
    private Button todayButton;
    private Button tomorrowButton;
    private Spinner fromCitySpinner;
    private Spinner toCitySpinner;
    private MyFontTextViewMedium travelDateView;
    private Animation blinkAnimation, pulseAnimation,pulseAnimationSecond;
    private Button searchButton;
    private MyFontTextView pickPointView;
    private RecyclerView pickupRecyclerView;
    private PickupAdapter pickupAdapter;
    private ArrayList pickupList;
    /**
     * The list starts empty and is passed to PickupAdapter with this activity as both context and
     * second argument, laid out horizontally.
     */
    private void setupPickupList()
    {
        pickupList = new ArrayList<>();
        pickupRecyclerView = findViewById(R.id.rcvPikupKey);
        pickupRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pickupAdapter = new PickupAdapter(this,this, pickupList);
        pickupRecyclerView.setAdapter(pickupAdapter);
    }

    /**
     * Looks up a string resource whose name equals resourceName in this app's package.
     * getIdentifier returns 0 when no such resource exists.
     */
    public static int getStringIdByName(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
    }

    private MyFontTextView fromCityView;
    private MyFontTextView toCityView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_activity);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.booking_bus));

        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws its own system bar
        // backgrounds, so this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_yellow));

        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.atg);
        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.atgtwo);
        pulseAnimationSecond = AnimationUtils.loadAnimation(this, R.anim.atgtwo);
        openDatePickerButton = findViewById(R.id.btnOpenDatePicker);
        openDatePickerButton.setOnClickListener(this);
        progressView = findViewById(R.id.ivProgressBarProfile);
        whenTextView = findViewById(R.id.tvwhen);
        dayNameView = findViewById(R.id.tvDayName);
        travelDateView = findViewById(R.id.tvwhentoGo);
        todayButton = findViewById(R.id.btnToday);
        todayButton.setOnClickListener(this);
        tomorrowButton = findViewById(R.id.btnTommorrow);
        tomorrowButton.setOnClickListener(this);
        fromCitySpinner = findViewById(R.id.spFromCity);
        toCitySpinner = findViewById(R.id.spTocity);
        searchButton = findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);
        pickPointView = findViewById(R.id.tvPickPoint);
        pickPointView.setOnClickListener(this);

        // get intent from another activity.
        final String fromCity = getIntent().getStringExtra("fromCity");
        final String toCity = getIntent().getStringExtra("toCity");


        fromCityView = findViewById(R.id.tvFromCity);
        toCityView = findViewById(R.id.tvToCity);

        resetState();
        fromCityView.setOnClickListener(this);
        toCityView.setOnClickListener(this);
        // Filled once here from AppPrefs. The same values are read from AppPrefs again when Search
        // is pressed, so the extras use the stored values rather than this text.
        fromCityView.setText(AppPrefs.getFromCity());
        fromCityView.setTypeface(fromCityView.getTypeface(), Typeface.BOLD);
        toCityView.setText(AppPrefs.getToCity());
        toCityView.setTypeface(toCityView.getTypeface(), Typeface.BOLD);
        pickPointView.setText(AppPrefs.getPickUp());
        pickPointView.setTypeface(toCityView.getTypeface(), Typeface.BOLD);

        // Add pickup view.
        setupPickupList();
    }
    private void resetState() {
    }




    @Override
    public void onDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onBackNavigation() {
        // Starts MainDrawerActivity instead of finishing this screen, so this activity stays on
        // the back stack.
        Intent intent = new Intent(this, MainDrawerActivity.class);
        startActivity(intent);
    }

    @Override
    public void setLogoVisibility(boolean showLogo) {
        if(showLogo) {
            showToolbarLogo();
        } else {
            hideToolbarLogo();
        }
    }

    @Override
    public void setBackArrowVisibility(boolean showBackArrow) {

        if(showBackArrow) {
            showToolbarBackArrow();
        } else {
            hideToolbarBackArrow();
        }
    }

    // Getting current date for using in pick up current day
    public String getTodayDate() {
        // The date is formatted in the fixed GMT+3 zone, not the device zone. At 22:30 UTC it is
        // already 01:30 in GMT+3, so this returns the next calendar day.
        String FORMAT = "yyyy-MM-dd";
        SimpleDateFormat s = new SimpleDateFormat(FORMAT);
        Date d = new Date();
        s.setTimeZone(TimeZone.getTimeZone("GMT+3:00")); // formatting only EAT date.
        String todayDate = s.format(d);
        return todayDate;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        Intent intent;
        // check view id to perform action.
        switch (v.getId()) {
            case R.id.btnOpenDatePicker:
                showDatePicker();
                break;
            case R.id.btnSearch:
                // check validation of input field.
                if (validateSearchInput()) {
                    // call bust list activity when validation succeed.
                   intent = new Intent(booking_activity.this, BustListActivity.class);
                    // City and pickup come from AppPrefs. Date and day name are the text
                    // currently shown in the views, so whatever the last date action wrote is
                    // sent.
                    intent.putExtra("fromCity", AppPrefs.getFromCity());
                    intent.putExtra("toCity", AppPrefs.getToCity());
                    intent.putExtra("pickUp", AppPrefs.getPickUp());
                    intent.putExtra("date", whenTextView.getText().toString());
                    intent.putExtra("dayName",dayNameView.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.btnToday:
                // The day name is formatted in English, for example "Monday". A string resource
                // with exactly that name must exist for the lookups below to resolve.
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH); // you can get full day name from here
                // Formatted in the device's default time zone, unlike getTodayDate, which uses
                // GMT+3.
                String dayName = simpleDateformat.format(new Date());
                Log.d(dayName,dayName);
                travelDateView.setText(getStringIdByName(this, dayName));

                // get date and put on textview
                whenTextView.setText(getTodayDate());
                // Must precede the next line, which reads dayNameView back into the travel label.
                // That line replaces the text set a few lines above.
                dayNameView.setText(getStringIdByName(this, dayName));
                travelDateView.setText(getResources().getString(R.string.travelling_date) + " : " +dayNameView.getText() +" : "+ getTodayDate());
                break;
            case R.id.btnTommorrow:
                DateFormat tomorrowDayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH); // you can get full day name from here
                Date now = new Date();

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                // Adds one day in the device's default zone, so at the end of a month the day
                // rolls into the next month.
                calendar.add(Calendar.DATE, 1);
                String tomorrowDayName = tomorrowDayFormat.format(calendar.getTime());
                // Written before travelDateView, which reads dayNameView's text into its label.
                dayNameView.setText(getStringIdByName(this, tomorrowDayName));
                try {
                    travelDateView.setText(getResources().getString(R.string.travelling_date) + " : " +dayNameView.getText() +" :  "+ getTomorrowDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    whenTextView.setText(getTomorrowDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvToCity:
                // check city key for From And To City.
                intent = new Intent(this, CityListActivity.class);
                // cityKey "1" marks the to-city field and "0" the from-city field. This value is
                // the only thing telling CityListActivity which one is being chosen.
                intent.putExtra("cityKey", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.tvFromCity:
                intent = new Intent(this, CityListActivity.class);
                intent.putExtra("cityKey", "0");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.tvPickPoint:
                intent = new Intent(this, PickupList.class);
                // Passes the from-city text currently displayed, not the AppPrefs value, as the
                // key for the pickup list.
                intent.putExtra("cityKey", fromCityView.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
    }

    //Add this to increase date of tommorrow.....
    public  String getTomorrowDate() throws ParseException {
        String DATE_FORMAT = "yyyy-MM-dd";

        // Today is formatted in the device zone and parsed back, which gives midnight of today
        // before the day is added. Both formatters use the same pattern, so the parse only fails
        // if the pattern does.
        SimpleDateFormat s = new SimpleDateFormat(DATE_FORMAT);
        String todayDate = s.format(new Date()).toString();

        DateFormat format = new SimpleDateFormat(DATE_FORMAT);

        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(todayDate));
        c.add(Calendar.DATE, 1);
        String tomorrowDate = format.format(c.getTime());
        System.out.println("Date increase by one.." + tomorrowDate);
        return tomorrowDate;
    }
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The month from DatePicker is zero-based, hence +1. Zero-padded: month index 2 and day 5
        // give "-03-05", as the Today and Tomorrow buttons produce. The picked day's weekday name
        // goes into dayNameView, as the buttons put it.
        String formattedDate = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);
        whenTextView.setText(formattedDate);
        travelDateView.setText(getResources().getString(R.string.travelling_date) + " : " + formattedDate);
        // GregorianCalendar also takes a zero-based month, so month is passed unchanged here. The
        // +1 above is only for display.
        dayNameView.setText(getStringIdByName(this, new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new GregorianCalendar(year, month, day).getTime())));
    }

    /**
     * Checks the from city, then the to city, then a non-empty trimmed date in whenTextView. Only
     * the first failing check shows its Snackbar. errorMessage serves only as a pass/fail flag, so
     * the method returns true when no check set it.
     */
    protected boolean validateSearchInput() {
        String errorMessage = null;
        if (TextUtils.isEmpty(AppPrefs.getFromCity())) {
            errorMessage = getString(R.string.msg_please_enter_valid_city);
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msg_please_enter_valid_city), Snackbar.LENGTH_LONG);
            snackbar.show();
        } else if (TextUtils.isEmpty(AppPrefs.getToCity())) {
            errorMessage = getString(R.string.msg_please_enter_valid_city);
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msg_please_enter_valid_tocity), Snackbar.LENGTH_LONG);
            snackbar.show();
        }else if (TextUtils.isEmpty(whenTextView.getText().toString().trim())) {
                errorMessage = getString(R.string.msg_please_enter_valid_city);
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msg_please_select_date), Snackbar.LENGTH_LONG);
                snackbar.show();
            }


        return TextUtils.isEmpty(errorMessage);
    }

    public void showDatePicker() {
        DatePickerDialog datePicker;
        // Opens the dialog on today's date in the device zone. This activity is the listener, so a
        // pick calls onDateSet above.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);


        datePicker = new DatePickerDialog(this, this, year, month, day);
        datePicker.show();
    }



}
