/*
 * Declares one callback, onEvent, which takes a non-null Event.
 */
package events;

import androidx.annotation.NonNull;

public interface EventListener {
    void onEvent(@NonNull Event event);
}
