/*
 * StateBroadcaster registers this as its receiver; holding the owner keeps it reachable while the
 * receiver stays registered.
 */
package app.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 将 {@link BroadcastReceiver} 的回调转发回给持有方。
 */
final class ForwardingReceiver extends BroadcastReceiver {
    final StateBroadcaster owner;

    ForwardingReceiver(StateBroadcaster owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        owner.handleIntent(context, intent);
    }
}
