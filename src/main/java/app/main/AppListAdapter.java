/*
 * Shows a list of apps as clickable cards and opens a chat screen for the tapped app. Binding puts
 * each item's name and icon into a row. A tap releases PermissionHelper, stores the row's position
 * in the adapter's position field and calls openChat. openChat asks the PermissionGate whether to
 * go ahead. If the gate refuses, it hands the gate a deferred grantAndOpen that broadcasts first
 * and then launches the same screen.
 */
package app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps.ActivityOtherAppChat;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery.ActivityWhatsApp;

import java.util.ArrayList;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows are read from this list by index, so the positions the RecyclerView reports must match
     * its indices.
     */
    private final ArrayList<AppItem> items;
    private final Context context;
    private final PermissionGate gate;
    /**
     * Written by the card click listener just before onItemClicked reads it; holds the layout
     * position of the last tapped row.
     */
    int position;

    /**
     * Decides whether a chat may open now; when it may not, the adapter hands it a Runnable to run
     * once access is granted.
     */
    public interface PermissionGate {
        boolean canProceed(boolean isWhatsApp, boolean isBusinessApp);
        void runWhenAllowed(Runnable runnable);
    }

    public AppListAdapter(Context context, ArrayList<AppItem> items, PermissionGate gate) {
        this.context = context;
        this.items = items;
        this.gate = gate;
    }

    private void openChat(int pos) {
        // Package names are compared exactly apart from case; both WhatsApp packages get the
        // WhatsApp screen, every other package the generic chat screen.
        boolean isWhatsApp = items.get(pos).packageName.equalsIgnoreCase("com.whatsapp");
        boolean isBusinessApp = items.get(pos).packageName.equalsIgnoreCase("com.whatsapp.w4b");

        if (gate.canProceed(isWhatsApp, isBusinessApp)) {
            launchChatActivity(isWhatsApp || isBusinessApp, pos);
        } else {
            // The flags and pos are captured now, so the deferred call opens the row that was
            // tapped even if it runs later.
            gate.runWhenAllowed(() -> grantAndOpen(isWhatsApp, isBusinessApp, pos));
        }
    }

    private void launchChatActivity(boolean isMessagingApp, int pos) {
        Intent i = isMessagingApp
                ? new Intent(context, ActivityWhatsApp.class)
                : new Intent(context, ActivityOtherAppChat.class);
        // The target screen receives the package name under the key pack; e.g. an item with
        // com.whatsapp.w4b sends that string to ActivityWhatsApp.
        i.putExtra("pack", items.get(pos).packageName);
        context.startActivity(i);
    }

    // Sends a local broadcast, then opens the chat screen
    private void grantAndOpen(boolean isWhatsApp, boolean isBusinessApp, int pos) {
        // One string resource serves as both the action and the extra key, and the extra's value
        // is "true".
        Intent intent = new Intent(context.getString(StringIds.broadcastAction));
        intent.putExtra(context.getString(StringIds.broadcastAction), "true");
        Y.a_2.b(context).d(intent);
        launchChatActivity(isWhatsApp || isBusinessApp, pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            AppViewHolder tempHolder = (AppViewHolder) holder;
            tempHolder.title.setText(items.get(position).appName);
            com.bumptech.glide.Glide.t(context).p(items.get(position).icon).t0(tempHolder.icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout and is an AppViewHolder.
        return new AppViewHolder(LayoutInflater.from(context)
                .inflate(LayoutIds.itemApp, parent, false));
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        CardView card;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ViewIds.appIcon);
            title = itemView.findViewById(ViewIds.appName);
            card = itemView.findViewById(ViewIds.appCard);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs the adapter to have been built with an Activity context; any
                    // other Context makes the tap throw ClassCastException.
                    PermissionHelper.release((Activity) getContext(AppListAdapter.this));
                    // Stored on the adapter first because the next line reads the adapter's
                    // position field.
                    getOuter().position = getLayoutPosition();
                    onItemClicked(AppListAdapter.this, position);
                }
            });
        }

        final AppListAdapter getOuter() {
            return AppListAdapter.this;
        }
    }

    static void onItemClicked(AppListAdapter adapter, int position) {
        adapter.openChat(position);
    }

    static Context getContext(AppListAdapter adapter) {
        return adapter.context;
    }
}
