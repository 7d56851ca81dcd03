/*
 * Binds each FavouriteDriver to a row with the full name and a photo loaded from the image base
 * URL plus the driver's picture path. One removable flag, shared by every row, shows or hides all
 * remove buttons. A subclass decides what a removal does with the index it receives.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.models.datamodels.FavouriteDriver;

import java.util.ArrayList;

import utils.ApiConfig;
import utils.ImageLoader;

/**
 * Lists drivers with their photo and name; while removable, each row has a remove button whose
 * tap comes back through onItemRemove with the row's index.
 */
public abstract class FavouriteDriverAdapter extends RecyclerView.Adapter<FavouriteDriverAdapter.DriverViewHolder> {

    private ArrayList<FavouriteDriver> drivers;
    /**
     * Starts true, so the buttons show until setRemovable(false) is called.
     */
    private boolean removable = true;

    public FavouriteDriverAdapter(ArrayList<FavouriteDriver> drivers) {
        this.drivers = drivers;
    }

    public abstract void onItemRemove(int position);

    public void setRemovable(boolean removable) {
        this.removable = removable;
        // A full rebind is needed because visibility is applied only in onBindViewHolder; without
        // it, rows already on screen would keep the old state.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    @Override
    public DriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DriverViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_driver, parent, false));
    }

    @Override
    public void onBindViewHolder(DriverViewHolder holder, int position) {
        FavouriteDriver driver = drivers.get(position);
        holder.nameView.setText(driver.getFirstName() + " " + driver.getLastName());
        // The picture path is appended directly to the base URL, so it has to carry any separator
        // the base lacks. The ellipse drawable shows both while the photo loads and when the load
        // fails.
        ImageLoader.with(holder.itemView.getContext()).load(ApiConfig.IMAGE_BASE_URL + driver.getPicture())
                .placeholder(R.drawable.ellipse).error(R.drawable.ellipse).circleCrop().into(holder.photoView);
        holder.removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);
    }

    /**
     * Non-static so the remove listener can call the adapter's abstract onItemRemove.
     */
    class DriverViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView photoView;
        Button removeButton;

        DriverViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvDriverName);
            photoView = view.findViewById(R.id.ivDriverPhoto);
            removeButton = view.findViewById(R.id.btnRemoveDriver);
            // Set once per holder, so the index comes from getBindingAdapterPosition at tap time
            // rather than from the position at bind time.
            removeButton.setOnClickListener(v -> onItemRemove(getBindingAdapterPosition()));
        }
    }
}
