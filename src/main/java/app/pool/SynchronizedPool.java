/*
 * Makes acquire and release mutually exclusive by running each one under a single private lock
 * object, so concurrent callers never interleave inside SimplePool.
 */
package app.pool;

import kotlin.jvm.internal.Intrinsics;

public class SynchronizedPool extends SimplePool {
    private final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(Object instance) {
        Intrinsics.checkNotNullParameter(instance, "instance");
        synchronized (this.lock) {
            return super.release(instance);
        }
    }

    @Override
    public Object acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }
}
