/*
 * Tracks resources in use, keyed by Key, through weak references so an unreferenced EngineResource
 * can be collected. A background thread started in the constructor blocks on the reference queue.
 * For each collected wrapper it removes the map entry, and when a strong copy of the raw resource
 * was kept it hands a new EngineResource to the listener's onResourceReleased. activate,
 * deactivate and get change the map under the instance lock. cleanupReference calls the listener
 * directly, so it relies on setListener having run before a retained resource comes back.
 */
package data.cache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class ActiveResources {

    /**
     * Passed to every weak reference; when false no raw resource is retained, so collection yields
     * no listener callback.
     */
    private final boolean isCacheable;

    /**
     * Maps Key to ResourceWeakReference and is guarded by this instance's lock.
     */
    final Map activeResources = new HashMap();

    /**
     * The collector enqueues a ResourceWeakReference here once its EngineResource becomes
     * unreachable; a reference cleared by release() is not enqueued.
     */
    private final ReferenceQueue resourceQueue = new ReferenceQueue();

    private final Executor executor;

    private EngineResource.ResourceListener listener;

    /**
     * Volatile so the cleanup thread sees a change made on another thread; its loop exits once
     * this is true.
     */
    private volatile boolean shutdown;

    static final class ResourceWeakReference extends WeakReference {

        final Key key;

        final boolean isCacheable;

        /**
         * Strong reference to the raw resource, or null; release() drops it.
         */
        Resource resource;

        ResourceWeakReference(
                final Key key,
                final EngineResource engineResource,
                final ReferenceQueue referenceQueue,
                final boolean isCacheable
            ) {
            super(engineResource, referenceQueue);
            this.key = Preconditions.checkNotNull(key);
            Resource rawResource = null;
            // A strong reference to the underlying resource is kept only when engineResource.isMemoryCacheable()
            // and isCacheable are both true, so it survives collection of the wrapper.
            if (engineResource.isMemoryCacheable() && isCacheable) {
                rawResource = Preconditions.checkNotNull(engineResource.getResource());
            }

            this.resource = rawResource;
            // This flag stores engineResource.isMemoryCacheable(), not the isCacheable argument.
            this.isCacheable = engineResource.isMemoryCacheable();
        }

        /**
         * Dropping the resource and clearing the referent means this wrapper is never enqueued and
         * yields no release callback.
         */
        void release() {
            this.resource = null;
            this.clear();
        }
    }

    /**
     * The single-thread executor is taken over by the blocking cleanup loop started in the other
     * constructor.
     */
    ActiveResources(final boolean isCacheable) {
        this(
                isCacheable,
                Executors.newSingleThreadExecutor(new ActiveResourcesThreadFactory())
            );
    }

    synchronized void activate(final Key key, final EngineResource engineResource) {
        final ResourceWeakReference resourceWeakReference = new ResourceWeakReference(
                key,
                engineResource,
                this.resourceQueue,
                this.isCacheable
        );

        // A prior wrapper for the same key is released, so only the newest one is tracked and the
        // old one produces no callback.
        final ResourceWeakReference removed =
                (ResourceWeakReference) this.activeResources.put(
                    key,
                resourceWeakReference
                );
        if (removed != null) {
            removed.release();
        }

    }

    void cleanReferenceQueue() {
        // resourceQueue.remove() blocks until a reference arrives; on interruption the flag is set
        // again and the loop continues while shutdown is false.
        while (!this.shutdown) {
            try {
                this.cleanupReference(
                        (ResourceWeakReference) this.resourceQueue.remove()
                );
            } catch (final InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

    }

    void cleanupReference(final ResourceWeakReference resourceWeakReference) {
        Resource resource;
        // The map removal and the read of the retained resource happen under the lock; the
        // listener is called after it is released.
        synchronized (this) {
            this.activeResources.remove(resourceWeakReference.key);
            // Wrappers for non-cacheable or already released resources end here, with only their
            // map entry removed.
            if (!resourceWeakReference.isCacheable) {
                return;
            }
            resource = resourceWeakReference.resource;
            if (resource == null) {
                return;
            }
        }

        // Rewraps the retained raw resource under the same key so the listener receives an
        // EngineResource.
        EngineResource engineResource =
                new EngineResource(
                        resource,
                        true,
                        false,
                        resourceWeakReference.key,
                        this.listener
                );
        this.listener.onResourceReleased(resourceWeakReference.key, engineResource);
    }

    synchronized void deactivate(final Key key) {
        final ResourceWeakReference resourceWeakReference =
                (ResourceWeakReference) this.activeResources.remove(
                        key
                );

        if (resourceWeakReference != null) {
            // The cleared reference never reaches the queue, so deactivation sends no release
            // callback.
            resourceWeakReference.release();
        }
    }

    /**
     * Returns null both when the key is absent and when the referent was already collected; the
     * second case also runs cleanupReference, which may call the listener while this lock is held.
     */
    synchronized EngineResource get(final Key key) {
        final ResourceWeakReference resourceWeakReference =
                (ResourceWeakReference) this.activeResources.get(
                        key
                );
        if (resourceWeakReference == null) {
            return null;
        } else {
            final EngineResource engineResource =
                    (EngineResource) resourceWeakReference.get();
            if (engineResource == null) {
                this.cleanupReference(resourceWeakReference);
            }

            return engineResource;
        }
    }

    void setListener(final EngineResource.ResourceListener listener) {
        // Takes the listener's lock and then this instance's lock before assigning.
        synchronized (listener) {
            synchronized (this) {
                this.listener = listener;
            }
        }
    }

    ActiveResources(final boolean isCacheable, final Executor executor) {
        this.isCacheable = isCacheable;
        this.executor = executor;
        // The cleanup loop starts at construction and keeps the executor's thread for as long as
        // it runs.
        executor.execute(
                new Runnable() {

                    @Override
                    public void run() {
                        ActiveResources.this.cleanReferenceQueue();
                    }
                }
        );
    }
}
