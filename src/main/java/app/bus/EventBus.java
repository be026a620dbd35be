/*
 * Declares subscription to events by their class, delivered either directly or on a
 * caller-supplied Executor.
 */
package app.bus;

import java.util.concurrent.Executor;

public interface EventBus {

    <T> void subscribe(final Class<T>  type, final EventHandler<? super T> subscriber) ;

    <T> void subscribeOn(
            final Class<T>     type,
            final Executor     executor,
            final EventHandler<? super T> subscriber
    );
}
