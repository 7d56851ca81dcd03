/*
 * Binds chat messages from a Firebase-backed query into a list, where each row uses one item
 * layout that holds both a sent bubble and a received bubble. onCreateViewHolder inflates the row,
 * and the holder looks up its views once. onBindViewHolder then shows one bubble and hides the
 * other by message type, fills in the text and reformats the timestamp for display. It either
 * shows the read mark, or, for an unread received message, asks the chat activity to mark it read.
 */
package com.belvitro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.belvitro.user.ChatActivity;
import com.belvitro.user.R;
import com.belvitro.user.models.datamodels.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import network.DateFormats;

public class ChatAdapter extends FirebaseRecyclerAdapter<Message, ChatAdapter.ChatViewHolder> {

    private Context context;
    private ChatActivity activity;
    /**
     * Sent times are parsed with isoDateFormat and received times with
     * dateFormats.serverDateFormat. Both are then shown through displayDateFormat, which has no
     * time zone set and so formats in the device's default zone.
     */
    private SimpleDateFormat isoDateFormat, displayDateFormat;

    private DateFormats dateFormats;
    public ChatAdapter(ChatActivity activity, @NonNull FirebaseRecyclerOptions<Message> options) {
        super(options);
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The pattern quotes the Z as a literal, so without this UTC zone the trailing Z would be
        // ignored and the time read as device-local.
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.US);

        dateFormats = DateFormats.getInstance();
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull ChatViewHolder viewHolder, int position, @NonNull Message model) {
        // Type 10 takes the sent branch and every other value takes the received branch. Both
        // branches set both layouts' visibility because holders are reused, and a holder last
        // bound to the other kind would otherwise still show its old bubble.
        if (model.getType() == 10) {
            //Sent by me
            viewHolder.sentLayout.setVisibility(View.VISIBLE);
            viewHolder.receiveLayout.setVisibility(View.GONE);
            viewHolder.sentMessageText.setText(model.getMessage());
            try {
                Date d = isoDateFormat.parse(model.getTime());
                viewHolder.sentTimeText.setText(displayDateFormat.format(d));
            } catch (ParseException e) {
                // On a parse failure the time view is not updated and keeps whatever text it had
                // before.
                e.printStackTrace();
            }
            // The empty-string branch clears a read mark left behind by a reused holder.
            if (model.isIs_read())
                viewHolder.readStatusText.setText(R.string.text_read);
            else viewHolder.readStatusText.setText("");
        } else {
            //received
            viewHolder.sentLayout.setVisibility(View.GONE);
            viewHolder.receiveLayout.setVisibility(View.VISIBLE);

            viewHolder.receiveMessageText.setText(model.getMessage());
            try {
                Date d = dateFormats.serverDateFormat.parse(model.getTime());
                viewHolder.receiveTimeText.setText(displayDateFormat.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // This runs on every bind while the model still reports unread, so a row rebound
            // before the change comes back from the database calls markAsRead again.
            if (!model.isIs_read())
                activity.markAsRead(model.getId());
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        this.context = parent.getContext();
        return new ChatViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message, parent, false));
    }

    /**
     * Holds the row's views, looked up once when the holder is created so that binding makes no
     * findViewById calls.
     */
    protected class ChatViewHolder extends RecyclerView.ViewHolder {

        TextView receiveMessageText, sentMessageText, readStatusText;
        LinearLayout sentLayout, receiveLayout;
        TextView receiveTimeText, sentTimeText;


        public ChatViewHolder(View view) {
            super(view);
            receiveMessageText = view.findViewById(R.id.tvReceiveMessage);
            sentMessageText = view.findViewById(R.id.tvSentMessage);
            readStatusText = view.findViewById(R.id.tvRead);
            receiveTimeText = view.findViewById(R.id.tvReceiveTime);
            sentTimeText = view.findViewById(R.id.tvSentTime);
            receiveLayout = view.findViewById(R.id.llReceive);
            sentLayout = view.findViewById(R.id.llSent);
        }
    }
}
