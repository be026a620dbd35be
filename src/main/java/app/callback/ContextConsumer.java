/*
 * Takes a Context and a Callback; implementations may throw any Throwable.
 */
package app.callback;

import android.content.Context;

public interface ContextConsumer {
    void process(Context context, Callback callback) throws Throwable;
}
