/*
 * Shows one row per PackageInfo in the order given, and draws the icon and label from the
 * activity's PackageManager on each bind. The selected list holds package names and decides
 * whether the check shows. A tap flips the name's membership in that list, reports it through
 * activity.toggleSelection, and rebinds the row so the check follows. The list is changed in
 * place, so whoever passed it in sees the change.
 */
package adapter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps.ActivitySelectApp;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The select-apps grid: icon, label and a check for the selected packages. A tap toggles the
 * check and tells the activity.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private final List<PackageInfo> packages;
    private final ActivitySelectApp activity;
    /**
     * Package names that show a check; contains is a linear scan, run once per bind.
     */
    private final ArrayList<String> selected;

    public AppListAdapter(List<PackageInfo> packages, ActivitySelectApp activity, ArrayList<String> selected) {
        this.packages = packages;
        this.activity = activity;
        this.selected = selected;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_select_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        PackageManager manager = activity.getPackageManager();
        String packageName = packages.get(position).packageName;
        holder.icon.setImageDrawable(manager.getApplicationIcon(packages.get(position).applicationInfo));
        holder.label.setText(manager.getApplicationLabel(packages.get(position).applicationInfo));
        holder.check.setVisibility(selected.contains(packageName) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(view -> {
            // remove returns false when the name was absent, so one call both unchecks a checked
            // app and detects an unchecked one, which is then added: for example [a] becomes []
            // after a tap on a, and [a, b] after a tap on b.
            if (!selected.remove(packageName)) {
                selected.add(packageName);
            }
            activity.toggleSelection(packageName);
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon, check;
        final TextView label;

        AppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.appIcon);
            label = view.findViewById(R.id.appName);
            check = view.findViewById(R.id.appCheck);
        }
    }
}
