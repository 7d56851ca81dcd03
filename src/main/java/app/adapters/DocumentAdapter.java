/*
 * Binds each Document to a row with its name and an uploaded or not-uploaded label; rows have no
 * click handling, and the caller's list is kept by reference and read by position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.models.datamodels.Document;

import java.util.ArrayList;

/**
 * The documents the rider must upload, each with its name and whether it is uploaded.
 */
public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    private final Context context;
    private final ArrayList<Document> documents;

    public DocumentAdapter(Context context, ArrayList<Document> documents) {
        this.context = context;
        this.documents = documents;
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DocumentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_document, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
        Document document = documents.get(position);
        holder.nameView.setText(document.getName());
        // Only a flag of exactly 1 counts as uploaded; 0 or any other value shows not uploaded.
        // The string resource is resolved through the view's own context.
        holder.statusView.setText(document.getIsUploaded() == 1 ? R.string.text_uploaded : R.string.text_not_uploaded);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Static holder that caches the two text views so each bind does no view lookups.
     */
    static class DocumentViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView statusView;

        DocumentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvDocumentName);
            statusView = itemView.findViewById(R.id.tvDocumentStatus);
        }
    }
}
