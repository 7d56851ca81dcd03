/*
 * Manages the user's saved cards and wallet on one screen. On creation it fetches cards, payment
 * gateways, wallet balance and the wallet-use flag in one request, and fills the cards and
 * gateways lists that back the recycler and spinner adapters. Tapping a card sends a set-default
 * request, and only a successful reply marks that card default locally. Deleting a card, topping
 * up the wallet and flipping the wallet-use switch each post their own request and update the
 * views from the reply. The launch extras decide whether back closes the screen or asks before
 * exiting.
 */
package com.belvitro.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CardAdapter;
import app.adapters.PaymentGatewayAdapter;

import com.belvitro.user.components.ConfirmDialog;
import com.belvitro.user.components.MyFontButton;
import com.belvitro.user.components.MyFontEdittextView;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.MyTitleFontTextView;
import com.belvitro.user.models.datamodels.Card;
import com.belvitro.user.models.datamodels.PaymentGateway;
import com.belvitro.user.models.responsemodels.AddWalletResponse;
import com.belvitro.user.models.responsemodels.CardsResponse;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import base.BaseActivity;

import network.ApiClient;
import network.ApiService;

import utils.AppLogger;
import utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {

    private RecyclerView cardRecyclerView;
    private MyFontEdittextView walletAmountInput;
    private LinearLayout submitWalletLayout;
    private MyTitleFontTextView noItemText;
    private MyFontButton btnSkipPayment, btnAddCard, btnWalletHistory;
    private MyFontTextView walletAmountText, submitWalletText;
    private SwitchCompat walletUsedSwitch;
    /**
     * Backing list shared by reference with the card adapter. It is cleared and refilled in place
     * so the adapter keeps seeing the same list object.
     */
    private ArrayList<Card> cards;
    private Spinner gatewaySpinner;
    private PaymentGatewayAdapter gatewayAdapter;
    /**
     * Shared with the spinner adapter in the same way and refilled in place by loadCards.
     */
    private ArrayList<PaymentGateway> paymentGateways;
    private CardAdapter cardAdapter;
    private LinearLayoutManager cardLayoutManager;
    /**
     * Position from the last card tap, or 0 after a default card is deleted. The set-default reply
     * reads it to decide which card to mark default, so it must hold the position of the card id
     * that was sent.
     */
    private int selectedCardIndex = 0;
    private LinearLayout addButtonLayout;

    /**
     * Both flags come from the launch extras. When either is true, the skip button is hidden and
     * back closes the screen instead of showing the exit dialog.
     */
    private boolean isOpenedFromDrawer;
    private boolean isFromInvoice = false;
    /**
     * Card used for wallet top-ups. It stays null until loadCards finds a default card or a
     * set-default succeeds, and while it is null the submit step asks the user to add a card.
     */
    private Card selectedCard;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_payment);
        // Lets the layout draw behind the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        initToolbar();
        setToolbarStyle(false, R.color.color_white, R.dimen.toolbar_elevation);

        // Initialize views
        btnSkipPayment = findViewById(R.id.btnSkipPayment);
        // Each clickable view is routed by its view id to the single onClick switch.
        btnSkipPayment.setOnClickListener(this);
        noItemText = findViewById(R.id.tvNoItem);
        btnAddCard = findViewById(R.id.btnAddCard);
        btnAddCard.setOnClickListener(this);
        walletAmountText = findViewById(R.id.tvWalletAmount);
        submitWalletText = findViewById(R.id.tvSubmitWalletAmount);
        submitWalletText.setOnClickListener(this);
        submitWalletLayout = findViewById(R.id.llSubmitWalletAmount);
        walletAmountInput = findViewById(R.id.etWalletAmount);
        walletUsedSwitch = findViewById(R.id.switchWalletUsed);
        gatewaySpinner = findViewById(R.id.spinnerPaymentGateWay);
        btnWalletHistory = findViewById(R.id.btnWalletHistory);
        addButtonLayout = findViewById(R.id.llAddButton);
        btnWalletHistory.setOnClickListener(this);
        walletUsedSwitch.setOnClickListener(this);

        // Created before setupCardRecycler, so the card adapter is bound to this exact list
        // instance. The spinner is likewise set up before loadCards, whose reply clears and
        // refills the gateway list.
        cards = new ArrayList<Card>();

        // Bundle.getBoolean returns false for a missing key. With neither flag set, the skip
        // button stays visible and back opens the exit dialog.
        if (getIntent() != null) {
            isOpenedFromDrawer = getIntent().getExtras().getBoolean("is_click_inside_drawer");
            isFromInvoice = getIntent().getExtras().getBoolean("is_from_invoice");
            if (isOpenedFromDrawer || isFromInvoice) {
                setToolbarTitle(getResources().getString(R.string.text_payments));
                btnSkipPayment.setVisibility(View.GONE);
            }
        }

        // Setup card recycler view
        setupCardRecycler();
        // Setup payment gateway spinner
        setupGatewaySpinner();

        // Load cards
        loadCards();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity again each time it returns to the foreground, so the network,
        // retry and logout handlers below receive events.
        setNetworkListener(this);
        registerCallbacks(this);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // A connected state closes the no-internet dialog and a disconnected state opens it.
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onLogout() {
        logout();
    }

    @Override
    public void onRetry() {
        retry();
    }

    @Override
    public void onBackNavigation() {
        // Toolbar back goes through onBackPressed, so the same panel-close and exit rules apply.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 33 is the request code given to AddCardActivity in onClick. A RESULT_OK return fetches
        // the list again so the new card appears.
        if (requestCode == 33 && resultCode == RESULT_OK) {
            loadCards();
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.hideSoftKeyboard(this);
        // Back first closes an open top-up panel. Otherwise it leaves (drawer or invoice launch)
        // or shows the exit dialog, so leaving with the panel open takes two presses.
        if (submitWalletLayout.getVisibility() == View.VISIBLE) {
            toggleWalletSubmitPanel(false);
        } else if (isOpenedFromDrawer || isFromInvoice) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            showExitDialog(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSubmitWalletAmount: {

                // The same label opens and submits the panel. The first tap shows the input, and a
                // tap while the panel is visible validates the input and sends it.
                if (submitWalletLayout.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                    try {
                        if (selectedCard != null) {
                            // Only an empty field or exactly "0" is rejected here. Text that
                            // Double.valueOf cannot parse, such as "abc", throws and reaches the
                            // catch below with the same message.
                            if (TextUtils.isEmpty(walletAmountInput.getText().toString()) || TextUtils.equals(walletAmountInput.getText().toString(), "0")) {
                                AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), this);
                            } else {
                                // The parsed amount is sent with an empty payment token and the
                                // selected card's id.
                                addWalletAmount(Double.valueOf(walletAmountInput.getText().toString()), "", selectedCard.getId());
                            }
                        } else {
                            AppUtils.showToast(getResources().getString(R.string.msg_plz_add_credit_card), this);
                        }
                    } catch (NumberFormatException e) {
                        AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), this);

                    }
                } else {
                    toggleWalletSubmitPanel(true);
                }
            }
            break;
            case R.id.btnAddCard:
                // Request code 33 matches the check in onActivityResult.
                startActivityForResult(new Intent(this, AddCardActivity.class), 33);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btnWalletHistory:
                openWalletHistory();
                break;
            case R.id.switchWalletUsed:
                // The switch has already flipped when the click arrives, so its new state is sent:
                // checked sends 1 and unchecked sends 0. The reply handler flips it back if the
                // update does not succeed.
                if (walletUsedSwitch.isChecked()) {
                    updateWalletUsage(1);
                } else {
                    updateWalletUsage(0);
                }
                break;

            case R.id.btnSkipPayment:
                // User type 1 goes through skipPayment; every other type opens home directly.
                if (userSession.getUserType() == 1) {
                    skipPayment();
                } else {
                    openHome(false);
                }
                break;
        }
    }

    /**
     * Binds the spinner to an empty gateway list that loadCards fills later. Both listener methods
     * are empty, so picking a gateway changes no state here.
     */
    private void setupGatewaySpinner() {
        paymentGateways = new ArrayList<PaymentGateway>();
        gatewayAdapter = new PaymentGatewayAdapter(this, paymentGateways);
        gatewaySpinner.setAdapter(gatewayAdapter);
        gatewaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupCardRecycler() {
        cardLayoutManager = new LinearLayoutManager(this);
        cardRecyclerView = findViewById(R.id.card_recycler_view);
        cardRecyclerView.setHasFixedSize(true);
        cardRecyclerView.setLayoutManager(cardLayoutManager);
        // The anonymous subclass supplies the adapter's delete and select callbacks, which lead to
        // the confirm dialog and the set-default request.
        cardAdapter = new CardAdapter(this, cards) {
            @Override
            public void onDelete(int index) {
                confirmDeleteCard(index);
            }

            @Override
            public void onSelect(int index) {
                // The index is stored before the request so the set-default reply can mark it.
                // Local default flags change only after the server confirms.
                selectedCardIndex = index;
                setDefaultCard(cards.get(selectedCardIndex).getId());
            }
        };
        cardRecyclerView.setAdapter(cardAdapter);
    }

    /**
     * The index is captured at tap time. Deletion runs only from the OK button; cancel just closes
     * the dialog.
     */
    private void confirmDeleteCard(final int index) {
        new ConfirmDialog(this, getResources().getString(R.string.text_delete_card), getResources().getString(R.string.msg_are_you_sure), getResources().getString(R.string.text_ok), getResources().getString(R.string.text_cancel)) {
            @Override
            public void onPositiveClick() {
                deleteCard(index);
                dismiss();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        }.show();
    }


    /**
     * Fetches cards, gateways, wallet balance and the wallet-use flag in one request and refreshes
     * all of them from the reply.
     */
    private void loadCards() {
        AppUtils.showProgress(PaymentActivity.this, getResources().getString(R.string.msg_waiting_for_getting_credit_cards), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getToken());

            // The JSON object is turned into a request body by ApiClient. The call runs
            // asynchronously, and its callbacks update the views.
            Call<CardsResponse> call = ApiClient.getClient().create(ApiService.class).getCards(ApiClient.toRequestBody(jsonObject));

            call.enqueue(new Callback<CardsResponse>() {
                @Override
                public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        CardsResponse res = response.body();
                        if (res.isSuccess()) {
                            // Both lists are cleared and refilled in place because the adapters
                            // hold these same list objects.
                            cards.clear();
                            cards.addAll(res.getCard());

                            paymentGateways.clear();
                            paymentGateways.addAll(res.getPaymentGateway());
                            gatewayAdapter.notifyDataSetChanged();

                            // The balance is formatted with the shared decimal format and followed
                            // by a space and the currency code. For example, a balance of 12.5
                            // with code EUR shows as the formatted number, then " EUR".
                            walletAmountText.setText(parseContent.decimalFormat.format(res.getWallet()) + " " + res.getWalletCurrencyCode());

                            // A flag of 1 checks the switch and any other value unchecks it.
                            // setChecked does not fire the click listener, so no wallet-usage
                            // request is sent from here.
                            walletUsedSwitch.setChecked(res.getIsUseWallet() == 1);
                            int size = cards.size();

                            if (size > 0) {
                                setCardsVisible(true);
                                // Selects the first card flagged default. For example, flags
                                // [0,1,1] select index 1. If no card is flagged, selectedCard
                                // keeps its previous value, which is null on the first load.
                                for (int i = 0; i < size; i++) {
                                    if (1 == cards.get(i).getIsDefault()) {
                                        selectCard(i);
                                        break;
                                    }
                                }
                            } else {
                                setCardsVisible(false);
                            }
                        }
                        AppUtils.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<CardsResponse> call, Throwable t) {
                    AppLogger.handleThrowable(PaymentActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(PaymentActivity.this);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    private void openWalletHistory() {
        Intent intent = new Intent(this, WalletHistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void addWalletAmount(double walletAmount, String paymentToken, String cardId) {
        // Shows progress with an empty message while the top-up request runs.
        AppUtils.showProgress(PaymentActivity.this, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("wallet", walletAmount);
            jsonObject.put("card_id", cardId);
            jsonObject.put("payment_token", paymentToken);
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getToken());

            Call<AddWalletResponse> call = ApiClient.getClient().create(ApiService.class).addWallet(ApiClient.toRequestBody(jsonObject));
            call.enqueue(new Callback<AddWalletResponse>() {
                @Override
                public void onResponse(Call<AddWalletResponse> call, Response<AddWalletResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        // Progress is hidden before branching, so the success and error paths both
                        // clear it.
                        boolean isSuccess = response.body().isSuccess();
                        AppUtils.hideProgress();
                        if (isSuccess) {
                            // The balance shown comes from the reply's wallet value, not from
                            // adding the entered amount locally.
                            walletAmountText.setText(parseContent.decimalFormat.format(response.body().getWallet()) + " " + response.body().getWalletCurrencyCode());
                            toggleWalletSubmitPanel(false);
                            AppUtils.showToast(response.body().getMessage(), PaymentActivity.this);
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<AddWalletResponse> call, Throwable t) {
                    AppLogger.handleThrowable(PaymentActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(PaymentActivity.this);

                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }


    /**
     * index is the adapter position captured when delete was tapped. It is read again in the
     * reply, so the list must not change between request and reply.
     */
    private void deleteCard(final int index) {
        AppUtils.showProgress(PaymentActivity.this, getResources().getString(R.string.msg_waiting_for_delete_card), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("card_id", cards.get(index).getId());
            jsonObject.put("token", userSession.getToken());
            jsonObject.put("user_id", userSession.getUserId());

            Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class).deleteCard(ApiClient.toRequestBody(jsonObject));

            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            // The default flag is read before removal because the element is gone
                            // afterwards. If the deleted card was the default and others remain,
                            // the first card becomes the new default. For example, deleting the
                            // default at index 2 of 3 sends set-default for the card now at index
                            // 0.
                            boolean isDefault = cards.get(index).getIsDefault() == 1;
                            cards.remove(index);
                            // notifyItemRemoved updates only the removed row instead of redrawing
                            // the whole list.
                            cardAdapter.notifyItemRemoved(index);
                            // Switches to the empty-state text once the last card is removed.
                            setCardsVisible(!cards.isEmpty());
                            AppUtils.hideProgress();
                            if (isDefault && !cards.isEmpty()) {
                                selectedCardIndex = 0;
                                setDefaultCard(cards.get(selectedCardIndex).getId());
                            }
                        } else {
                            AppUtils.hideProgress();
                            // 464: payment still pending for this card
                            if (response.body().getErrorCode() == 464) {
                                showPaymentPendingDialog();
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(PaymentActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(PaymentActivity.this);

                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Shown when deleteCard receives error 464. The positive button closes the dialog first and
     * then opens email.
     */
    private void showPaymentPendingDialog() {
        new ConfirmDialog(this, getResources().getString(R.string.text_payment_pending), getResources().getString(R.string.error_code_464), getResources().getString(R.string.text_email), getResources().getString(R.string.text_cancel)) {
            @Override
            public void onPositiveClick() {
                dismiss();
                openEmail();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        }.show();
    }


    /**
     * Asks the server to make cardId the default. On success it clears every local default flag,
     * sets the flag on selectedCardIndex and makes that card the selectedCard.
     */
    private void setDefaultCard(String cardId) {
        AppUtils.showProgress(PaymentActivity.this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("card_id", cardId);
            jsonObject.put("token", userSession.getToken());

            Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class).setDefaultCard(ApiClient.toRequestBody(jsonObject));

            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        // On a failed reply the local flags stay untouched, so the list keeps
                        // showing the previous default.
                        if (!response.body().isSuccess()) {
                            AppUtils.hideProgress();
                            AppUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
                            return;
                        }
                        // This reply marks selectedCardIndex rather than looking up cardId, so
                        // callers set that index before calling.
                        for (Card card : cards) {
                            card.setIsDefault(0);
                        }
                        cards.get(selectedCardIndex).setIsDefault(1);
                        selectCard(selectedCardIndex);
                        // When opened from an invoice, a confirmed card ends the flow: result code
                        // 1 is set and back navigation is triggered.
                        if (isFromInvoice) { setResult(1); onBackPressed(); }
                    }
                    // Reached for successful and invalid replies. The failure branch above hides
                    // progress itself and returns before this point.
                    AppUtils.hideProgress();
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(PaymentActivity.class.getSimpleName(), t);
                    AppUtils.showNetworkError(PaymentActivity.this);

                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Records the chosen card for top-ups and redraws the whole list so the rows reflect the
     * changed default flags.
     */
    private void selectCard(int index) {
        selectedCard = cards.get(index);
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the switch's new state. If the reply is not a success, the switch is reset to the
     * opposite of status; for example, status 1 resets it to unchecked.
     */
    private void updateWalletUsage(int status) {
        AppUtils.showProgress(PaymentActivity.this, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userSession.getUserId());
            jsonObject.put("token", userSession.getToken());
            jsonObject.put("is_use_wallet", status);

            Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class).updateWalletUsage(ApiClient.toRequestBody(jsonObject));

            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (parseContent.isValidResponse(response)) {
                        boolean isSuccess = response.body().isSuccess();
                        AppUtils.hideProgress();
                        if (!isSuccess) {
                            AppUtils.showErrorToast(response.body().getErrorCode(), PaymentActivity.this);
                            walletUsedSwitch.setChecked(status == 0);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.showNetworkError(PaymentActivity.this);
                    // the switch goes back to what the server still has
                    walletUsedSwitch.setChecked(status == 0);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Toggles between the card list and the empty-state text. When cards are shown, the skip
     * button's label changes to the continue text.
     */
    private void setCardsVisible(boolean isVisible) {
        if (isVisible) {
            noItemText.setVisibility(View.GONE);
            cardRecyclerView.setVisibility(View.VISIBLE);
            btnSkipPayment.setText(getResources().getString(R.string.text_continue_or_next));
            updateEmptyState(false);
        } else {
            noItemText.setVisibility(View.VISIBLE);
            cardRecyclerView.setVisibility(View.GONE);
            updateEmptyState(true);
        }

    }

    private void toggleWalletSubmitPanel(boolean visible) {
        // toggle wallet amount submit panel
        if (visible) {
            // Opening clears the old input, focuses it, hides the balance text and relabels the
            // action as submit. Closing restores the balance and the add label. onClick checks the
            // panel's visibility to pick its step.
            submitWalletLayout.setVisibility(View.VISIBLE);
            walletAmountInput.getText().clear();
            walletAmountInput.requestFocus();
            walletAmountText.setVisibility(View.GONE);
            submitWalletText.setText(R.string.text_submit);
        } else {
            submitWalletLayout.setVisibility(View.GONE);
            walletAmountText.setVisibility(View.VISIBLE);
            submitWalletText.setText(R.string.text_add);
        }
    }
}
