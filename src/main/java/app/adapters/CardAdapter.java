/*
 * Binds each Card to a row whose text joins type, last four digits and expiry through one format
 * string, and shows a default marker only when the card's flag is 1. The adapter is abstract: a
 * subclass on the screen supplies onSelect and onDelete. Each view holder calls them from one
 * click listener that it shares between the row and its delete text.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvitro.user.R;
import com.belvitro.user.components.MyFontTextView;
import com.belvitro.user.models.datamodels.Card;

import java.util.ArrayList;

/**
 * Lists the saved cards with a marker on the default one. A tap on a row calls onSelect, a tap on
 * its delete button onDelete, each with the row's index.
 */
public abstract class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    private final Context context;
    private final ArrayList<Card> cards;

    public CardAdapter(Context context, ArrayList<Card> cards) {
        this.context = context;
        this.cards = cards;
    }

    public abstract void onDelete(int index);

    public abstract void onSelect(int index);

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        Card card = cards.get(position);
        holder.numberText.setText(context.getString(R.string.text_card_number, card.getCardType(), card.getLastFour(),
                card.getExpiryMonth(), card.getExpiryYear()));
        // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not a
        // card is the default; any flag other than 1 hides it.
        holder.defaultText.setVisibility(card.getIsDefault() == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Non-static so its click handler can call the adapter's abstract callbacks.
     */
    class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final MyFontTextView numberText, defaultText, deleteText;

        CardViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tvCardNumber);
            defaultText = itemView.findViewById(R.id.tvDefaultCard);
            deleteText = itemView.findViewById(R.id.tvDeleteCard);
            // Listeners are set once per holder, not per bind, so the index is read with
            // getAdapterPosition at tap time; while a row is being removed this can be
            // RecyclerView.NO_POSITION (-1).
            itemView.setOnClickListener(this);
            deleteText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The delete text's own listener takes its taps, so a tap on delete reaches onDelete
            // only and never also counts as a selection.
            if (view == deleteText) {
                onDelete(getAdapterPosition());
            } else {
                onSelect(getAdapterPosition());
            }
        }
    }
}
