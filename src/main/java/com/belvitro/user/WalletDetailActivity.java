/*
 * Shows the details of one wallet transaction passed in by the list screen as a Parcelable under
 * the key "BUNDLE". onCreate binds the views, then populateWalletDetails fills them from that
 * record. It sets the toolbar title from the comment id, colours and signs the amount by wallet
 * status, formats the creation time, and shows the exchange-rate row only when the rate is not 1.
 * The remaining overrides forward toolbar and admin-approval callbacks to BaseActivity helpers.
 */
package com.belvitro.user;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.belvitro.user.components.MyAppTitleFontTextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.datamodels.WalletHistory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import base.BaseActivity;
import network.DateFormats;
import utils.AppLogger;

public class WalletDetailActivity extends BaseActivity {

    private MyAppTitleFontTextView amountView;
    private MyAppTitleFontTextView currentRateView;
    private MyAppTitleFontTextView totalWalletAmountView;
    private MyFontTextView withdrawalIdView;
    private MyFontTextView transactionDateView;
    private MyFontTextView transactionTimeView;
    private MyFontTextView currentRateTagView;
    private MyFontTextView descriptionView;
    private MyFontTextView amountTagView;
    private WalletHistory walletHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        initToolbar();

        totalWalletAmountView = findViewById(R.id.tvTotalWalletAmount);
        amountView = findViewById(R.id.tvAmount);
        withdrawalIdView = findViewById(R.id.tvWithdrawalID);
        transactionDateView = findViewById(R.id.tvTransactionDate);
        transactionTimeView = findViewById(R.id.tvTransactionTime);
        currentRateView = findViewById(R.id.tvCurrentRate);
        descriptionView = findViewById(R.id.tvDescription);
        currentRateTagView = findViewById(R.id.tvTagCurrentRate);
        amountTagView = findViewById(R.id.tvAmountTag);

        // Must run after every findViewById above, since it writes into all of these views.
        populateWalletDetails();
    }

    @Override
    public void onClick(View v) {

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
        onBackPressed();
    }

    @Override
    public void setLogoVisibility(boolean showLogo) {
        if (showLogo) {
            showToolbarLogo();
        } else {
            hideToolbarLogo();
        }
    }

    @Override
    public void setBackArrowVisibility(boolean showBackArrow) {
        if (showBackArrow) {
            showToolbarBackArrow();
        } else {
            hideToolbarBackArrow();
        }
    }

    private void populateWalletDetails() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            walletHistory = bundle.getParcelable("BUNDLE");
            // walletHistory is assigned before showWalletStatus runs, because that method reads
            // the field rather than taking the record as a parameter.
            setToolbarTitle(getCommentLabel(walletHistory.getWalletCommentId()));
            showWalletStatus(walletHistory.getWalletStatus());
            withdrawalIdView.setText(getResources().getString(R.string.text_id) + " " + walletHistory.getUniqueId());
            try {
                // Sets UTC on the shared server format before parsing, so the stored timestamp is
                // read as UTC. The change stays on the singleton for later users. On a
                // ParseException the date and time views keep their layout text and the rest of
                // the screen is still filled.
                DateFormats.getInstance().serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = DateFormats.getInstance().serverDateFormat.parse(walletHistory.getCreatedAt());
                transactionDateView.setText(DateFormats.getInstance().dateFormat.format(date));
                transactionTimeView.setText(DateFormats.getInstance().timeFormat.format(date));
            } catch (ParseException e) {
                AppLogger.handleException(WalletDetailActivity.class.getName(), e);
            }
            descriptionView.setText(walletHistory.getWalletDescription());

            // An exact rate of 1.0 hides both the tag and the value. Any other rate, e.g. 1.5, is
            // shown with four decimals as "1" + from code + " (1.5000" + to code + ")".
            if (walletHistory.getCurrentRate() == 1.0) {
                currentRateTagView.setVisibility(View.GONE);
                currentRateView.setVisibility(View.GONE);
            } else {
                NumberFormat formatter = new DecimalFormat("0.0000");
                currentRateTagView.setVisibility(View.VISIBLE);
                currentRateView.setVisibility(View.VISIBLE);
                currentRateView.setText(("1" + walletHistory.getFromCurrencyCode() + " (" + formatter.format(walletHistory.getCurrentRate()) + walletHistory.getToCurrencyCode() + ")"));
            }
        }
    }

    /**
     * Maps ids 1 to 4 to string resources. Any other id, including 0, leaves the title as the
     * literal "NA".
     */
    private String getCommentLabel(int walletCommentId) {
        String commentLabel = "NA";
        switch (walletCommentId) {
            case 1:
                commentLabel = getResources().getString(R.string.text_wallet_status_added_by_admin);
                break;
            case 2:
                commentLabel = getResources().getString(R.string.text_wallet_status_added_by_card);
                break;
            case 3:
                commentLabel = getResources().getString(R.string.text_wallet_status_added_by_referral);
                break;
            case 4:
                commentLabel = getString(R.string.text_wallet_status_amount_used_in_trip);
                break;
        }
        return commentLabel;
    }

    /**
     * Status 1 is an addition shown with "+" in the to-currency, and status 2 a deduction shown
     * with "-" in the from-currency. Both use the added-wallet value and the shared decimalFormat
     * from parseContent. Any other status leaves the amount, tag and total views as the layout set
     * them.
     */
    private void showWalletStatus(int walletStatus) {
        switch (walletStatus) {
            case 1:
                amountView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_wallet_added, null));
                amountTagView.setText(getResources().getString(R.string.text_added_amount));
                amountView.setText(("+" + parseContent.decimalFormat.format(walletHistory.getAddedWallet()) + " " + walletHistory.getToCurrencyCode()));
                totalWalletAmountView.setText((parseContent.decimalFormat.format(walletHistory.getTotalWalletAmount()) + " " + walletHistory.getToCurrencyCode()));
                break;
            case 2:
                amountView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_wallet_deduct, null));
                amountTagView.setText(getResources().getString(R.string.text_deducted_amount));
                amountView.setText(("-" + parseContent.decimalFormat.format(walletHistory.getAddedWallet()) + " " + walletHistory.getFromCurrencyCode()));
                totalWalletAmountView.setText((parseContent.decimalFormat.format(walletHistory.getTotalWalletAmount()) + " " + walletHistory.getFromCurrencyCode()));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the closing transition slides the previous screen in from the
        // left. This mirrors the right-to-left transition used when the screen was opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
