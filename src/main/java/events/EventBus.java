/*
 * Delivers posted events to the subscribers registered for the event's exact runtime class, each
 * through the executor stored with its registration. Registrations live in a map from event class
 * to a map of subscriber to executor, and this object's lock guards the outer map. Events posted
 * before flushPending is first called are buffered in pending. flushPending replays them through
 * post, and from then on post hands one DispatchTask per subscriber to that subscriber's executor.
 */
package events;

import events.api.Event;
import events.api.Poster;
import events.api.Registry;
import events.api.Subscriber;

import com.google.firebase.components.Preconditions;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Registry, Poster {

    private final Executor executor;

    /**
     * Keyed by exact class, so a subscriber registered for a supertype never receives subclass
     * events. The inner maps are concurrent so that post can iterate them outside the lock.
     */
    private final Map<
            Class, Map<
            Subscriber, Executor>>
            subscribers = new HashMap<>();

    EventBus(Executor executor) {
        this.executor = executor;
    }

    /**
     * Calls the subscriber on the calling thread and ignores the executor held in the entry.
     */
    public static void dispatch(
            Map.Entry<Subscriber, Executor> entry, Event event) {
        EventBus.deliver(entry, event);
    }

    private synchronized Set<
            Map.Entry<Subscriber, Executor>>
    subscribersFor(Event event) {
        Map<Subscriber, Executor> eventBusListeners =
                subscribers.get(event.getClass());
        if (eventBusListeners == null) {
            return Collections.emptySet();
        }

        return eventBusListeners.entrySet();
    }

    private static void deliver(
            Map.Entry<Subscriber, Executor> entry,
            Event event) {
        Subscriber subscriber = entry.getKey();

        subscriber.onEvent(event);
    }

    @Override
    public void register(
            Class eventType, Subscriber subscriber) {
        registerWithExecutor(eventType, executor, subscriber);
    }

    @Override
    public synchronized void registerWithExecutor(
            Class eventType,
            Executor executor,
            Subscriber subscriber) {
        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);

        // Registering the same subscriber twice for one type keeps a single entry and replaces its
        // executor.
        if (!subscribers.containsKey(eventType)) {
            subscribers.put(eventType, new ConcurrentHashMap<>());
        }
        subscribers.get(eventType).put(subscriber, executor);
    }

    /**
     * Non-null from construction, so every event posted before the first flush is buffered; it
     * stays null after that flush.
     */
    private Queue pending = new ArrayDeque();

    void flushPending() {
        Collection oldPending;

        // The swap happens under the lock but the replay happens outside it, so no subscriber runs
        // while the lock is held. A second flush finds null and does nothing.
        synchronized(this) {
            oldPending = pending;
            if (pending != null) pending = null;
            else oldPending = null;
        }

        if (oldPending != null) {
            for (Object pendingEvent :
                    oldPending) {

                // pending is now null, so each replayed event goes straight to dispatch in queue
                // order.
                post((Event) pendingEvent);
            }
        }
    }

    public void post(Event event) {
        Preconditions.checkNotNull(event);

        synchronized(this) {
            // Events are queued until the pending queue has been flushed.
            if (pending != null) {
                pending.add(event);
                return;
            }
        }

        for (Map.Entry<Subscriber, Executor>
                entry : subscribersFor(event)) {
            Executor executor = entry.getValue();

            executor.execute(
                    new DispatchTask(entry, event));
        }
    }
}
