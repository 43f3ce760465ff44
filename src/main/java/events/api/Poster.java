/*
 * A one-method interface that accepts an Event to post.
 */
package events.api;

public interface Poster {
    void post(Event event);
}
