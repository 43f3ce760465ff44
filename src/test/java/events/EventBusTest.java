package events;

import static org.junit.Assert.*;

import events.api.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EventBusTest {
    static final class Ping implements Event {
    }

    @Test
    public void eventsWaitForFlushThenReachSubscribersOnTheirExecutors() {
        List<Runnable> queued = new ArrayList<>();
        List<Event> onDefault = new ArrayList<>();
        List<Event> onOwn = new ArrayList<>();
        EventBus bus = new EventBus(queued::add);
        bus.register(Ping.class, onDefault::add);
        Ping early = new Ping();
        bus.post(early);
        assertTrue(queued.isEmpty());
        bus.flushPending();
        assertEquals(1, queued.size());
        queued.get(0).run();
        assertEquals(Collections.singletonList(early), onDefault);

        bus.registerWithExecutor(Ping.class, Runnable::run, onOwn::add);
        Ping late = new Ping();
        bus.post(late);
        assertEquals(Collections.singletonList(late), onOwn);
        assertEquals(2, queued.size());
    }
}
