/*
 * A one-method interface called with each Event it is registered for.
 */
package events.api;

public interface Subscriber {
    void onEvent(Event event);
}
