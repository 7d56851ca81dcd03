/*
 * Binds each WalletHistory to a row with a signed, formatted amount and its description. One test
 * on walletStatus picks the sign, the colour and which currency code follows the amount.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.datamodels.WalletHistory;

import java.util.ArrayList;

import network.DateFormats;

/**
 * Lists the wallet's changes: the amount, added (status 1) or deducted, and the description.
 */
public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.WalletViewHolder> {

    private final Context context;
    private final ArrayList<WalletHistory> walletHistoryList;

    public WalletHistoryAdapter(Context context, ArrayList<WalletHistory> walletHistoryList) {
        this.context = context;
        this.walletHistoryList = walletHistoryList;
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WalletViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wallet_history, parent, false));
    }

    @Override
    public void onBindViewHolder(WalletViewHolder holder, int position) {
        WalletHistory history = walletHistoryList.get(position);
        // Only a status of exactly 1 counts as added; 0 and any other value take the deduct
        // branch.
        boolean isAdded = history.getWalletStatus() == 1;
        // For example, an added row with 25.5 shows "+", then 25.5 as the shared decimal format
        // renders it, a space and the to-currency code. A deducted row shows "-" and the
        // from-currency code.
        holder.amountText.setText((isAdded ? "+" : "-") + DateFormats.getInstance().decimalFormat.format(history.getAddedWallet())
                + " " + (isAdded ? history.getToCurrencyCode() : history.getFromCurrencyCode()));
        // Set on every bind, so a recycled row never keeps the colour of the row it showed before.
        holder.amountText.setTextColor(ContextCompat.getColor(context, isAdded ? R.color.color_app_wallet_added : R.color.color_app_wallet_deduct));
        holder.descriptionText.setText(history.getWalletDescription());
    }

    @Override
    public int getItemCount() {
        return walletHistoryList.size();
    }

    static class WalletViewHolder extends RecyclerView.ViewHolder {
        final MyFontTextView amountText, descriptionText;

        WalletViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tvWalletAmount);
            descriptionText = itemView.findViewById(R.id.tvWalletDescription);
        }
    }
}
