/*
 * Binds each Parcel to a row titled with its receiver area and city. The detail is only the
 * formatted price when receiverName is null, and otherwise a longer line joining receiver name,
 * status, creation time and that price. Rows have no click handling, and the activity given to the
 * constructor is not kept.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.models.datamodels.Parcel;

import java.util.ArrayList;

/**
 * Parcels, or the areas parcels go to: where to and the price, and for a parcel sent, to whom,
 * its state and when it was sent.
 */
public class ParcelAdapter extends RecyclerView.Adapter<ParcelAdapter.ParcelViewHolder> {

    private final Context context;
    private final ArrayList<Parcel> parcels;

    public ParcelAdapter(Context context, Activity activity, ArrayList<Parcel> parcels) {
        this.context = context;
        this.parcels = parcels;
    }

    @Override
    public ParcelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParcelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ParcelViewHolder holder, int position) {
        Parcel parcel = parcels.get(position);
        holder.titleText.setText(context.getString(R.string.text_parcel_place, parcel.getReceiverArea(), parcel.getReceiverCity()));
        // Formatted once and reused by both forms of the detail line.
        String price = context.getString(R.string.text_parcel_price, parcel.getTotalAmount());
        // A null receiver name selects the short form: an area entry with a total of 50 shows only
        // the price line. An empty but non-null name still takes the long form.
        holder.detailText.setText(parcel.getReceiverName() == null ? price : context.getString(R.string.text_parcel_row,
                parcel.getReceiverName(), parcel.getStatus(), parcel.getCreatedOn(), price));
    }

    @Override
    public int getItemCount() {
        return parcels.size();
    }

    static class ParcelViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView detailText;

        ParcelViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tvTitle);
            detailText = view.findViewById(R.id.tvDetail);
        }
    }
}
