package data.cache;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What one load asks of Glide: the model, its requested size and options, and the registry and
 * disk cache that serve it.
 */
final class DecodeHelper {
    private final Registry registry;
    private final Object model;
    private final Key signature;
    private final int width;
    private final int height;
    private final Class resourceClass;
    private final Class transcodeClass;
    private final Options options;
    private final Priority priority;
    private final DiskCache diskCache;

    DecodeHelper(Registry registry, Object model, Key signature, int width, int height, Class resourceClass,
            Class transcodeClass, Options options, Priority priority, DiskCache diskCache) {
        this.registry = registry;
        this.model = model;
        this.signature = signature;
        this.width = width;
        this.height = height;
        this.resourceClass = resourceClass;
        this.transcodeClass = transcodeClass;
        this.options = options;
        this.priority = priority;
        this.diskCache = diskCache;
    }

    /** The source keys of the model, each once: the keys its data may be cached under. */
    List getCacheKeys() {
        List keys = new ArrayList();
        for (Object loader : registry.getModelLoaders(model)) {
            ModelLoader.LoadData data = ((ModelLoader) loader).buildLoadData(model, width, height, options);
            if (data != null) {
                List candidates = new ArrayList(data.alternateKeys);
                candidates.add(0, data.sourceKey);
                for (Object key : candidates) {
                    if (!keys.contains(key)) {
                        keys.add(key);
                    }
                }
            }
        }
        return keys;
    }

    DiskCache getDiskCache() {
        return diskCache;
    }

    int getHeight() {
        return height;
    }

    List getModelLoaders(File file) {
        return registry.getModelLoaders(file);
    }

    Options getOptions() {
        return options;
    }

    Priority getPriority() {
        return priority;
    }

    Key getSignature() {
        return signature;
    }

    int getWidth() {
        return width;
    }

    /** Whether data of this class can be decoded into the resource and transcoded for the load. */
    boolean hasLoadPath(Class dataClass) {
        return registry.getLoadPath(dataClass, resourceClass, transcodeClass) != null;
    }
}
