package events;

import java.util.Map;
import java.util.concurrent.Executor;

import events.api.Event;
import events.api.Subscriber;

/**
 * Delivers one event to one subscriber when its executor runs it.
 */
final class DispatchTask implements Runnable {
    private final Map.Entry<Subscriber, Executor> entry;
    private final Event event;

    DispatchTask(Map.Entry<Subscriber, Executor> entry, Event event) {
        this.entry = entry;
        this.event = event;
    }

    @Override
    public void run() {
        EventBus.dispatch(entry, event);
    }
}
