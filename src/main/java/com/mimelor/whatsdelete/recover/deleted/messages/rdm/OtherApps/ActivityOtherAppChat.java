/*
 * Shows the stored chat items for one package, whose id arrives in the "pack" extra, in a vertical
 * list, and lets the user select items through a contextual action mode. onCreate wires the views,
 * registers a local receiver for the "refresh" action and starts a background load. Each refresh
 * broadcast re-queries ChatStore and replaces the adapter. updateActionMode opens or closes the
 * action mode from the adapter's selected count, and the static isSelectionMode flag and the
 * actionMode field are reset together by clearActionMode.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import java.util.List;

import app.recovery.ActionRouter;

import database.ChatStore;

import app.recovery.ui.ChatRecoveryAdapter;

import model.ChatItem;

public class ActivityOtherAppChat extends AppCompatActivity implements ActionMode.Callback {
    /**
     * Static, so every instance shares it; showChats and clearActionMode set it to false and
     * nothing in this class sets it to true.
     */
    public static boolean isSelectionMode = false;

    public String packageName;
    public List<ChatItem> chatList;

    private ChatStore chatStore;
    public Context context;

    public ChatRecoveryAdapter adapter;

    public RecyclerView recyclerView;
    public TextView emptyView;

    private ActionMode actionMode;

    /**
     * Registered in onCreate and unregistered in onDestroy, so refresh broadcasts reach it only
     * while the activity exists; each one starts an asynchronous reload.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onreceivelog", intent.getStringExtra("refresh"));
            reloadChats();
        }
    };

    /**
     * Queries ChatStore on a worker thread after a 200 ms pause, then sets an adapter on the main
     * thread only when rows exist. With zero rows only the empty view is shown and no adapter is
     * set.
     */
    private void loadChatsInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // If the thread is interrupted during this pause, the query is skipped and
                    // chatList keeps its previous value.
                    Thread.sleep(200);
                    chatStore = new ChatStore(context);
                    chatList = chatStore.getChats(packageName);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (chatList.size() > 0) {
                    adapter = new ChatRecoveryAdapter(context, chatList, packageName, chatStore, ActivityOtherAppChat.this,
                            actionMode);
                    recyclerView.setAdapter(adapter);

                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }


    /**
     * Runs the query on the calling thread, reuses an existing store, drops the action mode
     * reference and always sets an adapter, even for an empty list.
     */
    public void showChats() {
        isSelectionMode = false;
        actionMode = null;
        if (chatStore == null) {
            chatStore = new ChatStore(context);
        }
        chatList = chatStore.getChats(packageName);
        adapter = new ChatRecoveryAdapter(context, chatList, packageName, chatStore, ActivityOtherAppChat.this,
                actionMode);
        recyclerView.setAdapter(adapter);
        emptyView.setVisibility(chatList.isEmpty() ? View.VISIBLE : View.GONE);


    }

    /**
     * Queries through a new ChatStore, but the adapter gets the chatStore field, which may be the
     * store from an earlier load. The result is kept only in the local list, so the chatList field
     * is not updated.
     */
    public void reloadChats() {
        new AsyncTask<Void, Void, List<ChatItem>>() {
            @Override
            protected List<ChatItem> doInBackground(Void... voids) {

                return new ChatStore(context).getChats(packageName);
            }

            @Override
            protected void onPostExecute(List<ChatItem> chatList) {
                super.onPostExecute(chatList);
                if (chatList != null) {
                    emptyView.setVisibility(chatList.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter = new ChatRecoveryAdapter(context, chatList, packageName, chatStore,
                            ActivityOtherAppChat.this, actionMode);
                    recyclerView.setAdapter(adapter);
                }
            }
        }.execute();
    }

    /**
     * The action mode follows the selected count: the first selection starts it and a drop to zero
     * finishes and clears it. The title is refreshed on every call, so with 3 selected and the
     * mode already open only the title changes.
     */
    public void updateActionMode() {
        boolean isActionModeActive = adapter.getSelectedCount() > 0;
        if (isActionModeActive && actionMode == null) {
            actionMode = startSupportActionMode(this);
        } else if (!isActionModeActive && actionMode != null) {
            actionMode.finish();
            clearActionMode();
        }

        if (actionMode != null) {
            actionMode.setTitle(String.format(getString(R.string.items_selected), adapter.getSelectedCount()));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater menuInflater = actionMode.getMenuInflater();
        menuInflater.inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Keeps the copy and share items in the bar instead of the overflow menu.
        menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // The copy id opens the adapter's delete dialog and the share id selects all items;
        // returning false reports the click as not consumed.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_copy) {
            adapter.showDeleteDialog();
        } else if (itemId == R.id.action_share) {
            adapter.selectAll(true);
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        adapter.selectAll(false);
        clearActionMode();
    }

    /**
     * Resetting the reference lets the next selection start a fresh action mode.
     */
    public void clearActionMode() {
        isSelectionMode = false;
        if (actionMode != null) {
            actionMode = null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_one_chat);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.rv_chats);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));

        emptyView = findViewById(R.id.empty_view);
        // The receiver registration and the load below both use this context.
        context = ActivityOtherAppChat.this;


        // Without extras, packageName stays null and is passed to the store unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageName = extras.getString("pack");
        }

        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("refresh"));
        loadChatsInBackground();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // ActionRouter.onLeave runs before the default back handling.
        ActionRouter.onLeave(this);
        super.onBackPressed();
    }
}
