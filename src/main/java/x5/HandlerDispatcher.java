/*
 * Abstract base for main-thread coroutine dispatchers that also support delays, constructed only
 * through the marker-taking constructor.
 */
package x5;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class HandlerDispatcher extends MainCoroutineDispatcher implements Delay {
    private HandlerDispatcher() {
    }

    public HandlerDispatcher(DefaultConstructorMarker constructorMarker) {
        this();
    }
}
