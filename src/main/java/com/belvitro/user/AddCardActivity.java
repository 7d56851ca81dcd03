/*
 * Collects a payment card's holder name, number, expiry and CVV, and sends them to the server from
 * a toolbar tick button. A text watcher regroups the card number into dash-separated blocks of
 * four while the user types. The expiry comes from a date picker that sets selectedMonth and
 * selectedYear; those two ints, not the month field's text, go into the request. A tap on the tick
 * first checks that the expiry and CVV fields are filled, then posts the card. On success the
 * screen closes with RESULT_OK.
 */
package com.belvitro.user;

import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import com.belvitro.user.components.CustomDatePickerDialog;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.regex.Pattern;

import base.BaseActivity;
import network.ApiClient;
import network.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.AppUtils;

public class AddCardActivity extends BaseActivity {

    /**
     * Accepts the shapes the formatter leaves alone: up to four bare digits ("123"), four-digit
     * blocks each ending in a dash ("1234-5678-"), or blocks of four digits, a dash and up to four
     * more ("1234-56"). Any other text, such as "12345", is regrouped in afterTextChanged.
     */
    private static final Pattern CARD_NUMBER_PATTERN = Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");

    private EditText cardHolderNameField, cardNumberField, monthField, cvvField;
    /**
     * Set only by the date picker, with a 1-based month. Both stay 0 until a date is picked, and
     * addCard sends them as they are.
     */
    private int selectedMonth = 0, selectedYear = 0;
    private String cardType = "";


    /**
     * Opens the picker at today's date. The chosen month and year are stored, shown in the month
     * field as "M/YYYY", and focus then moves to the CVV field.
     */
    private void showExpiryDatePicker() {
        Calendar calendar = Calendar.getInstance();
        CustomDatePickerDialog dialog = new CustomDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so picking March gives month 2, which is
                // stored as 3.
                selectedMonth = month + 1;
                selectedYear = year;
                monthField.setText(selectedMonth + "/" + selectedYear);
                cvvField.requestFocus();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    private void setupCardNumberFormatting() {
        // Nineteen characters is enough for sixteen digits split by three dashes.
        cardNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int length = cardNumberField.getText().toString().length();
                if (AppUtils.isEmpty(s.toString())) {
                    cardNumberField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                // This switch has only a default branch, so every text change clears the field's
                // end icons, whatever cardType holds.
                switch (cardType) {

                    default:
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        break;
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                // Regrouping happens only when the text no longer fits the pattern. For example,
                // typing a fifth digit turns "1234" into "12345", and that becomes "1234-5". Empty
                // text is left alone.
                if (s.length() > 0 && !CARD_NUMBER_PATTERN.matcher(s).matches()) {
                    String input = s.toString();
                    String numbersOnly = digitsOnly(input);
                    String formatted = formatWithDashes(numbersOnly);
                    // The caret position is read before setText replaces the content.
                    // It is kept within the new text, which is shorter when characters are dropped.
                    int selectionStart = Math.min(cardNumberField.getSelectionEnd() - 1, formatted.length());

                    // setText would fire this watcher again. Detaching it first stops the rewrite
                    // from re-entering afterTextChanged, and it is attached again straight after.
                    cardNumberField.removeTextChangedListener(this);
                    cardNumberField.setText(formatted);
                    // selectionStart can never exceed the new length, so taking the larger of the
                    // two always puts the caret at the end of the text.
                    cardNumberField.setSelection(Math.max(selectionStart, cardNumberField.length()));
                    cardNumberField.addTextChangedListener(this);
                }
            }

            // Adds a dash after every fourth digit, including the last one, so "12345678" becomes
            // "1234-5678-". The trailing dash is what lets the user keep typing without another
            // regroup.
            private String formatWithDashes(String numbersOnly) {
                String formatted = "";
                int digitCount = 0;

                for (int i = 0; i < numbersOnly.length(); i++) {
                    formatted += numbersOnly.charAt(i);
                    digitCount++;

                    if (digitCount == 4) {
                        formatted += "-";
                        digitCount = 0;
                    }
                }
                return formatted;
            }

            private String digitsOnly(CharSequence input) {
                return input.toString().replaceAll("[^0-9]", "");
            }


        });
        monthField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void onRetry() {
        retry();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing)
            showRefreshing();
        else
            hideRefreshing();
    }

    @Override
    public void onSwipeRefresh() {
        refreshData();
    }

    @Override
    public void onClick(View v) {
        // Only the month field is routed here, through the listener that onCreate sets on it. It
        // opens the expiry picker.
        switch (v.getId()) {
            case R.id.etMonth:
                showExpiryDatePicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_cards));
        // The fields must be looked up before setupCardNumberFormatting runs, because it attaches
        // watchers to cardNumberField and monthField.
        cardHolderNameField = findViewById(R.id.etCardHolderName);
        cardNumberField = findViewById(R.id.etCreditCardNumber);
        cvvField = findViewById(R.id.etCvv);
        monthField = findViewById(R.id.etMonth);
        setupCardNumberFormatting();
        final Drawable tickIcon = AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp);
        setToolbarRightIcon(tickIcon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is posted only when validateCardForm passes. The request is built from
                // the current field values and the picked month and year.
                if (validateCardForm()) addCard();
            }
        });
        monthField.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        // Hands this activity to the base class as its network listener and callback target again
        // on every resume.
        registerCallbacks(this);
    }

    /**
     * Checks the expiry field first and the CVV second. The first empty one gets focus and a
     * toast, and the method returns false. The holder name and card number are not checked here.
     */
    protected boolean validateCardForm() {
        String message = null;
        View viewWithError = null;

        if (monthField.getText().toString().isEmpty()) {
            message = getString(R.string.msg_enter_valid_month);
            viewWithError = monthField;
            viewWithError.requestFocus();
        }else if (cvvField.getText().toString().isEmpty()) {
            message = getString(R.string.msg_enter_cvv);
            viewWithError = cvvField;
            viewWithError.requestFocus();
        }

        if (message != null) {
            AppUtils.showToast(message, this);
            return false;
        }

        return true;
    }


    /**
     * Sends the card to the server, which keeps its last four digits, brand and expiry; once it
     * is saved the screen closes with RESULT_OK.
     */
    private void addCard() {
        AppUtils.showProgress(this, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getToken());
            jsonObject.put("card_holder_name", cardHolderNameField.getText().toString());
            // The dashes added by the formatter are stripped, so the server receives digits only.
            jsonObject.put("card_number", cardNumberField.getText().toString().replace("-", ""));
            jsonObject.put("expiry_month", selectedMonth);
            jsonObject.put("expiry_year", selectedYear);
            ApiClient.getClient().create(ApiService.class).addCard(ApiClient.toRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    // The progress dialog is hidden before the response is checked, so it closes
                    // whether the card is saved or an error code is shown.
                    AppUtils.hideProgress();
                    if (parseContent.isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), AddCardActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    // On a transport failure the throwable is only logged and the screen stays
                    // open for another try.
                    AppUtils.hideProgress();
                    AppLogger.handleThrowable(TAG, t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException(TAG, e);
        }
    }
}
