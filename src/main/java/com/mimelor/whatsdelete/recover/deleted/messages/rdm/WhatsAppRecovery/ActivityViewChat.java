/*
 * Shows the messages of one chat and lets the user select them, delete them or select all of them.
 * The chat name and package come from the "tv_Name" and "pack" extras. LoadChatTask reads the
 * messages through ChatStore off the main thread, then builds a ChatAdapter that receives this
 * activity. updateActionMode starts or ends the selection action bar based on the adapter's
 * selected count. The ActionMode.Callback methods add the delete and select-all actions and clear
 * the selection when the bar closes.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import java.lang.ref.WeakReference;
import java.util.List;

import app.recovery.ActionRouter;

import database.ChatStore;

import ui.ChatAdapter;

import ui.ChatMessage;

public class ActivityViewChat extends AppCompatActivity implements ActionMode.Callback {

    /**
     * Static, so it is shared by every instance and readable without a reference to the activity.
     * exitSelectionMode sets it back to false.
     */
    public static boolean inSelectionMode = false;
    private ActionMode actionMode;
    private ChatAdapter adapter;
    private String chatName;
    private ChatStore chatLoader;


    // Update the actionMode text that shows number of items selected
    public void updateActionMode() {
        boolean isItemSelected;
        // There are three cases: with items selected and no bar, a bar is started; with nothing
        // selected while a bar exists, it is finished; otherwise the bar is left as it is. For
        // example, going from 1 selected to 0 finishes the bar, and the title is then skipped
        // because actionMode is null.
        if (adapter.getSelectedCount() > 0) isItemSelected = true;
        else isItemSelected = false;
        if (isItemSelected && actionMode == null)
            actionMode = ActivityViewChat.this.startSupportActionMode(ActivityViewChat.this);
        else if (!isItemSelected && actionMode != null) {
            // finish makes the framework call onDestroyActionMode, which clears the selection and
            // also calls exitSelectionMode.
            actionMode.finish();
            exitSelectionMode();
        }
        if (actionMode != null)
            actionMode.setTitle(String.format(getString(R.string.selected_items_text_template), adapter.getSelectedCount()));
    }

    // Async task to read and display the chat
    private class LoadChatTask extends AsyncTask<String, Void, List<ChatMessage>> {
        WeakReference<ActivityViewChat> activityRef;

        private LoadChatTask(WeakReference<ActivityViewChat> weakReference) {
            activityRef = weakReference;
        }

        public List<ChatMessage> doInBackground(String... strings) {
            // The store is kept in the activity's chatLoader field so the adapter built later gets
            // the same instance. strings[0] is the chat name and strings[1] the package, in the
            // order execute passes them.
            chatLoader = new ChatStore(activityRef.get().getApplicationContext());
            return chatLoader.getMessages(strings[0], strings[1]);
        }

        /**
         * Runs on the main thread. Any exception while setting up the list, including one from a
         * cleared activity reference, is caught and printed.
         */
        public void onPostExecute(List<ChatMessage> messageList) {
            super.onPostExecute(messageList);
            try {
                activityRef.get().findViewById(R.id.progressBar_Chats).setVisibility(View.GONE);
                RecyclerView recyclerView = activityRef.get().findViewById(R.id.RV_Chats);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityRef.get().getApplicationContext());
                // Stacking from the end opens the list at its last messages, the way a chat opens
                // at its bottom.
                linearLayoutManager.setStackFromEnd(true);
                recyclerView.setLayoutManager(linearLayoutManager);
                // actionMode is passed as it is at this moment, which is null unless a bar is
                // already open.
                adapter = new ChatAdapter(ActivityViewChat.this, messageList, ActivityViewChat.this, actionMode, chatLoader);
                recyclerView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadMessages() {
        // Starts a fresh load with the same arguments that onCreate uses.
        new LoadChatTask(new WeakReference(this)).execute(new String[]{chatName, getIntent().getStringExtra("pack")});
    }


    // Exit selection mode when the actionMode closes or when selection of items is cleared
    public void exitSelectionMode() {
        inSelectionMode = false;
        if (actionMode != null) {
            actionMode = null;
        }
    }

    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.delete:
                adapter.deleteSelected();
                break;
            case R.id.selectAll:
                adapter.setAllSelected(true);
                break;
        }
        // Returns false for both actions and does not finish the bar here.
        return false;
    }

    public void onBackPressed() {
        ActionRouter.onBack(this);
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_view);
        chatName = getIntent().getStringExtra("tv_Name");
        new LoadChatTask(new WeakReference(this)).execute(new String[]{chatName, getIntent().getStringExtra("pack")});
        Toolbar toolbar = findViewById(R.id.toolbar_Chat);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setTitle(chatName);
        setSupportActionBar(toolbar);
        setTitle(chatName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.chat_view_selected_menu, menu);
        return true;
    }

    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing every selection here keeps items from staying marked once the bar is closed,
        // whether by the user or by updateActionMode.
        adapter.setAllSelected(false);
        exitSelectionMode();
    }


    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Both actions are forced into the bar instead of an overflow menu.
        menu.findItem(R.id.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.selectAll).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
}
