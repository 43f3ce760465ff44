package app.dona.device;

/**
 * A search for the boards on the network: search() sends the discovery broadcast.
 */
public interface SearchTask {
  void sendDonaBroadcast();

  default void search() {
    sendDonaBroadcast();
  }
}
