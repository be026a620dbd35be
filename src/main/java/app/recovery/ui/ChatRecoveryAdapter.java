/*
 * Drives a RecyclerView of recovered chats, one row per ChatItem showing name, date, time and a
 * tick when selected. A tap either opens ActivityViewChat for that chat or, while the static
 * ActivityOtherAppChat.isSelectionMode flag is set, toggles the row; a long press sets that flag
 * and toggles too. selectedCount and actionMode are kept in step by toggleSelection, selectAll and
 * deleteSelected, and each of these reports back through activity.updateActionMode. Deleting runs
 * from showDeleteDialog to deleteSelected, which removes each selected chat from chatDb by name.
 */
package app.recovery.ui;

import app.recovery.ActionRouter;

import database.ChatStore;

import model.ChatItem;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps.ActivityOtherAppChat;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery.ActivityViewChat;

import java.util.ArrayList;
import java.util.List;

public class ChatRecoveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<ChatItem> chatList;
    private Context context;
    private String packageName;
    private ActivityOtherAppChat activity;
    /**
     * Running count, not recomputed from chatList; only toggleSelection, selectAll and
     * deleteSelected change it.
     */
    private int selectedCount = 0;
    /**
     * Title is refreshed in toggleSelection only while this is non-null; selectAll(true) in
     * selection mode sets it to null, after which toggles no longer retitle it.
     */
    androidx.appcompat.view.ActionMode actionMode;

    private String mediaType = "video";
    int layoutMode = 1;

    private ChatStore chatDb;

    /**
     * The list reference is kept as given, so deleteSelected's clear() also empties the caller's
     * list.
     */
    public ChatRecoveryAdapter(Context context, List<ChatItem> chatList, String packageName, ChatStore chatDb, ActivityOtherAppChat activity, androidx.appcompat.view.ActionMode actionMode) {
        this.context = context;
        this.chatList = chatList;
        this.packageName = packageName;
        this.chatDb = chatDb;
        this.activity = activity;
        this.actionMode = actionMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.raw_chat_recovery_list_item, parent, false);
        return new ChatViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    public void showDeleteDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.alert_dialog_delete_chat_message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK deletes and then closes the dialog; Cancel only closes it.
                deleteSelected();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Deletes every selected chat, then empties the whole list, including unselected rows. What
     * shows next depends on activity.showChats.
     */
    public void deleteSelected() {
        // A chat's name is the key passed to deleteChatGroup.
        List<String> selectedGroupIds = new ArrayList<>();

        for (int i = 0; i <= chatList.size() - 1; i++) {
            ChatItem chat = chatList.get(i);
            if (chat.isSelected()) {
                selectedGroupIds.add(chat.getName());
            }
        }

        for (int i = 0; i <= selectedGroupIds.size() - 1; i++) {
            // The database is opened again before every delete, once per selected name; with
            // nothing selected no database call is made, yet the list below is still cleared.
            chatDb.OpenDatabase(context);
            chatDb.deleteChatGroup(new String[]{selectedGroupIds.get(i)});
        }

        chatList.clear();
        selectedCount = 0;

        // The selection-mode flag is left as it is here; only the action mode UI is refreshed.
        if (ActivityOtherAppChat.isSelectionMode) {
            activity.updateActionMode();
        }

        activity.showChats();
        notifyDataSetChanged();

        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets every row to value and makes the count match, e.g. 5 rows with true gives 5, and false
     * gives 0.
     */
    public void selectAll(boolean value) {
        for (int i = 0; i <= chatList.size() - 1; i++) {
            ChatItem chat = chatList.get(i);
            chat.setSelected(value);
        }

        if (value) {
            selectedCount = chatList.size();
            if (ActivityOtherAppChat.isSelectionMode) {
                this.actionMode = null;
                activity.updateActionMode();
            }
        } else {
            selectedCount = 0;
            if (ActivityOtherAppChat.isSelectionMode) {
                activity.updateActionMode();
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Flips one row and moves the count by one, e.g. count 2 and a selected row gives 1. It does
     * not redraw the row, so callers follow it with notifyDataSetChanged.
     */
    public void toggleSelection(int position) {

        if (chatList.get(position).isSelected()) {
            chatList.get(position).setSelected(false);
            selectedCount--;
        } else {
            chatList.get(position).setSelected(true);
            selectedCount++;
        }

        if (actionMode != null) {
            actionMode.setTitle(String.format(context.getString(R.string.s_selected), getSelectedCount()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ChatViewHolder viewHolder = (ChatViewHolder) holder;

        // The listeners below capture this bind-time position; notifyDataSetChanged after each
        // change rebinds every row, so the captured positions are renewed.
        final ChatItem item = chatList.get(position);

        viewHolder.nameText.setText(item.getName());
        viewHolder.dateText.setText(item.getDate());
        viewHolder.timeText.setText(item.getTime());

        // Both branches are needed because holders are recycled and a reused view could still show
        // the previous row's tick.
        if (item.isSelected()) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
        }

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityOtherAppChat.isSelectionMode) {
                    toggleSelection(position);
                    activity.updateActionMode();
                    ChatRecoveryAdapter.this.notifyDataSetChanged();
                } else {
                    // Precondition: context must be an AppCompatActivity, or this cast throws
                    // ClassCastException.
                    ActionRouter.onItemClick((AppCompatActivity) context);
                    Intent intent = new Intent(context, ActivityViewChat.class);
                    // The extras "tv_Name" and "pack" carry the chat name and the packageName
                    // given to the constructor.
                    intent.putExtra("tv_Name", item.getName());
                    intent.putExtra("pack", packageName);
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The flag is set before toggling so later taps toggle instead of opening the
                // chat; returning true consumes the press so no click follows it.
                ActivityOtherAppChat.isSelectionMode = true;
                toggleSelection(position);
                activity.updateActionMode();
                ChatRecoveryAdapter.this.notifyDataSetChanged();
                return true;
            }
        });

    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, timeText, nameText;

        ConstraintLayout itemLayout;

        TextView subjectText;

        ImageView selectedIcon;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        private ChatViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tv_date);
            timeText = view.findViewById(R.id.tv_time);
            nameText = view.findViewById(R.id.tv_name);
            itemLayout = view.findViewById(R.id.list);
            subjectText = view.findViewById(R.id.tv_subject);
            selectedIcon = view.findViewById(R.id.sel);
        }
    }
}
