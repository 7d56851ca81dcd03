/*
 * Shows one row per Parcel entry, with its receiver area as the title and its total amount,
 * through the parcel-price string, as the detail. A tap stores that area with AppPrefs.setToCity
 * and writes it into the host activity's receive-area text view, so the host layout must contain
 * that view.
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

import utils.AppPrefs;

/**
 * The areas of the parcel's city with their price; a tap makes the area the receiver's.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

    private final Context context;
    private final Activity activity;
    /**
     * Each entry stands for one area. The caller's list is kept by reference and read by position,
     * so a change to it needs a notify call on this adapter.
     */
    private final ArrayList<Parcel> areas;

    public AreaAdapter(Context context, Activity activity, ArrayList<Parcel> areas) {
        this.context = context;
        this.activity = activity;
        this.areas = areas;
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, int position) {
        // Captured as a final local so the listener keeps the area of the row bound now; each bind
        // replaces the listener, so a recycled holder never reports an older row.
        final String area = areas.get(position).getReceiverArea();
        holder.titleText.setText(area);
        holder.detailText.setText(context.getString(R.string.text_parcel_price, areas.get(position).getTotalAmount()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same preference CityAdapter empties when a new parcel city is
                // picked, which is how an area chosen for one city is dropped on a change of city.
                AppPrefs.setToCity(area);
                ((TextView) activity.findViewById(R.id.tvreceivearea)).setText(area);
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    static class AreaViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView detailText;

        AreaViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tvTitle);
            detailText = view.findViewById(R.id.tvDetail);
        }
    }
}
