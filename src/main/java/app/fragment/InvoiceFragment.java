/*
 * Shows the trip invoice and handles payment at the end of the trip. onCreateView starts
 * fetchInvoice, and its response fills the views through bindInvoice. bindInvoice also copies the
 * provider's name into activity.currentTrip and the time, distance and unit into CurrentTrip,
 * which FeedbackFragment later displays. onActivityCreated sets up the toolbar and list and calls
 * submitInvoice at once, and again each time the toolbar's done icon is tapped. A successful
 * submit opens the feedback screen. Error 476, or a retry that does not succeed, opens the
 * payment-pending dialog, whose try-again button opens PaymentActivity; a result code of 1 from it
 * calls retryPayment. The fetch uses this fragment's own full-screen progress dialog, while the
 * other requests use AppUtils' progress.
 */
package app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.PaymentActivity;
import com.belvitro.user.R;
import com.belvitro.user.components.ConfirmDialog;
import com.belvitro.user.components.CustomCircularProgressView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.MyFontTextViewMedium;
import com.belvitro.user.models.datamodels.CityType;
import com.belvitro.user.models.datamodels.Trip;
import com.belvitro.user.models.responsemodels.InvoiceResponse;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;
import com.belvitro.user.models.singleton.CurrentTrip;

import app.adapters.InvoiceItemAdapter;
import app.adapters.ProgressListener;
import drawable.DrawableUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import network.ApiClient;
import network.ApiService;
import network.DateFormats;
import utils.AppLogger;
import utils.AppUtils;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceFragment extends BaseFragment {

    private ImageView paymentImage;

    private NumberFormat currencyFormat;
    private RecyclerView invoiceList;
    private TextView paymentModeText, invoiceNumberText, timeText, distanceText, totalText, totalLabelText;
    private MyFontTextViewMedium tripTypeText;
    private MyFontTextView minFareText;
    /**
     * The label for the trip's unit, set in bindInvoice and appended to the distance text.
     */
    private String distanceUnit;

    /**
     * Registered as a field initializer so that registration happens before the fragment is
     * created, as the activity-result API requires. Only result code 1 from PaymentActivity
     * triggers retryPayment. Any other code, including RESULT_OK (-1) and RESULT_CANCELED (0), or
     * a null result, does nothing.
     */
    ActivityResultLauncher<Intent> paymentLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {

                            if (result != null) {
                                if (result.getResultCode() == 1) {
                                    retryPayment();
                                }
                            }
                        }
                    });

    /**
     * Loads the invoice for the session's trip. AppUtils' shared progress is hidden first, then
     * this fragment's own dialog is shown until the callback hides it.
     */
    private void fetchInvoice() {
        AppUtils.hideProgress();
        showProgress(activity);
        JSONObject object = new JSONObject();
        try {
            object.put("trip_id", activity.userSession.getTripId());
            object.put("token", activity.userSession.getToken());
            object.put("user_id", activity.userSession.getUserId());

            ApiClient.getClient()
                    .create(ApiService.class)
                    .getInvoice(ApiClient.toRequestBody(object))
                    .enqueue(new Callback<InvoiceResponse>() {
                        @Override
                        public void onResponse(Call<InvoiceResponse> call,
                                               Response<InvoiceResponse> response) {

                            // The fragment's own progress is hidden for any answer.
                            hideProgress();
                            // An invalid response ends the handling with nothing bound, so the
                            // totals stay hidden as onActivityCreated left them.
                            if (DateFormats.getInstance().isValidResponse(response)) {
                                if (response.body().isSuccess()) {
                                    // getTripService supplies the CityType that bindInvoice uses
                                    // for the minimum fare and for the invoice line items.
                                    bindInvoice(response.body().getTrip(),
                                            response.body().getTripService());
                                } else {
                                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                            // On failure the fragment's dialog is hidden and a network error is
                            // shown; the invoice views keep their unfilled state.
                            AppLogger.handleThrowable(InvoiceFragment.class.getSimpleName(), t);
                            hideProgress();
                            AppUtils.showNetworkError(activity);
                        }
                    });

        } catch (JSONException e) {
            AppLogger.handleException("InvoiceFragment", e);
        }
    }

    /**
     * PaymentActivity is started with is_from_invoice set to true through paymentLauncher, so its
     * result comes back to the launcher callback above.
     */
    private void openPayment() {
        Intent paymentIntent = new Intent(activity, PaymentActivity.class);
        paymentIntent.putExtra("is_from_invoice", true);
        paymentLauncher.launch(paymentIntent);
    }

    /**
     * Returns at once if the pending dialog is already showing. This matters because retryPayment
     * can reach here from three branches, and a second call would otherwise stack a new dialog.
     * Try again dismisses the dialog and opens PaymentActivity; Cancel only dismisses it.
     */
    private void showPaymentPending() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            return;
        }
        pendingDialog = new ConfirmDialog(activity,
                getResources().getString(R.string.text_payment_pending_title),
                getResources().getString(R.string.message_pending_payment),
                activity.getResources().getString(R.string.text_try_again),
                activity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onNegativeClick() {
                pendingDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                pendingDialog.dismiss();
                openPayment();
            }
        };
        pendingDialog.show();
    }

    /**
     * Holds the last pending dialog created. It is kept after dismissal, so isShowing, not a null
     * check, tells whether it is open.
     */
    private ConfirmDialog pendingDialog;

    /**
     * The null check covers a retry that runs before any pending dialog has been created.
     */
    private void dismissPendingDialog() {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }

    /**
     * Asks the server to charge the trip again after PaymentActivity returns result 1. Any outcome
     * other than a valid, successful response reopens the pending dialog, giving the user another
     * try.
     */
    private void retryPayment() {
        AppUtils.showProgress(activity, "Tring again", false, null);
        // The old dialog is closed first so that showPaymentPending's isShowing check lets a fresh
        // dialog appear if this retry fails.
        dismissPendingDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.userSession.getUserId());
            object.put("token", activity.userSession.getToken());
            object.put("trip_id", activity.userSession.getTripId());
            ApiClient.getClient()
                    .create(ApiService.class)
                    .retryPayment(ApiClient.toRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {

                            // For a valid response the progress is hidden whatever the outcome,
                            // and an unsuccessful body brings the pending dialog back.
                            if (DateFormats.getInstance().isValidResponse(response)) {
                                if (!response.body().isSuccess()) {
                                    showPaymentPending();
                                }
                                AppUtils.hideProgress();
                            } else {
                                showPaymentPending();
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleThrowable(InvoiceFragment.class.getSimpleName(), t);
                            // Both the network error and the pending dialog appear, so the user
                            // can try the payment again at once.
                            AppUtils.showNetworkError(activity);
                            showPaymentPending();
                        }
                    });
        } catch (Exception e) {
            AppLogger.handleException("InvoiceFragment", e);
        }
    }

    /**
     * Fills the invoice screen from the fetched trip and city type. It copies the provider's name
     * and favourite flag into activity.currentTrip and the total time, distance and unit into
     * CurrentTrip. Money values are formatted with currencyFormat, which onActivityCreated sets
     * from the trip's currency code.
     */
    private void bindInvoice(Trip trip, CityType cityType) {
        distanceUnit = AppUtils.getUnitLabel(activity, trip.getUnit());
        activity.currentTrip.setProviderFirstName(trip.getProviderFirstName());
        activity.currentTrip.setProviderLastName(trip.getProviderLastName());
        activity.currentTrip.setFavouriteProvider(trip.isFavouriteProvider());

        // The minimum-fare notice is shown only when the min-fare flag is 1 and the trip type is
        // 0; otherwise the view keeps its layout visibility. In the formatted amount, "SOS" is
        // replaced by "SHL", the same replacement used for the total.
        if (trip.getIsMinFareUsed() == 1 && trip.getTripType() == 0) {
            minFareText.setVisibility(View.VISIBLE);
            minFareText.setText(activity.getResources().getString(R.string.start_min_fare)
                    + " "
                    + currencyFormat.format(cityType.getMinFare()).replace("SOS", "SHL")
                    + " "
                    + activity.getResources().getString(R.string.text_applied));
        }

        // Payment mode 1 shows the cash icon and text; any other value shows the card icon and
        // text.
        if (trip.getPaymentMode() == 1) {
            paymentImage.setImageDrawable(DrawableUtils.getDrawable(activity, R.drawable.cash));
            paymentModeText.setText(activity.getResources().getString(R.string.text_payment_with_cash));
        } else {
            paymentImage.setImageDrawable(DrawableUtils.getDrawable(activity, R.drawable.card));
            paymentModeText.setText(activity.getResources().getString(R.string.text_payment_with_card));
        }
        invoiceNumberText.setText(trip.getInvoiceNumber());
        // Distance and time both use DateFormats' shared formats, followed by the unit label and
        // the minutes string.
        distanceText.setText(DateFormats.getInstance().distanceFormat.format(trip.getTotalDistance()) + " " + distanceUnit);
        timeText.setText(DateFormats.getInstance().durationFormat.format(trip.getTotalTime()) + " " + activity.getResources().getString(R.string.text_unit_mins));
        totalText.setText(currencyFormat.format(trip.getTotal()).replace("SOS", "SHL"));
        // The total and its label become visible only here, once the invoice has been bound.
        totalText.setVisibility(View.VISIBLE);
        totalLabelText.setVisibility(View.VISIBLE);
        // The total time is narrowed to int for CurrentTrip; if it has a fraction, that fraction
        // is dropped, so 14.8 becomes 14.
        CurrentTrip.getInstance().setTotalTime((int) trip.getTotalTime());
        CurrentTrip.getInstance().setDistance(trip.getTotalDistance());
        CurrentTrip.getInstance().setUnit(trip.getUnit());
        // Trip types 13, 12 and 11 each show a fixed label (city, zone and airport trip). Any
        // other type shows the fixed-price label when isFixedFare is true and hides the label
        // otherwise.
        switch (trip.getTripType()) {
            case 13:
                tripTypeText.setVisibility(View.VISIBLE);
                tripTypeText.setText(activity.getResources().getString(R.string.text_city_trip));
                break;
            case 12:
                tripTypeText.setVisibility(View.VISIBLE);
                tripTypeText.setText(activity.getResources().getString(R.string.text_zone_trip));
                break;
            case 11:
                tripTypeText.setVisibility(View.VISIBLE);
                tripTypeText.setText(activity.getResources().getString(R.string.text_airport_trip));
                break;
            default:
                if (trip.isFixedFare()) {
                    tripTypeText.setVisibility(View.VISIBLE);
                    tripTypeText.setText(activity.getResources().getString(R.string.text_fixed_price));
                } else {
                    tripTypeText.setVisibility(View.GONE);
                }
                break;
        }
        // Rows are built by parseContent.buildInvoiceItems from the trip, the city type and
        // currencyFormat, so line amounts share the total's currency format.
        if (invoiceList != null) {
            invoiceList.setAdapter(new InvoiceItemAdapter(
                    activity.parseContent.buildInvoiceItems(activity, trip, cityType, currencyFormat)));
        }
    }

    // Submits the invoice of the current trip
    private void submitInvoice() {
        // Asks the server to settle the trip. This runs once from onActivityCreated and again from
        // each tap on the toolbar's done icon. Success moves on to feedback only if the fragment
        // is still attached. A refused submit shows the error toast, and code 476 also opens the
        // payment-pending dialog.
        AppUtils.showProgress(activity,
                "Submit invoice",
                false, null);

        JSONObject object = new JSONObject();
        try {
            object.put("user_id", activity.userSession.getUserId());
            object.put("token", activity.userSession.getToken());
            object.put("trip_id", activity.userSession.getTripId());
            ApiClient.getClient()
                    .create(ApiService.class)
                    .submitInvoice(ApiClient.toRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {

                            // AppUtils' progress is hidden only for a valid response, before the
                            // outcome is handled.
                            if (DateFormats.getInstance().isValidResponse(response)) {
                                AppUtils.hideProgress();
                                if (response.body().isSuccess()) {
                                    if (isAdded()) {
                                        activity.showFeedbackFragment();
                                    }
                                } else {
                                    AppUtils.showErrorToast(response.body().getErrorCode(), activity);
                                    // 476: the card payment failed, so the rider may change the card and try again
                                    if (response.body().getErrorCode() == 476) {
                                        showPaymentPending();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleThrowable(InvoiceFragment.class.getSimpleName(), t);
                            // A transport failure shows the network error; the user can submit
                            // again from the toolbar icon.
                            AppUtils.showNetworkError(activity);
                        }
                    });

        } catch (JSONException e) {
            AppLogger.handleException("InvoiceFragment", e);
        }
    }

    /**
     * Runs after onCreateView has found the views. The totals are hidden until bindInvoice shows
     * them, so no empty amount appears before the invoice loads. The location listener is cleared,
     * and the toolbar gets a done icon wired to submitInvoice.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindInvoice formats the total and the minimum fare with this format, so it is set from
        // the trip's currency code.
        currencyFormat = activity.currencyFormatter.getFormat(CurrentTrip.getInstance().getCurrencyCode());
        totalText.setVisibility(View.GONE);
        totalLabelText.setVisibility(View.GONE);
        activity.setToolbarStyle(false, R.color.color_white, 0);
        activity.setLocationUpdateListener(null);
        activity.dismissCancelReasonDialog();
        activity.setToolbarTitle(activity.getResources().getString(R.string.text_invoice));
        activity.setToolbarRightIcon(DrawableUtils.getDrawable(activity, R.drawable.ic_done_black_24dp), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInvoice();
            }
        });
        activity.toolbar.setBackground(ResourcesCompat.getDrawable(
                activity.getResources(), R.drawable.selector_round_rect_shape_blue, null));
        invoiceList.setLayoutManager(new LinearLayoutManager(activity));
        // Nested scrolling is turned off so the list scrolls with its parent instead of on its
        // own.
        invoiceList.setNestedScrollingEnabled(false);
        // The submit does not wait for fetchInvoice's response; both requests are in flight
        // together.
        submitInvoice();
    }

    /**
     * Left empty: BaseFragment requires an onClick, but this fragment's only click target, the
     * toolbar icon, has its own listener.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This only enqueues the request; Retrofit delivers the callback later on the main thread,
        // after the view fields below have been assigned.
        fetchInvoice();
        View view = inflater.inflate(R.layout.fragment_invoice, container, false);
        paymentImage = view.findViewById(R.id.ivPaymentImage);
        paymentModeText = view.findViewById(R.id.tvPaymentWith);
        invoiceNumberText = view.findViewById(R.id.tvInvoiceNumber);
        tripTypeText = view.findViewById(R.id.tvInvoiceTripType);
        minFareText = view.findViewById(R.id.tvInvoiceMinFareApplied);
        distanceText = view.findViewById(R.id.tvInvoiceDistance);
        timeText = view.findViewById(R.id.tvInvoiceTripTime);
        totalText = view.findViewById(R.id.tvInvoiceTotal);
        totalLabelText = view.findViewById(R.id.tvTotalText);
        invoiceList = view.findViewById(R.id.rcvInvoice);
        return view;
    }

    /**
     * The fragment's own progress dialog, separate from AppUtils' progress; progressView is the
     * animated indicator inside it.
     */
    private Dialog progressDialog;
    private CustomCircularProgressView progressView;

    /**
     * Dismisses only after showProgress has built both the dialog and its view; an exception from
     * dismiss is logged under this class's tag.
     */
    public void hideProgress() {
        try {
            if ((progressDialog != null && progressView != null)) {
                progressDialog.dismiss();

            }
        } catch (Exception e) {
            AppLogger.handleException(tag, e);
        }
    }

    /**
     * context must be an AppCompatActivity, or the cast throws. Nothing is shown while the
     * activity is finishing, and nothing new is built while a dialog is already showing, so
     * repeated calls do not stack dialogs.
     */
    public void showProgress(Context context) {

        if (!((AppCompatActivity) context).isFinishing()) {

            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }

            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressView = progressDialog.findViewById(R.id.ivProgressBarTwo);
            // The listener only writes each animation event to the debug log under the tag CPV.
            progressView.setProgressListener(new ProgressListener() {
                @Override
                public void onAnimationReset() {
                    Log.d("CPV", "onAnimationReset");
                }

                @Override
                public void onProgressUpdate(float progress) {
                    Log.d("CPV", "onProgressUpdate: " + progress);
                }

                @Override
                public void onProgressUpdateEnd(float progress) {
                    Log.d("CPV", "onProgressUpdateEnd: " + progress);
                }

                @Override
                public void onModeChanged(boolean isIndeterminate) {
                    Log.d("CPV", "onModeChanged: " + (isIndeterminate ? "indeterminate" : "determinate"));
                }
            });
            progressView.startAnimation();
            progressDialog.setCancelable(false);
            // The window is stretched to full height over a transparent background with no
            // dimming, so the indicator covers the screen without darkening it;
            // setCancelable(false) above stops the back button from dismissing it.
            WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            progressDialog.getWindow().setAttributes(layoutParams);
            progressDialog.getWindow().setDimAmount(0.0f);
            progressDialog.show();
        }

    }

}
