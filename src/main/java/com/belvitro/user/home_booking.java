/*
 * Runs the bus booking screen, where the rider picks a route and a travel date and starts a
 * search. The from and to cities live in AppPrefs and are chosen in CityListActivity. The date
 * comes from the Today or Tomorrow button or from the date picker; each writes a yyyy-MM-dd date
 * into whenText, a weekday string resource into dayNameText and a summary into travelDateText.
 * Search runs validateInputs, then hands the cities, pick-up, date and day name to
 * BustListActivity. On creation a dialog may start a permission request, whose result can repeat
 * the request through onRequestPermissionsResult.
 */
package com.belvitro.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.belvitro.user.components.MyFontButton;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.MyFontTextViewMedium;
import com.belvitro.user.components.AppUpdateDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import base.BaseActivity;
import utils.AppPrefs;

public class home_booking  extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    private MyFontButton todayButton;
    private MyFontButton tomorrowButton;
    private LinearLayout datePickerLayout;
    private MyFontButton searchButton;

    private MyFontTextViewMedium travelDateText;
    private MyFontTextView dayNameText;
    private MyFontTextView whenText;

    private Calendar calendar;

    private RelativeLayout fromCityLayout, toCityLayout;
    private MyFontTextView fromCityText, toCityText;
    private AppUpdateDialog updateDialog;


    /**
     * Shared by both requestPermissions calls. onRequestPermissionsResult reads these fields
     * through this, because its parameters of the same names shadow them.
     */
    int requestCode =1;
    String permissions[] = {Manifest.permission.RECEIVE_SMS,Manifest.permission.CALL_PHONE};

    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
    };


    private void showUpdateDialog() {
        // The anonymous subclass supplies the dialog's two button actions. updateDialog is
        // assigned before show, so both callbacks and onRequestPermissionsResult reach the same
        // dialog through the field.
        updateDialog = new AppUpdateDialog(this, getResources().getString(R.string.text_update_app), getResources().getString(R.string.meg_update_app), getResources().getString(R.string.text_update)) {

            @Override
            public void onCancel() {

                // Cancelling only closes the dialog and requests nothing, so the dialog appears
                // again on the next onCreate while both permissions are still denied.
                updateDialog.dismiss();

            }

            @Override
            public void onUpdate() {


                // The result arrives in onRequestPermissionsResult, which asks again while both
                // permissions are still denied.
                // It stops once the rider has chosen not to be asked again.
                ActivityCompat.requestPermissions(home_booking.this, permissions, requestCode);

                updateDialog.dismiss();


            }
        };
        updateDialog.show();
    }

    // Asks for the permissions only when neither of them is granted yet
    private void checkPermissions() {
        // Both checks must fail, so a rider who has granted only one of the two permissions never
        // sees the dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            showUpdateDialog();
        }
    }


    /**
     * The loading, network and error hooks from BaseActivity are left empty, so this screen gives
     * no loading, network or error feedback through them.
     */
    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void hideLoading() {

    }


    @Override
    public void onNetworkStateChanged(boolean isNetworkConnected) {

    }

    @Override
    public void showError() {

    }


    /**
     * Both back paths start MainDrawerActivity, and neither calls finish or the superclass back
     * handling.
     */
    @Override
    public void onBackNavigation() {

        startActivity(new Intent(this,
                MainDrawerActivity.class));
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {

        startActivity(new Intent(this,
                MainDrawerActivity.class));
    }

    public void showDatePicker() {

        // The picker opens on the current date every time, not on a previously picked one, and
        // reports back to this activity's onDateSet.
        DatePickerDialog dpd = new DatePickerDialog(this, this, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        dpd.show();

    }


    @Override
    public void onClick(View v) {
        Intent intent;


        // key is the cityKey sent to CityListActivity and stored in AppPrefs: "0" for the from
        // city and "1" for the to city.
        String key = "0";
        switch (v.getId()) {

            case R.id.btnToday:
                // The day name is formatted in English and then looked up as a string
                // resource name, so a string resource with exactly that name must exist.
                String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());


                // Logs the English weekday name as both the tag and the message.
                Log.d(day,  day);

               travelDateText.setText(getStringResourceId(this, day));
                // whenText gets today's date from getTodayDate in a fixed GMT+3 offset, and this
                // is the value the Search button later sends as the date.
                whenText.setText(getTodayDate());
                dayNameText.setText(getStringResourceId(this, day));




                // This replaces the text set just above, so travelDateText ends as label, then the
                // weekday read back from dayNameText, then the date, each separated by " : ".
                travelDateText.setText( getResources().getString(R.string.travelling_date)+" : "+dayNameText.getText()+" : "+getTodayDate());


                break;
            case R.id.btnTommorrow:
                DateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                Date now = new Date();
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.setTime(now);
                // Calendar.add rolls the month and year over, so the last day of a month gives the
                // first day of the next.
                tomorrow.add(Calendar.DATE, 1); // number of days to add

                String tomorrowDayName = dayNameFormat.format(tomorrow.getTime());


                // dayNameText is set before the summary below, because the summary reads it back
                // with getText.
                dayNameText.setText(getStringResourceId(this, tomorrowDayName));


                try {
                    // getTomorrowDate declares ParseException, hence the try. The white background
                    // undoes the red that validateInputs gives travelDateText when no date was
                    // chosen.
                    travelDateText.setText( getResources().getString(R.string.travelling_date)+" : "+dayNameText.getText()+" :  "+getTomorrowDate());
                    travelDateText.setBackgroundColor(getResources().getColor(R.color.color_white));
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                try {
                    whenText.setText( getTomorrowDate());
                    travelDateText.setBackgroundColor(getResources().getColor(R.color.color_white));
                } catch (ParseException e) {
                    e.printStackTrace();
                }





                break;


            case R.id.btnSearch:
                // Nothing is launched when validation fails, because validateInputs has already
                // shown its message.
                if (validateInputs()) {

                    intent = new Intent(this,
                            BustListActivity.class);

                    // The cities are read from AppPrefs, not from the on-screen labels, which are
                    // set only in onCreate.
                    intent.putExtra("fromCity", AppPrefs.getFromCity()
                    );
                    intent.putExtra("toCity", AppPrefs.getToCity());
                    intent.putExtra("pickUp", AppPrefs.getPickUp());
                    // Passed as a String. The buttons and the picker give zero-padded yyyy-MM-dd.
                    intent.putExtra("date", whenText.getText().toString());
                    intent.putExtra("dayName", dayNameText.getText().toString());


                    startActivity(intent);
                }

                break;
            case R.id.toElement:
                key = "1";
                AppPrefs.setCityKey(key);
                intent = new Intent(this, CityListActivity.class);
                intent.putExtra("cityKey", key);
                startActivity(intent);

                // Both city rows open the same CityListActivity and differ only in the key.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                break;
            case R.id.fromElement:
                key = "0";
                AppPrefs.setCityKey(key);

                intent = new Intent(this, CityListActivity.class);

                intent.putExtra("cityKey", key);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                break;
            case R.id.lnOpenDatePicker:

                showDatePicker();
                break;
            default:

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_booking);
        travelDateText = findViewById(R.id.tvwhentoGo);
        // checkPermissions may show the update dialog, and that dialog's update button starts the
        // permission request.
        checkPermissions();
        todayButton = findViewById(R.id.btnToday);
        todayButton.setOnClickListener(this);
        tomorrowButton = findViewById(R.id.btnTommorrow);
        tomorrowButton.setOnClickListener(this);
        searchButton = findViewById(R.id.btnSearch);

        searchButton.setOnClickListener(this);

        datePickerLayout = findViewById(R.id.lnOpenDatePicker);
        datePickerLayout.setOnClickListener(this);
        whenText = findViewById(R.id.tvwhen);
        dayNameText = findViewById(R.id.tvDayName);

        fromCityText = findViewById(R.id.from_city);
        toCityText = findViewById(R.id.to_city);

        fromCityLayout = findViewById(R.id.fromElement);
        fromCityLayout.setOnClickListener(this);
        toCityLayout = findViewById(R.id.toElement);
        toCityLayout.setOnClickListener(this);

        // These labels show the AppPrefs cities as they were when the activity was created.
        fromCityText.setText(getResources().getString(R.string.fromCityDetail) + "  : " + AppPrefs.getFromCity());
        toCityText.setText(getResources().getString(R.string.toCityDetail) + "  : " + AppPrefs.getToCity());
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.booking_bus));


        Window window = getWindow();
        // let the window draw the status bar background so its color can be changed
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_yellow));


        // The stored from city is rewritten only after the label above has been built, so this
        // screen shows the earlier spelling until it is created again.
        if (AppPrefs.getFromCity().equals("Wajale")) {

            AppPrefs.setFromCity("Wajaale");

        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {


        // DatePicker months are 0-based, hence the +1. Zero-padded, so month 0 and day 7 give
        // "...-01-07", the yyyy-MM-dd form of the Today and Tomorrow buttons.
        String date = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);

        whenText.setText(date);
        // Unlike the buttons' summary, this one has no weekday between the label and the date. The
        // GregorianCalendar below takes the same 0-based month the picker gives, so month is
        // passed to it without the +1.
        travelDateText.setText(getResources().getString(R.string.travelling_date) + " : " + date);
        // The day-name view receives the picked day's weekday name, as the buttons give it.
        dayNameText.setText(getStringResourceId(this, new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new GregorianCalendar(year, month, day).getTime())));


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Checks the current state rather than grantResults. The request repeats while both remain
        // denied, and granting either one dismisses the dialog.
        // Once the rider has chosen not to be asked again, it stops and dismisses the dialog too.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)
        ) {

            ActivityCompat.requestPermissions(this, this.permissions, this.requestCode);
        } else {

            updateDialog.dismiss();
        }




    }


    /**
     * Formats the current instant as yyyy-MM-dd in a fixed GMT+3 offset rather than the device
     * zone.
     */
    public String getTodayDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        return dateFormat.format(date);

    }
    /**
     * Looks up a string resource by name in this app's package. getIdentifier returns 0 when no
     * resource of that name exists.
     */
    public static int getStringResourceId(Context context, String resourceName) {

        return context.getResources().getIdentifier(resourceName, "string", context.getPackageName());

    }

    /**
     * Formats today in the device's default zone, parses that string back to midnight, adds one
     * day and formats again, so the time of day is dropped and the result is yyyy-MM-dd.
     */
    public String getTomorrowDate() throws ParseException {
        String dateInString = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(dateFormat.parse(dateInString));
        c.add(Calendar.DATE, 1);  // number of days to add
        dateInString = dateFormat.format(c.getTime());
        // Prints the result to standard output on every call.
        System.out.println("Date increase by one.." + dateInString);
        return dateInString;
    }


    @SuppressLint("ResourceAsColor")
    protected boolean validateInputs() {
        // errorMsg stays null only when all three checks pass. Because the checks are chained with
        // else, only the first missing value gets a Snackbar and a red background. The message
        // text itself is never shown; only whether it is empty decides the result.
        String errorMsg = null;

        if (TextUtils.isEmpty(AppPrefs.getFromCity())) {
            errorMsg = getString(R.string.msg_please_enter_valid_city);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msg_please_enter_valid_city), Snackbar.LENGTH_LONG).show();
            fromCityLayout.setBackgroundColor(getResources().getColor(R.color.color_app_red));


        } else if (TextUtils.isEmpty(AppPrefs.getToCity())) {
            errorMsg = getString(R.string.msg_please_enter_valid_city);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msg_please_enter_valid_tocity), Snackbar.LENGTH_LONG).show();
            toCityLayout.setBackgroundColor(getResources().getColor(R.color.color_app_red));


        } else if (TextUtils.isEmpty(whenText.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_please_enter_valid_city);
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.msg_please_select_date), Snackbar.LENGTH_LONG).show();
            travelDateText.setBackgroundColor(getResources().getColor(R.color.color_app_red));


        }


        return TextUtils.isEmpty(errorMsg);
    }

}
