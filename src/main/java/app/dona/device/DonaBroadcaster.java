/*
 * Finds devices by UDP broadcast and sends configuration packets on the same port.
 * sendDonaBroadcast opens the socket, broadcasts a text signature and closes the socket two
 * seconds later. Replies that arrive in that window reach onReceive, which parses each one as
 * DeviceInfo JSON and hands it to the callback on the UI thread. sendData opens the socket, sends
 * one packet and closes it again in a background task. The callback is read at delivery time, so
 * it can be set or cleared at any moment, and while it is null, results are dropped.
 */
package app.dona.device;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONException;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

public final class DonaBroadcaster extends UdpBroadcaster implements SearchTask {
  /**
   * Its length of 13 bytes is also used in onReceive to recognise the echo of this broadcast.
   */
  private final String signature;
  private Function1<DeviceInfo, Unit> callback;

  public final Function1<DeviceInfo, Unit> getCallback() {
    return this.callback;
  }

  public final void setCallback(Function1<DeviceInfo, Unit> callback) {
    this.callback = callback;
  }

  public DonaBroadcaster(int port) {
    super(port);
    this.signature = "domobroadcast";
  }

  // default-argument constructor: bit 0 of the mask selects the default port 7777
  public DonaBroadcaster(int port, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? 7777 : port);
  }

  @Override
  public void sendDonaBroadcast() {
    AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext, Unit>() {
      @Override
      public final Unit invoke(AnkoAsyncContext asyncContext) {
        Intrinsics.checkNotNullParameter(asyncContext, "$this$doAsync");
        DonaBroadcaster donaBroadcaster = DonaBroadcaster.this;
        // start does nothing if the socket is already open, so repeated searches share one socket
        // and one receive loop.
        donaBroadcaster.start();
        byte[] bytes = donaBroadcaster.signature.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        donaBroadcaster.send(bytes);
        // The timer runs on a non-daemon thread; cancelling it after stop lets that thread end.
        Timer timer = new Timer("TimedDonaBroadcasterStop", false);
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            // Closing the socket makes the pending receive fail, which ends the receive loop in
            // UdpBroadcaster.
            DonaBroadcaster.this.stop();
            timer.cancel();
          }
        }, 2000L);
        return Unit.INSTANCE;
      }
    });
  }

  @Override
  public void onReceive(byte[] data) {
    try {
      Intrinsics.checkNotNullParameter(data, "data");
      // skips the own broadcast and 32-byte configuration packets
      if (data.length != this.signature.length() && data.length != 32) {
        // The filter uses size only, so any reply of exactly 13 or 32 bytes is dropped as well.
        final DeviceInfo deviceInfo;
        try {
          deviceInfo = new DeviceInfo(data);
        } catch (JSONException e) {
          // A reply that is not a JSON object is ignored without notice.
          return;
        }
        // This runs on the receive thread; the extra hop lets uiThread deliver the callback on the
        // main thread while the receive loop keeps going.
        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext, Unit>() {
          @Override
          public final Unit invoke(AnkoAsyncContext asyncContext) {
            Intrinsics.checkNotNullParameter(asyncContext, "$this$doAsync");
            final DonaBroadcaster donaBroadcaster = DonaBroadcaster.this;
            AsyncKt.uiThread(asyncContext, new Function1<DonaBroadcaster, Unit>() {
              @Override
              public final Unit invoke(DonaBroadcaster it) {
                Intrinsics.checkNotNullParameter(it, "it");
                Function1 callback = donaBroadcaster.getCallback();
                if (callback != null) {
                  callback.invoke(deviceInfo);
                }
                return Unit.INSTANCE;
              }
            });
            return Unit.INSTANCE;
          }
        });
      }
    } catch (Throwable undeclared) {
      // Rethrows the original throwable unchanged, without wrapping it.
      throw sneakyThrow(undeclared);
    }
  }

  /**
   * If a search is running, start reuses its socket and stop then closes it, which also ends that
   * search's receive loop early.
   */
  public final void sendData(final byte[] data) {
    Intrinsics.checkNotNullParameter(data, "data");
    AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext, Unit>() {
      @Override
      public final Unit invoke(AnkoAsyncContext asyncContext) {
        Intrinsics.checkNotNullParameter(asyncContext, "$this$doAsync");
        DonaBroadcaster donaBroadcaster = DonaBroadcaster.this;
        donaBroadcaster.start();
        donaBroadcaster.send(data);
        donaBroadcaster.stop();
        return Unit.INSTANCE;
      }
    });
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
