package x5;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class d_2 extends MainCoroutineDispatcher implements Delay {
    private d_2() {
    }

    /**
     * Only delegates to the private constructor; the marker argument is never read.
     */
    public d_2(DefaultConstructorMarker constructorMarker) {
        this();
    }
}
