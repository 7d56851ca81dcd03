/*
 * Shows the name of each PickupPoint. A tap stores that name with AppPrefs.setPickUp, starts the
 * booking activity and finishes the host. Only the title view is bound, so the row's detail text
 * keeps its layout default.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.booking_activity;
import com.belvitro.user.models.datamodels.PickupPoint;

import java.util.ArrayList;

import utils.AppPrefs;

/**
 * The pickup points of a city; a tap makes the point the booking's pickup and goes back to the
 * search form, which searches with it.
 */
public class PickupAdapter extends RecyclerView.Adapter<PickupAdapter.PickupViewHolder> {

    private final Context context;
    private final Activity activity;
    private final ArrayList<PickupPoint> pickupPoints;

    public PickupAdapter(Context context, Activity activity, ArrayList<PickupPoint> pickupPoints) {
        this.context = context;
        this.activity = activity;
        this.pickupPoints = pickupPoints;
    }

    @Override
    public PickupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PickupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(PickupViewHolder holder, int position) {
        // Final so the listener keeps this row's name; each bind replaces the listener, so a
        // recycled holder never reports an older row's point.
        final String name = pickupPoints.get(position).getName();
        holder.titleText.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Written before the start, so the preference already holds the name when the
                // booking screen opens.
                AppPrefs.setPickUp(name);
                activity.startActivity(new Intent(activity, booking_activity.class));
                // Finishing takes the pickup list off the back stack, so back from the booking
                // form does not return to it.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return pickupPoints.size();
    }

    static class PickupViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        PickupViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tvTitle);
        }
    }
}
