/*
 * Lists a city's vehicle types with image, name and a per-kilometre base price, and highlights the
 * type flagged isSelected. Selection lives in the CityType objects: a tap clears every flag, sets
 * the tapped one and rebinds all rows. With priceTypeFilter on, only types whose vehicle price
 * type is 1 stay visible, and the rest collapse to zero size. setPriceTypeFilter only stores the
 * flag, so rows change on the next bind.
 */
package app.adapters;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.MainDrawerActivity;
import com.belvitro.user.R;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.components.MyFontTextViewMedium;
import com.belvitro.user.models.datamodels.CityType;
import com.belvitro.user.models.datamodels.TypeDetails;

import java.util.ArrayList;

import utils.ApiConfig;
import utils.ImageLoader;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.VehicleTypeViewHolder> {

    private MainDrawerActivity activity;
    private boolean priceTypeFilter;
    private ArrayList<CityType> cityTypes;

    public VehicleTypeAdapter(MainDrawerActivity activity, ArrayList<CityType> cityTypes) {
        this.activity = activity;
        this.cityTypes = cityTypes;
    }

    @Override
    public int getItemCount() {
        return cityTypes.size();
    }

    @Override
    public void onBindViewHolder(VehicleTypeViewHolder holder, int position) {
        TypeDetails typeDetails = cityTypes.get(position).getTypeDetails();

        ImageLoader.with(activity).load(ApiConfig.baseUrl + typeDetails.getTypeImageUrl())
                .placeholder(R.drawable.ellipse).into(holder.vehicleImage);

        holder.typeText.setText(typeDetails.getTypename());
        // The cast truncates, so a base price of 12.9 shows "SHL 12 /KM ".
        holder.priceText.setText("SHL " + (int)cityTypes.get(position).getBasePrice() + " /KM ");

        // The divider's existing layout params object has its height edited in place.
        ViewGroup.LayoutParams params = holder.dividerView.getLayoutParams();
        // Both branches set text style, divider colour and divider height. A recycled row
        // therefore never keeps the look of its previous type.
        if (cityTypes.get(position).isSelected) {
            // setTextAppearance taking only a style id exists from API 23 (M). Older versions need
            // the overload that takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.typeText.setTextAppearance(R.style.TextAppearanceMedium);
            } else {
                holder.typeText.setTextAppearance(activity, R.style.TextAppearanceMedium);
            }
            holder.dividerView.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_theme_dark, null));
            params.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_2dp);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.typeText.setTextAppearance(R.style.TextAppearanceSmall);
            } else {
                holder.typeText.setTextAppearance(activity, R.style.TextAppearanceSmall);
            }
            holder.dividerView.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.brand_color, null));
            params.height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_div_height_1dp);
        }

        if (priceTypeFilter) {
            if (cityTypes.get(position).getVehiclePriceType() == 1) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.getLayoutParams().width = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_width);
                holder.itemView.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_height);
            } else {
                // Hidden rows are also sized 0 by 0 so they take no space in the list.
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.getLayoutParams().width = 0;
                holder.itemView.getLayoutParams().height = 0;
            }
        } else {
            // With the filter off, every type is shown.
            holder.itemView.setVisibility(View.VISIBLE);
            // A row hidden while the filter was on gets its size back.
            holder.itemView.getLayoutParams().width = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_width);
            holder.itemView.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_vehicle_type_height);
        }

        // A tap selects this type in place of the one selected before.
        holder.itemView.setOnClickListener(view -> {
            for (CityType cityType : cityTypes) {
                cityType.isSelected = false;
            }
            // The position is read at tap time from the holder, so the tapped row's current type
            // is the one selected.
            cityTypes.get(holder.getAdapterPosition()).isSelected = true;
            // A full refresh rebinds every row, so both the old and the new selection redraw.
            notifyDataSetChanged();
        });
    }

    @Override
    public VehicleTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false);
        return new VehicleTypeViewHolder(view);
    }

    /**
     * Only stores the flag. Rows show or hide once the adapter is next refreshed.
     */
    public void setPriceTypeFilter(boolean priceTypeFilter) {
        this.priceTypeFilter = priceTypeFilter;
    }

    public class VehicleTypeViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are found once per inflated row and reused on each bind.
         */
        ImageView vehicleImage;
        MyFontTextView priceText;
        MyFontTextViewMedium typeText;
        View dividerView;

        public VehicleTypeViewHolder(View view) {
            super(view);
            vehicleImage = view.findViewById(R.id.ivVehicle);
            priceText = view.findViewById(R.id.tvPrice);
            typeText = view.findViewById(R.id.tvVehicleTypeFancy);
            dividerView = view.findViewById(R.id.viewSelectDiv);
        }
    }
}
