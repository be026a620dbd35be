/*
 * Keeps a broadcast receiver registered while the broadcaster is active or has listeners, and fans
 * each state out to the listeners. ForwardingReceiver hands every intent to handleIntent, where a
 * subclass can turn it into a state and call dispatch.
 */
package app.state;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import core.StateHolder;
import util.ContextUtils;

/**
 * 用于分发状态的类。
 * {@code StateT} 对应需要派发的状态。
 */

public abstract class StateBroadcaster<StateT> {
    protected final StateHolder stateHolder;
    private final IntentFilter filter;
    private final Context context;

    // 在 active 或存在监听器时注册，否则为 null。
    @Nullable
    private ForwardingReceiver receiver = null;
    // 为 true 时即使没有监听器也保持接收器注册。
    private volatile boolean active = false;

    // 状态监听器。
    protected final Set<StateListener<StateT>> listeners = new HashSet<>();

    protected StateBroadcaster(StateHolder stateHolder, IntentFilter filter, Context context) {
        this.stateHolder = stateHolder;
        this.filter = filter;
        this.context = ContextUtils.resolve(context);
    }

    /* 一致性维护 */
    private void updateReceiver() {
        // 需要 listener（或者存在 active 标记），但是没有接收器，就新建一个
        if (((active || !listeners.isEmpty())) && receiver == null) {
            var r = new ForwardingReceiver(this);
            receiver = r;
            context.registerReceiver(r, filter);
        }
        // 没有 listener 且不存在 active 标记，但是存在接收器，就释放掉
        if (!active && listeners.isEmpty() && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 处理接收到的广播。
     */
    protected abstract void handleIntent(Context c, Intent intent);

    public final synchronized void dispatch(StateT state) {
        // Iterating over a copy means a listener that adds or removes listeners during its
        // callback causes no ConcurrentModificationException; such changes take effect from the
        // next dispatch.
        for (var listener : new HashSet<>(listeners)) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Synchronized so the flag change and the register/unregister decision happen together;
     * setting false while listeners remain keeps the receiver.
     */
    public final synchronized void setActive(boolean active) {
        this.active = active;
        updateReceiver();
    }

    public final synchronized boolean isRegistered() {
        return receiver != null;
    }

}
