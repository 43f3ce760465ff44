package data.cache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

/**
 * A resource in use, wrapped with whether the memory cache may keep it once it is released.
 */
final class EngineResource {
    private final Resource resource;
    private final boolean isMemoryCacheable;

    EngineResource(Resource resource, boolean isMemoryCacheable, boolean isRecyclable, Key key, ResourceListener listener) {
        this.resource = resource;
        this.isMemoryCacheable = isMemoryCacheable;
    }

    /** Whether the memory cache may keep the resource. */
    boolean isMemoryCacheable() {
        return isMemoryCacheable;
    }

    /** The wrapped resource. */
    Resource getResource() {
        return resource;
    }

    interface ResourceListener {
        /** The resource under key is no longer in use. */
        void onResourceReleased(Key key, EngineResource resource);
    }
}
