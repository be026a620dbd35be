/*
 * Shows the chats that ChatStore holds for the package named by the "pack" argument. onCreateView
 * reads the argument and finds the views. onResume queries the store again and sets a new adapter
 * each time, so coming back from a chat shows chats captured in the meantime. A tap starts
 * ActivityViewChat with the chat name under "tv_Name" and the package under "pack".
 */
package ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery.ActivityViewChat;

import java.util.List;

import database.ChatStore;
import model.ChatItem;

/**
 * The Chats tab: the chats captured for the package in the "pack" argument. A tap opens the chat.
 */
public class ChatsFragment extends Fragment {
    private String packageName;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Returns a new fragment that carries pack in its arguments; the fragment it is called on is
     * not changed.
     */
    public ChatsFragment newInstance(String pack) {
        ChatsFragment fragment = new ChatsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pack", pack);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats, container, false);
        // The arguments bundle survives re-creation of the fragment, unlike a field set directly.
        packageName = getArguments().getString("pack");
        emptyView = view.findViewById(R.id.chatsEmpty);
        recyclerView = view.findViewById(R.id.chatsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new ChatStore is made on each resume; it opens the database through the application
        // context.
        List<ChatItem> chats = new ChatStore(requireContext()).getChats(packageName);
        // The empty message shows only when the package has no chats.
        emptyView.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.raw_chat_recovery_list_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // chats is the list fetched in this onResume; the adapter reads it by position and
                // never reloads it.
                ChatItem chat = chats.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(chat.getName());
                ((TextView) holder.itemView.findViewById(R.id.tv_date)).setText(chat.getDate());
                ((TextView) holder.itemView.findViewById(R.id.tv_time)).setText(chat.getTime());
                holder.itemView.setOnClickListener(v -> startActivity(new Intent(getContext(), ActivityViewChat.class)
                        .putExtra("tv_Name", chat.getName()).putExtra("pack", packageName)));
            }

            @Override
            public int getItemCount() {
                return chats.size();
            }
        });
    }
}
