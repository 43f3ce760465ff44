package events.api;

import java.util.concurrent.Executor;

/**
 * Where subscribers sign up for one event class, on the registry's default executor or their own.
 */
public interface Registry {
    void register(Class eventType, Subscriber subscriber);

    void registerWithExecutor(Class eventType, Executor executor, Subscriber subscriber);
}
