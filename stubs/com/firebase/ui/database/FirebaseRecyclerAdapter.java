/*
 * Stand-in for FirebaseUI Database: a RecyclerView adapter over the children of a query. Between
 * startListening and stopListening it follows the query and reports removed, inserted and changed
 * rows to RecyclerView.
 */
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private final List<T> models = new ArrayList<>();
    private boolean listening;
    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            update(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            options.query.addValueEventListener(listener);
        }
    }

    /** Stops following the query and empties the list. */
    public void stopListening() {
        options.query.removeEventListener(listener);
        listening = false;
        snapshots.clear();
        models.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, models.get(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    /**
     * Children keep their key order, so after the gone ones are removed the rest line up with the
     * new list: a different key at a position is a new child, an equal key with another value a
     * changed one.
     */
    private void update(DataSnapshot value) {
        List<DataSnapshot> fresh = new ArrayList<>();
        Set<String> freshKeys = new HashSet<>();
        for (DataSnapshot child : value.getChildren()) {
            fresh.add(child);
            freshKeys.add(child.getKey());
        }
        for (int i = snapshots.size() - 1; i >= 0; i--) {
            if (!freshKeys.contains(snapshots.get(i).getKey())) {
                snapshots.remove(i);
                models.remove(i);
                notifyItemRemoved(i);
            }
        }
        for (int i = 0; i < fresh.size(); i++) {
            DataSnapshot child = fresh.get(i);
            if (i < snapshots.size() && snapshots.get(i).getKey().equals(child.getKey())) {
                if (!Objects.equals(snapshots.get(i).getValue(), child.getValue())) {
                    snapshots.set(i, child);
                    models.set(i, options.parser.parseSnapshot(child));
                    notifyItemChanged(i);
                }
            } else {
                snapshots.add(i, child);
                models.add(i, options.parser.parseSnapshot(child));
                notifyItemInserted(i);
            }
        }
    }
}
