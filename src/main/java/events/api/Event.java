package events.api;

/**
 * Something posted on a Poster. Subscribers register for an event's exact class.
 */
public interface Event {
}
