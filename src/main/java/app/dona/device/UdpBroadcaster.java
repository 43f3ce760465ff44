/*
 * Base class that owns one broadcast-enabled UDP socket bound to a fixed port. It sends datagrams
 * to a broadcast address and passes each received datagram to the subclass's onReceive from a
 * background loop. start opens the socket and launches the loop, and stop closes the socket and
 * clears the running flag; each returns early when already in that state. send does nothing while
 * the broadcaster is not running, so callers must call start first. The running flag and the
 * socket are shared between the caller's thread and the receive loop, and closing the socket is
 * what unblocks a pending receive.
 */
package app.dona.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

public abstract class UdpBroadcaster {
  public abstract void onReceive(byte[] data);

  /**
   * Created anew on each start; after stop it still refers to the closed socket until the next
   * start.
   */
  private DatagramSocket socket;
  private int port;
  /**
   * Set to true only after the socket is assigned, and read by send and by the receive loop.
   */
  private boolean running;

  public final boolean isRunning() {
    return this.running;
  }

  public UdpBroadcaster(int port) {
    this.port = port;
  }

  /**
   * Read once per instance from the system property "broadcast.address", falling back to the
   * limited broadcast address 255.255.255.255.
   */
  private final String broadcastAddress = System.getProperty("broadcast.address", "255.255.255.255");

  public final void send(byte[] data) {
    try {
      Intrinsics.checkNotNullParameter(data, "data");
      // Datagrams sent before start, or after stop, are discarded without an error.
      if (!this.running) {
        return;
      }
      DatagramPacket datagramPacket = new DatagramPacket(data, data.length, InetAddress.getByName(this.broadcastAddress), this.port);
      try {
        DatagramSocket datagramSocket = this.socket;
        if (datagramSocket == null) {
          // Not reached while running is true, since start assigns the socket before it sets the
          // flag.
          Intrinsics.throwUninitializedPropertyAccessException("socket");
          datagramSocket = null;
        }
        datagramSocket.send(datagramPacket);
      } catch (Error e) {
        String str = String.format("UdpBroadcaser:send:error: %s", Arrays.copyOf(new Object[]{e.getMessage()}, 1));
        Intrinsics.checkNotNullExpressionValue(str, "format(this, *args)");
        System.out.println(str);
      }
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  public final void start() {
    try {
      if (this.running) {
        return;
      }
      // If the port cannot be bound, the SocketException is rethrown and running stays false, so a
      // later start can try again.
      DatagramSocket datagramSocket = new DatagramSocket(this.port);
      this.socket = datagramSocket;
      datagramSocket.setBroadcast(true);
      DatagramSocket datagramSocket2 = this.socket;
      if (datagramSocket2 == null) {
        Intrinsics.throwUninitializedPropertyAccessException("socket");
        datagramSocket2 = null;
      }
      datagramSocket2.setReuseAddress(true);
      this.running = true;
      // One 1500-byte buffer is reused for every receive; longer datagrams are cut to 1500 bytes.
      final DatagramPacket datagramPacket = new DatagramPacket(new byte[1500], 1500);
      AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext, Unit>() {
        @Override
        public final Unit invoke(AnkoAsyncContext asyncContext) {
          Intrinsics.checkNotNullParameter(asyncContext, "$this$doAsync");
          UdpBroadcaster udpBroadcaster = UdpBroadcaster.this;
          // receives until stopped or until the socket fails (e.g. closed by stop())
          while (udpBroadcaster.isRunning()) {
            try {
              DatagramSocket datagramSocket = udpBroadcaster.socket;
              if (datagramSocket == null) {
                Intrinsics.throwUninitializedPropertyAccessException("socket");
                datagramSocket = null;
              }
              // Blocks until a datagram arrives or the socket is closed.
              datagramSocket.receive(datagramPacket);
              byte[] data = datagramPacket.getData();
              Intrinsics.checkNotNullExpressionValue(data, "rxbuf.data");
              // Copies indices 0 to length-1, so onReceive gets exactly the received bytes; an
              // empty datagram gives IntRange(0, -1) and an empty array.
              udpBroadcaster.onReceive(ArraysKt.sliceArray(data, new IntRange(0, datagramPacket.getLength() - 1)));
            } catch (IOException e) {
              // Any IOException ends the loop, including the one that close() in stop causes.
              break;
            }
          }

          return Unit.INSTANCE;
        }
      });
    } catch (Throwable undeclared) {
      throw sneakyThrow(undeclared);
    }
  }

  public final void stop() {
    // A second stop, or a stop before start, leaves everything unchanged.
    if (!this.running) {
      return;
    }
    try {
      // close() declares no SocketException; this keeps the handler below legal
      if (false) {
        throw (SocketException) null;
      }
      DatagramSocket datagramSocket = this.socket;
      if (datagramSocket == null) {
        Intrinsics.throwUninitializedPropertyAccessException("socket");
        datagramSocket = null;
      }
      datagramSocket.close();
    } catch (SocketException e) {
      String str = String.format("UdpBroadcaster::stop::error: ", Arrays.copyOf(new Object[]{e.getMessage()}, 1));
      Intrinsics.checkNotNullExpressionValue(str, "format(this, *args)");
      System.out.println(str);
    }
    // The loop checks this flag only between receives, so closing the socket above is what
    // actually stops it.
    this.running = false;
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
