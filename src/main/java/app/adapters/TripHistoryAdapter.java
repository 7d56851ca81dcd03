/*
 * Shows a user's trip history as trip rows mixed with date separator rows. Positions listed in
 * separatorPositions become separators, yet each position still reads the trip at the same index.
 * A separator therefore labels itself from that trip's create time as Today, Yesterday, or a month
 * name plus the time format. Trip rows show driver name, cost, display time, a cancellation note
 * and the driver photo. Tapping a completed trip opens TripHistoryDetailActivity.
 */
package app.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.TripHistoryActivity;
import com.belvitro.user.TripHistoryDetailActivity;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.datamodels.TripHistory;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import network.DateFormats;
import utils.ApiConfig;
import utils.AppLogger;
import utils.AppUtils;
import utils.CurrencyFormatter;
import utils.ImageLoader;

public class TripHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TripHistoryActivity activity;
    private ArrayList<TripHistory> trips;
    private DateFormats dateFormats;
    /**
     * This is the day-level format used to compare a separator's trip date with today and
     * yesterday.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Holds the adapter positions drawn as date separators rather than trip rows.
     */
    private TreeSet<Integer> separatorPositions;
    private CurrencyFormatter currencyFormatter;

    public TripHistoryAdapter(TripHistoryActivity activity, ArrayList<TripHistory> trips, TreeSet<Integer> separatorPositions) {
        this.activity = activity;
        this.trips = trips;
        this.separatorPositions = separatorPositions;

        // init must run before dateFormat is read, because the formats are set up from the
        // activity.
        dateFormats = DateFormats.getInstance();
        dateFormats.init(this.activity);

        dateFormat = dateFormats.dateFormat;
        currencyFormatter = CurrencyFormatter.getInstance(activity);

    }

    /**
     * Calendar rolls over month and year, so on 1 March this gives the last day of February,
     * formatted with dateFormat.
     */
    private String formatYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return dateFormat.format(calendar.getTime());
    }

    private void openTripDetail(String tripId, int unit, String currency) {
        Intent intent = new Intent(activity, TripHistoryDetailActivity.class);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("unit", unit);
        intent.putExtra("currency", currency);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A listed position is a separator (type 1), and every other position is a trip row (type
        // 0).
        return separatorPositions.contains(position) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The trip is fetched for both row kinds, because separators take their date from it.
        final TripHistory trip = trips.get(position);
        if (holder instanceof TripHistoryViewHolder) {

            // The number format follows each trip's currency code. In the formatted cost, "SOS" is
            // then replaced with "SHL".
            NumberFormat currencyFormat = currencyFormatter.getFormat(trip.getCurrencycode());

            ((TripHistoryViewHolder) holder).driverNameView.setText(trip.getFirstName() + " " + trip.getLastName());
            ((TripHistoryViewHolder) holder).costView.setText(currencyFormat.format(trip.getTotal()).replace("SOS", "SHL"));

            // The server time string is parsed and reformatted for display. On a parse failure the
            // error is logged and the time text keeps whatever the row showed before.
            try {
                ((TripHistoryViewHolder) holder).timeView.setText(DateFormats.getInstance().displayFormat.format(DateFormats.getInstance().serverDateFormat.parse(trip.getUserCreateTime())));
            } catch (ParseException e) {
                AppLogger.handleException(TripHistoryAdapter.class.getSimpleName(), e);
            }

            // A cancellation by either side shows the same you-canceled text. Otherwise the text
            // is cleared and hidden, so a recycled row drops it.
            if (trip.getIsTripCancelledByUser() == 1 || trip.getIsTripCancelledByProvider() == 1) {
                ((TripHistoryViewHolder) holder).canceledByView.setText(activity.getResources().getString(R.string.text_you_canceled_a_trip));
                ((TripHistoryViewHolder) holder).canceledByView.setVisibility(View.VISIBLE);
            } else {
                ((TripHistoryViewHolder) holder).canceledByView.setText("");
                ((TripHistoryViewHolder) holder).canceledByView.setVisibility(View.GONE);
            }

            // The photo path is appended to the base URL and loaded at 200 by 200, with the
            // ellipse drawable shown while loading and on error.
            ImageLoader.with(activity).load(ApiConfig.baseUrl + trip.getPicture())
                    .placeholder(R.drawable.ellipse).override(200, 200)
                    .error(R.drawable.ellipse).into(((TripHistoryViewHolder) holder).driverPhotoView);

        } else {

            // If parsing fails, separatorDate stays empty and matches neither today nor yesterday.
            // tripDate keeps the current time, so the label uses the current month and time.
            Date today = new Date();
            String currentDate = dateFormat.format(today);
            Date tripDate = new Date();
            String separatorDate = "";
            try {
                tripDate = DateFormats.getInstance().serverDateFormat.parse(trip.getUserCreateTime());
                separatorDate = dateFormat.format(tripDate);
            } catch (ParseException e) {
                AppLogger.handleException(TripHistoryAdapter.class.getSimpleName(), e);
            }
            // Today and yesterday are matched by comparing day strings from dateFormat, not
            // timestamps.
            if (separatorDate.equals(currentDate)) {
                ((DateSeparatorViewHolder) holder).dateSeparatorView.setText(activity.getString(R.string.text_today));
            } else if (separatorDate.equals(formatYesterday())) {
                ((DateSeparatorViewHolder) holder).dateSeparatorView.setText(activity.getString(R.string.text_yesterday));
            } else {
                ((DateSeparatorViewHolder) holder).dateSeparatorView.setText(AppUtils.getMonthName(Integer.valueOf(dateFormats.monthFormat.format(tripDate))) + " " + dateFormats.timeFormat.format(tripDate));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip_history, parent, false);
            return new TripHistoryViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_history_date, parent, false);
            return new DateSeparatorViewHolder(view);
        }

        // getItemViewType only returns 0 or 1, so this return is not reached.
        return null;
    }

    private class TripHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView driverNameView;
        TextView costView;
        TextView timeView;
        TextView canceledByView;
        ImageView driverPhotoView;
        LinearLayout itemLayout;

        public TripHistoryViewHolder(View view) {
            super(view);
            driverNameView = view.findViewById(R.id.tvHistoryDriverName);
            costView = view.findViewById(R.id.tvHistoryTripCost);
            timeView = view.findViewById(R.id.tvHistoryTripTime);
            canceledByView = view.findViewById(R.id.tvCanceledBy);
            driverPhotoView = view.findViewById(R.id.ivDriverPhotoDialog);
            itemLayout = view.findViewById(R.id.llHistory);
            // The whole row layout takes the tap, and this holder handles it.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llHistory:
                    // Only trips whose completed flag is 1 open the detail screen, with trip id,
                    // unit and currency as extras. Taps on other trips do nothing.
                    int position = getAdapterPosition();
                    if (trips.get(position).getIsTripCompleted() == 1) {
                        openTripDetail(trips.get(position).getTripId(), trips.get(position).getUnit(), trips.get(position).getCurrency());
                    }
                    break;
            }
        }
    }

    private class DateSeparatorViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView dateSeparatorView;

        public DateSeparatorViewHolder(View view) {
            super(view);
            dateSeparatorView = view.findViewById(R.id.tvDateSeparator);
        }
    }

}
