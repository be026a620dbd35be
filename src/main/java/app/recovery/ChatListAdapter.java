/*
 * Shows apps as tappable cards with a title and an icon, and turns a tap into opening a chat
 * screen for that app's package. A tap first notifies ActionRouter. The PermissionCallback then
 * either lets the screen open at once or receives a deferred action that sends a local broadcast
 * before opening.
 */
package app.recovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps.ActivityOtherAppChat;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery.ActivityWhatsApp;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<AppInfo> items;
    private final Context context;
    int clickedPosition;

    private final PermissionCallback listener;

    public ChatListAdapter(
            Context context,
            ArrayList<AppInfo> homeSettingArray,
            PermissionCallback listener) {
        this.context = context;
        this.items = homeSettingArray;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatViewHolder) {
            ChatViewHolder threadHolder = (ChatViewHolder) holder;
            threadHolder.titleView.setText(items.get(position).title);
            // Glide loads asynchronously and cancels any earlier load into the same recycled
            // ImageView.
            Glide
                    .with(context)
                    .load(items.get(position).icon)
                    .into(threadHolder.avatar);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        return new ChatViewHolder(LayoutInflater.from(context).inflate(2131558569, parent, false));
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView avatar;
        TextView titleView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(2131361943);
            titleView = itemView.findViewById(2131361945);
            cardView = itemView.findViewById(2131361944);
            cardView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast needs the adapter to be built with an Activity context; any
                            // other Context throws ClassCastException here.
                            ActionRouter.onItemClick((Activity) context);
                            clickedPosition = getLayoutPosition();
                            handleClick(clickedPosition);
                        }
                    });
        }
    }

    private void handleClick(int position) {

        // Compared ignoring case; any other package counts as another app.
        boolean isWhatsApp = items.get(position).packageName.equalsIgnoreCase("com.whatsapp");
        boolean isWhatsAppBusiness = items.get(position).packageName.equalsIgnoreCase("com.whatsapp.w4b");

        // The deferred lambda captures position at tap time, so it opens whatever item sits at
        // that index when the listener runs it.
        if (listener.isPermitted(isWhatsApp, isWhatsAppBusiness)) {
            openChat(isWhatsApp || isWhatsAppBusiness, position);
        } else {
            listener.runWithPermission(() -> broadcastAndOpen(isWhatsApp, isWhatsAppBusiness, position));
        }
    }

    private void openChat(boolean isWhatsAppOrBusiness, int position) {
        Class<?> chatActivity;
        // Either of the two packages gets the first activity and all others get
        // ActivityOtherAppChat; both receive the package name under "pack".
        if (isWhatsAppOrBusiness) {
            chatActivity = ActivityWhatsApp.class;
        } else {
            chatActivity = ActivityOtherAppChat.class;
        }
        Intent intent = new Intent(context, chatActivity);
        intent.putExtra("pack", items.get(position).packageName);
        context.startActivity(intent);
    }


    private void broadcastAndOpen(boolean isWhatsApp, boolean isWhatsAppBusiness, int position) {
        // One string resource is both the action and the extra key, and the value is the text
        // "true", so receivers read it with getStringExtra. Delivery is asynchronous and stays in
        // this process, so the chat may start before receivers run.
        Intent intent = new Intent(context.getString(2131951977));
        intent.putExtra(context.getString(2131951977), "true");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        openChat(isWhatsApp || isWhatsAppBusiness, position);
    }

    /**
     * isPermitted answers for the tapped package; runWithPermission gets the deferred open action.
     */
    public interface PermissionCallback {
        boolean isPermitted(boolean isWhatsApp, boolean isWhatsAppBusiness);

        void runWithPermission(Runnable callback);
    }
}
