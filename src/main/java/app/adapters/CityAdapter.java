/*
 * Shows cities, with the region at the same index as detail when a region list is given, and turns
 * a tap into a choice stored through AppPrefs. On the parcel screen the tap updates the receiver
 * city and area views in place and asks that activity to reload. Elsewhere a hidden cityKey text
 * in the host decides which preference is written, and then the host is finished and replaced by
 * the parcel or the booking screen.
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

import com.belvitro.user.Parcel_Activity;
import com.belvitro.user.R;
import com.belvitro.user.home_booking;

import java.util.ArrayList;

import utils.AppPrefs;

/**
 * The cities (with their regions, when given). In CityListActivity a tap fills the end its
 * cityKey names ("0" the bus's departure, "1" its arrival, "3" the parcel's city) and goes back to
 * that form; on the parcel screen it picks the parcel's city and loads its areas. A new parcel
 * city drops the area chosen for the one before.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

    private final Context context;
    private final Activity activity;
    private final ArrayList<String> cities;
    /**
     * Null when the three-argument constructor is used; otherwise it is read at the same index as
     * cities, so it must be at least as long.
     */
    private final ArrayList<String> regions;

    public CityAdapter(Context context, Activity activity, ArrayList<String> cities) {
        this(context, activity, cities, null);
    }

    public CityAdapter(Context context, Activity activity, ArrayList<String> cities, ArrayList<String> regions) {
        this.context = context;
        this.activity = activity;
        this.cities = cities;
        this.regions = regions;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        final String city = cities.get(position);
        holder.titleText.setText(city);
        // The empty string also clears a region left on a recycled row.
        holder.detailText.setText(regions == null ? "" : regions.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parcel screen is handled in place and returns early, so it is neither
                // restarted nor finished.
                if (activity instanceof Parcel_Activity) {
                    AppPrefs.setSelectedCity(city);
                    AppPrefs.setToCity("");
                    ((TextView) activity.findViewById(R.id.tvtoCityReceiver)).setText(city);
                    ((TextView) activity.findViewById(R.id.tvreceivearea)).setText("");
                    ((Parcel_Activity) activity).loadParcels();
                    return;
                }
                // The key is read from the host's view at tap time, so the host layout must
                // contain cityKey. Any value other than 0 or 1 falls to the parcel branch below.
                String key = ((TextView) activity.findViewById(R.id.cityKey)).getText().toString();
                if (key.equals("0")) {
                    AppPrefs.setFromCity(city);
                } else if (key.equals("1")) {
                    AppPrefs.setToCity(city);
                } else {
                    AppPrefs.setSelectedCity(city);
                    AppPrefs.setToCity("");
                }
                // Only key 3 opens the parcel screen. For example, key "1" stores the city with
                // setToCity and opens the booking screen, and an unknown key stores a parcel city
                // but also opens the booking screen.
                activity.startActivity(new Intent(activity, key.equals("3") ? Parcel_Activity.class : home_booking.class));
                // Finishing takes the city list off the back stack, so back from the opened form
                // does not return to it.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    static class CityViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView detailText;

        CityViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tvTitle);
            detailText = view.findViewById(R.id.tvDetail);
        }
    }
}
