/*
 * Binds the ChatMessage list to rows and keeps the selection on the message objects themselves.
 * The static ActivityViewChat.inSelectionMode flag, turned on by a long press, decides whether a
 * plain tap toggles a message. Every change of selection ends with activity.updateActionMode.
 * deleteSelected removes the selected messages from ChatStore by id and from the shared list.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery.ActivityViewChat;

import java.util.ArrayList;
import java.util.List;

import database.ChatStore;

/**
 * The messages of one chat. A long press starts selection; in selection a tap toggles a message.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {
    private final Context context;
    private final List<ChatMessage> messages;
    private final ActivityViewChat activity;
    private final ChatStore chatStore;

    public ChatAdapter(Context context, List<ChatMessage> messages, ActivityViewChat activity, ActionMode actionMode, ChatStore chatStore) {
        this.context = context;
        this.messages = messages;
        this.activity = activity;
        this.chatStore = chatStore;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        holder.text.setText(message.getText());
        holder.time.setText(message.getDate() + " " + message.getTime());
        // Set on every bind, both ways, because recycled rows keep the colour of the message they
        // showed before.
        holder.itemView.setBackgroundColor(message.isSelected() ? ContextCompat.getColor(context, R.color.selected_row) : Color.TRANSPARENT);
        holder.itemView.setOnLongClickListener(view -> {
            ActivityViewChat.inSelectionMode = true;
            toggle(message);
            // Returning true consumes the long press, so the click listener does not also fire and
            // toggle the message back.
            return true;
        });
        holder.itemView.setOnClickListener(view -> {
            if (ActivityViewChat.inSelectionMode) {
                toggle(message);
            }
        });
    }

    private void toggle(ChatMessage message) {
        message.setSelected(!message.isSelected());
        notifyDataSetChanged();
        activity.updateActionMode();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Counts by scanning the whole list: for example, three messages with two selected give 2.
     */
    public int getSelectedCount() {
        int count = 0;
        for (ChatMessage message : messages) {
            if (message.isSelected()) {
                count++;
            }
        }
        return count;
    }

    public void setAllSelected(boolean selected) {
        for (ChatMessage message : messages) {
            message.setSelected(selected);
        }
        notifyDataSetChanged();
        // Outside selection mode, select-all only redraws and leaves the action mode untouched.
        if (ActivityViewChat.inSelectionMode) {
            activity.updateActionMode();
        }
    }

    /**
     * Deletes the selected messages from the store and from the list.
     */
    public void deleteSelected() {
        List<Long> ids = new ArrayList<>();
        // Iterates over a copy so that removing from messages inside the loop cannot throw
        // ConcurrentModificationException: for example, [a*, b, c*] leaves [b] and ids [a, c].
        for (ChatMessage message : new ArrayList<>(messages)) {
            if (message.isSelected()) {
                ids.add(message.id);
                messages.remove(message);
            }
        }
        // Store rows are deleted after the list is updated; with nothing selected the id list is
        // empty and no row is touched.
        chatStore.deleteMessages(ids);
        notifyDataSetChanged();
        activity.updateActionMode();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView text, time;

        MessageViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.messageText);
            time = view.findViewById(R.id.messageTime);
        }
    }
}
