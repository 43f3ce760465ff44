/*
 * Builds object pools that wrap a SynchronizedPool with a factory for misses and a resetter
 * applied on release. LoggingPool.acquire takes a pooled object or creates a new one and clears
 * the recycled flag of Poolable objects; release sets that flag, resets the object and hands it to
 * the inner pool. createArrayListPool clears lists on release, while create uses a resetter that
 * does nothing.
 */
package app.pool2;

import android.util.Log;

import app.pool.Pool;
import app.pool.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {
    /**
     * A single shared instance; getNoopResetter casts it to any element type, which is sound
     * because it never touches its argument.
     */
    private static final Resetter<Object> noopResetter = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    private static final class LoggingPool<T> implements Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pool<T> pool;

        LoggingPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T t = (T) pool.acquire();
            // A null from the inner pool means it was empty, so the factory makes a fresh object.
            if (t == null) {
                t = factory.create();
                // Level 2 is Log.VERBOSE, so creation is logged only when verbose logging is
                // enabled for this tag.
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + t.getClass());
                }
            }
            if (t instanceof Poolable) {
                ((Poolable) t).getStateHolder().setRecycled(false);
            }
            return t;
        }

        @Override
        public boolean release(T t) {
            if (t instanceof Poolable) {
                ((Poolable) t).getStateHolder().setRecycled(true);
            }
            // The reset runs before the inner pool decides, so an object rejected by a full pool
            // is still reset and release returns false.
            resetter.reset(t);
            return pool.release(t);
        }
    }

    private static <T> Pool<T> createLoggingPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new LoggingPool(pool, factory, resetter);
    }

    private static <T> Resetter<T> getNoopResetter() {
        return (Resetter<T>) noopResetter;
    }

    public static Pool<List<Object>> createArrayListPool(int maxPoolSize) {
        return createLoggingPool(new SynchronizedPool(maxPoolSize), new Factory<List<Object>>() {
            @Override
            public List<Object> create() {
                return new ArrayList();
            }
        }, new Resetter<List<Object>>() {
            @Override
            public void reset(List<Object> list) {
                list.clear();
            }
        });
    }

    private static <T> Pool<T> withNoopResetter(Pool<T> pool, Factory<T> factory) {
        return createLoggingPool(pool, factory, getNoopResetter());
    }

    public static <T> Pool<T> create(int maxPoolSize, Factory<T> factory) {
        return withNoopResetter(new SynchronizedPool(maxPoolSize), factory);
    }

    public static Pool<List<Object>> createDefault() {
        // Keeps up to 20 cleared lists for reuse.
        return createArrayListPool(20);
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        StateHolder getStateHolder();
    }

    public interface Resetter<T> {
        void reset(T t);
    }
}
