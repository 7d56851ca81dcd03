/*
 * Binds each InvoiceItem to a three-column row of title, rate and price, setting each as the item
 * gives it with no formatting or click handling here. The list is kept by reference and read by
 * position.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.models.datamodels.InvoiceItem;

import java.util.List;

/**
 * The lines of a trip's bill, as DateFormats.buildInvoiceItems makes them.
 */
public class InvoiceItemAdapter extends RecyclerView.Adapter<InvoiceItemAdapter.ItemViewHolder> {

    private List<InvoiceItem> items;

    public InvoiceItemAdapter(List<InvoiceItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        InvoiceItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.rateView.setText(item.getRate());
        holder.priceView.setText(item.getPrice());
    }

    /**
     * Static holder that needs nothing from the adapter, only its three cached text views.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView rateView;
        TextView priceView;

        ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvInvoiceItemTitle);
            rateView = view.findViewById(R.id.tvInvoiceItemRate);
            priceView = view.findViewById(R.id.tvInvoiceItemPrice);
        }
    }
}
