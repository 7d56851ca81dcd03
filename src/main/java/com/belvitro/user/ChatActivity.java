/*
 * Runs a rider-to-driver chat stored in Firebase Realtime Database under a child of the root named
 * by the session's chat id. onCreate calls initFirebase first, which sets chatRef, chatId and the
 * UTC timestamp format that setupAdapter and sendMessage depend on. It then sets up the input and
 * builds ChatAdapter from a Firebase query on that chat node. The adapter listens for updates only
 * between onResume and onPause. Sending pushes a new key and writes a Message under it, and typing
 * turns the send button on or off.
 */
package com.belvitro.user;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.belvitro.user.adapter.ChatAdapter;
import com.belvitro.user.models.datamodels.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import base.BaseActivity;

import utils.AppLogger;
import utils.AppUtils;
import utils.LocationProvider;

/**
 * ChatActivity
 * This activity shows the Firebase chat window</br>
 */
public class ChatActivity extends BaseActivity implements LocationProvider.LocationProviderListener {

    private RecyclerView messagesList;
    private EditText messageInput;
    private Button sendButton;
    private ChatAdapter chatAdapter;
    private SimpleDateFormat dateFormat;

    /**
     * Child path of the chat in Firebase.
     **/
    private String chatId = "Demo";

    /**
     * Database root. It is null until initFirebase runs, and sendMessage checks for that.
     */
    private DatabaseReference chatRef;

    private void setupAdapter() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ChatActivity.this);

        // Stacking from the end keeps the newest messages at the bottom of the visible area.
        layoutManager.setStackFromEnd(true);

        // Each child snapshot is mapped onto a Message by Firebase's bean mapping.
        SnapshotParser<Message> parser = new SnapshotParser<Message>() {
            @Override
            public Message parseSnapshot(DataSnapshot snapshot) {

                return snapshot.getValue(Message.class);

            }
        };

        // The query covers the chat node's direct children, one per message key.
        DatabaseReference ref = chatRef.child(chatId);

        FirebaseRecyclerOptions<Message> options = new FirebaseRecyclerOptions.Builder<Message>().setQuery(ref, parser).build();
        chatAdapter = new ChatAdapter(this, options);

        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // itemCount is replaced by the adapter's total count. Example: with 10 items, the
                // new one at 9 and the last fully visible row 8, the list scrolls to 9. With row 5
                // the last fully visible one, the list stays where the rider scrolled it.
                itemCount = chatAdapter.getItemCount();
                // This is -1 when no row is fully visible, as on the first load, and the condition
                // below then scrolls to the end.
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

                // Scroll to the new item only when the list was already at its end
                if (lastVisiblePosition == -1 || (positionStart >= (itemCount - 1) &&
                        lastVisiblePosition == (positionStart - 1))) {
                    messagesList.scrollToPosition(itemCount - 1);
                }
            }
        });
        // The observer is registered before the adapter is attached, so the first batch of
        // inserted items is already handled.
        messagesList.setLayoutManager(layoutManager);
        messagesList.setAdapter(chatAdapter);
    }

    /**
     * Initializing the Date format and currently logged in user's Id.
     *
     **/
    private void initFirebase() {
        // The 'Z' is a literal, so it is correct only because the zone is set to UTC on the next
        // line. A send at 14:05 UTC is written as ...T14:05:00.000Z.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        chatRef = FirebaseDatabase.getInstance().getReference();
        // Replaces the "Demo" default. setupAdapter and sendMessage both read chatId, so this call
        // must come before them.
        chatId = userSession.getChatId();
    }

    /**
     * Sending the message to the Firebase database.
     *
     **/
    private void sendMessage() {
        if (chatRef != null) {
            // push() creates a unique, time-ordered key on the client. Without a key nothing is
            // written.
            String key = chatRef.child(chatId).push().getKey();
            if (!TextUtils.isEmpty(key)) {
                // The text is trimmed, and the send button is enabled only when the trimmed text
                // is non-empty.
                Message msg = new Message(key,
                        messageInput.getText().toString().trim(),
                        dateFormat.format(new Date()),
                        10,
                        false);
                AppLogger.debug(ChatActivity.class.getSimpleName(), "" + msg);
                // The write is asynchronous and the input is cleared at once. The new message
                // reaches the list through the adapter's listener, not from here.
                chatRef.child(chatId).child(key).setValue(msg);
                messageInput.setText("");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initToolbar();
        // The title joins the fixed label with the driver's first and last names from currentTrip.
        setToolbarTitle(getResources().getString(R.string.text_chat_to_driver)+" "+currentTrip.getProviderFirstName()+" "+currentTrip.getProviderLastName());
        initFirebase();

        messagesList = findViewById(R.id.rcvChat);
        sendButton = findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        // The button starts disabled and dimmed until the text watcher sees real text.
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.5f);

        messageInput = findViewById(R.id.messageEditText);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text made only of whitespace keeps the button disabled and dimmed, which matches
                // the trim in sendMessage.
                if (s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1f);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.5f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs after messagesList is found and initFirebase has set chatRef and chatId, all of
        // which it uses.
        setupAdapter();
    }

    public void markAsRead(String key) {
        // Sets the is_read child of the message stored under the given key in this chat to true.
        chatRef.child(chatId).child(key).child("is_read").setValue(true);
    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onApproved() {

    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the soft keyboard so it does not stay open on the previous screen.
        AppUtils.hideSoftKeyboard(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onNetworkStateChanged(boolean isConnected) {

    }

    @Override
    public void onGpsStateChanged(boolean isEnabled) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                sendMessage();
                break;
        }
    }

    @Override
    public void onPause() {
        // Stops Firebase updates while the screen is paused. onResume restarts them, so the list
        // syncs only while the screen is in front.
        if (chatAdapter != null) {
            chatAdapter.stopListening();
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (chatAdapter != null)
            chatAdapter.startListening();
    }
}
