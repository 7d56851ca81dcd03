/*
 * Binds each EmergencyContact to a row and sends switch changes and delete taps out through two
 * abstract callbacks, which a subclass on the screen implements. Each callback receives the row's
 * adapter position at the moment of the event, not the position it had at bind time.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.models.datamodels.EmergencyContact;

import java.util.ArrayList;

/**
 * The rider's emergency contacts: name, phone, the always-share switch and a delete button; the
 * screen decides what the switch and the button do.
 */
public abstract class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.ContactViewHolder> {

    private final Context context;
    private final ArrayList<EmergencyContact> contacts;

    public EmergencyContactAdapter(Context context, ArrayList<EmergencyContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public abstract void onDeleteClick(int position);

    public abstract void onAlwaysShareChanged(int position, boolean isChecked);

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emergency_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ContactViewHolder holder, int position) {
        EmergencyContact contact = contacts.get(position);
        holder.nameView.setText(contact.getName());
        holder.phoneView.setText(contact.getPhone());
        // A recycled holder still carries the previous row's listener. Without removing it first,
        // the setChecked below would fire onAlwaysShareChanged as if the user had toggled it, and
        // for the wrong contact.
        holder.shareSwitch.setOnCheckedChangeListener(null);
        // Only a value of exactly 1 turns the switch on.
        holder.shareSwitch.setChecked(contact.getIsAlwaysShareRideDetail() == 1);
        // The position is read when the event fires, so rows inserted or removed above this one
        // after binding still give the right index; during a removal it may be -1.
        holder.shareSwitch.setOnCheckedChangeListener((button, isChecked) -> onAlwaysShareChanged(holder.getAdapterPosition(), isChecked));
        holder.deleteView.setOnClickListener(view -> onDeleteClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Static holder that caches the four views found once per inflated row.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView phoneView;
        final SwitchCompat shareSwitch;
        final View deleteView;

        ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvContactName);
            phoneView = itemView.findViewById(R.id.tvContactPhone);
            shareSwitch = itemView.findViewById(R.id.switchAlwaysShare);
            deleteView = itemView.findViewById(R.id.btnDeleteContact);
        }
    }
}
