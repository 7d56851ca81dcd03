/*
 * Binds each Trip to a row titled from its source and destination addresses, with departure time
 * and seats in the detail line; rows have no click handling. Strings are resolved through each row
 * view's context, so the adapter keeps no context of its own.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.models.datamodels.Trip;

import java.util.ArrayList;

/**
 * The rider's scheduled trips (bus bookings): where from and to, when, which seats.
 */
public class TripAdapter extends RecyclerView.Adapter<TripAdapter.TripViewHolder> {

    private final ArrayList<Trip> trips;

    public TripAdapter(ArrayList<Trip> trips) {
        this.trips = trips;
    }

    @Override
    public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TripViewHolder holder, int position) {
        Trip trip = trips.get(position);
        // One format string joins both addresses, so their order and separator are set in
        // resources rather than here.
        holder.titleText.setText(holder.itemView.getContext().getString(R.string.text_from_to, trip.getSourceAddress(),
                trip.getDestinationAddress()));
        holder.detailText.setText(holder.itemView.getContext().getString(R.string.text_trip_row, trip.getDepartureTime(),
                trip.getSeats()));
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    /**
     * Static holder that caches the title and detail views found once per inflated row.
     */
    static class TripViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView detailText;

        TripViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tvTitle);
            detailText = view.findViewById(R.id.tvDetail);
        }
    }
}
