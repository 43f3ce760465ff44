package data.cache;

import b1.DataSource;
import b1.Key;

import com.bumptech.glide.load.data.DataFetcher;

import h1.ModelLoader;

import java.io.File;
import java.util.List;

import app.pool2.GlideTrace;

/**
 * Walks the cache keys and looks up each one's file in the disk cache. It tries model loaders on
 * that file until one fetcher is started, and reports results as DATA_DISK_CACHE.
 */
class DataCacheGenerator implements DataFetcherGenerator, DataFetcher.DataCallback {

    private File cacheFile;

    private final DecodeHelper helper;

    private Key sourceKey;

    private int modelLoaderIndex;

    private List modelLoaders;

    private final List cacheKeys;

    /**
     * Starts at -1 so the first increment selects index 0.
     */
    private int sourceIdIndex = -1;

    private final DataFetcherGenerator.FetcherReadyCallback callback;

    private volatile ModelLoader.LoadData loadData;

    DataCacheGenerator(
            final List cacheKeys,
            final DecodeHelper decodeHelper,
            final DataFetcherGenerator.FetcherReadyCallback callback
    ) {
        this.cacheKeys = cacheKeys;
        this.helper = decodeHelper;
        this.callback = callback;
    }

    DataCacheGenerator(final DecodeHelper decodeHelper, final DataFetcherGenerator.FetcherReadyCallback callback) {
        this(decodeHelper.c(), decodeHelper, callback);
    }

    private boolean hasNextModelLoader() {
        return this.modelLoaderIndex < this.modelLoaders.size();
    }

    /**
     * Returns true once a fetch has been started. sourceIdIndex and modelLoaderIndex persist
     * between calls, so each call resumes where the previous one stopped.
     */
    @Override
    public boolean a() {
        GlideTrace.a("DataCacheGenerator.startNext");

        boolean b;
        try {
            while (true) {
                List list = this.modelLoaders;
                b = false;
                if (list != null && this.hasNextModelLoader()) {
                    this.loadData = null;

                    // The post-increment means a later call continues after the loader already
                    // tried.
                    while (!b && this.hasNextModelLoader()) {
                        this.loadData =
                                ((ModelLoader) this.modelLoaders.get(this.modelLoaderIndex++)).b(
                                        this.cacheFile,
                                        this.helper.t(),
                                        this.helper.f(),
                                        this.helper.k()
                                );
                        if (this.loadData != null && this.helper.u(this.loadData.c.a())) {
                            // This object is the fetch callback, so the outcome arrives through d
                            // or f. The loop stops after the first started fetch.
                            this.loadData.c.e(this.helper.l(), this);
                            b = true;
                        }
                    }

                    return b;
                }

                ++this.sourceIdIndex;

                if (this.sourceIdIndex >= this.cacheKeys.size()) {
                    return false;
                }

                Key key = (Key) this.cacheKeys.get(this.sourceIdIndex);
                DataCacheKey dataCacheKey =
                        new DataCacheKey(key, this.helper.p());

                // Keys with no cached file leave the loaders unchanged, and the loop moves on to
                // the next key.
                this.cacheFile = this.helper.d().b(dataCacheKey);
                if (this.cacheFile != null) {
                    this.sourceKey = key;
                    this.modelLoaders = this.helper.j(this.cacheFile);
                    this.modelLoaderIndex = 0;
                }
            }

        } finally {
            // The trace section is closed on every return path.
            GlideTrace.e();
        }

    }

    @Override
    public void cancel() {
        // The volatile field is read once, so the null check and the cancel act on the same value.
        ModelLoader.LoadData loadData = this.loadData;
        if (loadData != null) {
            loadData.c.cancel();
        }
    }

    @Override
    public void d(final Exception exception) {
        this.callback.e(
                this.sourceKey,
                exception,
                this.loadData.c,
                DataSource.DATA_DISK_CACHE
        );
    }

    @Override
    public void f(final Object o) {
        // The source key is passed in both key positions.
        this.callback.b(
                this.sourceKey,
                o,
                this.loadData.c,
                DataSource.DATA_DISK_CACHE,
                this.sourceKey
        );
    }
}
