/*
 * Binds each Routes entry to a row with the bus name as title and departure, arrival, price and
 * seat count in one formatted line. A tap starts the seat screen, copying the route's fields into
 * intent extras under fixed keys.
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
import com.belvitro.user.SeatsActivity;
import com.belvitro.user.models.datamodels.Routes;

import java.util.ArrayList;

/**
 * The buses of the day; a tap opens the bus's seat map.
 */
public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.RouteViewHolder> {

    private final Context context;
    private final Activity activity;
    private final ArrayList<Routes> routes;

    public RoutesAdapter(Context context, Activity activity, ArrayList<Routes> routes) {
        this.context = context;
        this.activity = activity;
        this.routes = routes;
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RouteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        // Final so the click listener reads the route bound to this position now, not whichever
        // route the holder shows later.
        final Routes route = routes.get(position);
        holder.titleText.setText(route.getBusName());
        holder.detailText.setText(context.getString(R.string.text_route_row, route.getDepartureTime(), route.getArrivalTime(),
                route.getPrice(), route.getBusSeats()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each value travels under a fixed string key, so the seat screen has to read the
                // same names with the same types; renaming a key here breaks that lookup.
                Intent intent = new Intent(activity, SeatsActivity.class);
                intent.putExtra("price", route.getPrice());
                intent.putExtra("busName", route.getBusName());
                intent.putExtra("departure", route.getDeparture());
                intent.putExtra("arrival", route.getArrival());
                intent.putExtra("departuretime", route.getDepartureTime());
                intent.putExtra("arrivaltime", route.getArrivalTime());
                intent.putExtra("route_date", route.getRouteDate());
                intent.putExtra("route_id", route.getId());
                intent.putExtra("transitPrice", route.getTransitPrice());
                intent.putExtra("busSeats", route.getBusSeats());
                // Unlike the city and pickup lists, the host is not finished, so back from the
                // seat screen returns to this list.
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    static class RouteViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView detailText;

        RouteViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tvTitle);
            detailText = view.findViewById(R.id.tvDetail);
        }
    }
}
