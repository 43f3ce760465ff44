package data.cache;

import static org.junit.Assert.*;

import com.bumptech.glide.*;
import com.bumptech.glide.load.*;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.UnitModelLoader;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.file.FileDecoder;
import com.bumptech.glide.signature.*;

import java.io.File;
import java.util.*;

import org.junit.Test;

public class DataCacheTest {
    @Test
    public void activeResourcesHandCollectedResourcesToTheListener() {
        ActiveResources active = new ActiveResources(true, task -> { });
        List<Resource> released = new ArrayList<>();
        EngineResource.ResourceListener listener = (key, resource) -> released.add(resource.getResource());
        active.setListener(listener);
        Key key = new ObjectKey("k");
        Resource raw = new SimpleResource<>("v");
        EngineResource engineResource = new EngineResource(raw, true, true, key, listener);
        active.activate(key, engineResource);
        assertSame(engineResource, active.get(key));
        // as if the garbage collector took the wrapper
        ((ActiveResources.ResourceWeakReference) active.activeResources.get(key)).clear();
        assertNull(active.get(key));
        assertEquals(Collections.singletonList(raw), released);
        active.activate(key, engineResource);
        active.deactivate(key);
        assertNull(active.get(key));
        assertEquals(1, released.size());
    }

    @Test
    public void dataCacheGeneratorFetchesTheCachedFileOfTheFirstKeyThatHasOne() throws Exception {
        File file = File.createTempFile("cached", ".data");
        file.deleteOnExit();
        Key source = new ObjectKey("source");
        Key wanted = new DataCacheKey(source, EmptySignature.obtain());
        DiskCache disk = new DiskCache() {
            public File get(Key key) {
                return key.equals(wanted) ? file : null;
            }

            public void put(Key key, Writer writer) { }

            public void delete(Key key) { }

            public void clear() { }
        };
        Registry registry = new Registry()
                .append(File.class, File.class, UnitModelLoader.Factory.<File>getInstance())
                .append(File.class, File.class, new FileDecoder());
        DecodeHelper helper = new DecodeHelper(registry, "model", EmptySignature.obtain(), 1, 1, File.class,
                File.class, new Options(), Priority.NORMAL, disk);
        List<Object> ready = new ArrayList<>();
        DataCacheGenerator generator = new DataCacheGenerator(Arrays.asList(new ObjectKey("none"), source), helper,
                new DataFetcherGenerator.FetcherReadyCallback() {
                    public void onDataFetcherReady(Key key, Object data, DataFetcher fetcher, DataSource dataSource, Key attempted) {
                        ready.addAll(Arrays.asList(key, data, dataSource));
                    }

                    public void onDataFetcherFailed(Key key, Exception e, DataFetcher fetcher, DataSource dataSource) {
                        fail();
                    }
                });
        assertTrue(generator.startNext());
        assertEquals(Arrays.asList(source, file, DataSource.DATA_DISK_CACHE), ready);
        assertFalse(generator.startNext());
    }
}
