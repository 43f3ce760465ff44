/*
 * Single-method callback that reports an event happened, with no payload.
 */
package app.dona.device;

public interface EventListener {
  void onEvent();
}
