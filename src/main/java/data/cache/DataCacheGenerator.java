/*
 * Looks up cached data on disk for each source key in turn and starts a fetch with the first model
 * loader that can handle the cached file. startNext advances two cursors: sourceIdIndex over
 * cacheKeys, and modelLoaderIndex over the loaders for the current cache file. The started fetch
 * reports back through onDataReady or onLoadFailed. Each forwards the outcome to the
 * FetcherReadyCallback with the current sourceKey, marked as coming from the data disk cache.
 * cancel stops the fetcher of the latest load data.
 */
package data.cache;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.data.DataFetcher;

import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.List;

import com.bumptech.glide.util.pool.GlideTrace;

class DataCacheGenerator implements DataFetcherGenerator, DataFetcher.DataCallback {

    private File cacheFile;

    private final DecodeHelper helper;

    private Key sourceKey;

    private int modelLoaderIndex;

    /**
     * Null until a cache file is found, then the loaders for that file.
     */
    private List modelLoaders;

    private final List cacheKeys;

    /**
     * Starts at -1 so the first increment in startNext reads key 0.
     */
    private int sourceIdIndex = -1;

    private final DataFetcherGenerator.FetcherReadyCallback callback;

    /**
     * Written by startNext and read by cancel and the fetch callbacks; volatile makes each write
     * visible across threads.
     */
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
        this(decodeHelper.getCacheKeys(), decodeHelper, callback);
    }

    private boolean hasNextModelLoader() {
        return this.modelLoaderIndex < this.modelLoaders.size();
    }

    @Override
    public boolean startNext() {
        GlideTrace.beginSection("DataCacheGenerator.startNext");

        boolean started;
        try {
            while (true) {
                List list = this.modelLoaders;
                started = false;
                // Remaining loaders of the current file are tried first; if none were found yet or
                // all were used, control falls through to the next key.
                if (list != null && this.hasNextModelLoader()) {
                    this.loadData = null;

                    // With loaders [A, B], where A builds no load data and B has a load path, A is
                    // skipped, B starts, modelLoaderIndex becomes 2 and true is returned.
                    while (!started && this.hasNextModelLoader()) {
                        this.loadData =
                                ((ModelLoader) this.modelLoaders.get(this.modelLoaderIndex++)).buildLoadData(
                                        this.cacheFile,
                                        this.helper.getWidth(),
                                        this.helper.getHeight(),
                                        this.helper.getOptions()
                                );
                        if (this.loadData != null && this.helper.hasLoadPath(this.loadData.fetcher.getDataClass())) {
                            // This object is the fetch callback, so the outcome arrives through
                            // onLoadFailed or onDataReady. The loop stops after the first started fetch.
                            this.loadData.fetcher.loadData(this.helper.getPriority(), this);
                            started = true;
                        }
                    }

                    // When no loader of this file starts, false is returned without trying further
                    // keys.
                    return started;
                }

                ++this.sourceIdIndex;

                // Every key has been checked without a usable file, so nothing can start.
                if (this.sourceIdIndex >= this.cacheKeys.size()) {
                    return false;
                }

                Key key = (Key) this.cacheKeys.get(this.sourceIdIndex);
                // The lookup key combines the source key with the request signature, so a
                // different signature misses the entry.
                DataCacheKey dataCacheKey =
                        new DataCacheKey(key, this.helper.getSignature());

                this.cacheFile = this.helper.getDiskCache().get(dataCacheKey);
                // On a miss modelLoaders keeps its null or used-up list, so the loop moves on to
                // the next key.
                if (this.cacheFile != null) {
                    this.sourceKey = key;
                    this.modelLoaders = this.helper.getModelLoaders(this.cacheFile);
                    this.modelLoaderIndex = 0;
                }
            }

        } finally {
            // Ends the trace section on every return path, including the early returns.
            GlideTrace.endSection();
        }

    }

    @Override
    public void cancel() {
        ModelLoader.LoadData loadData = this.loadData;
        if (loadData != null) {
            loadData.fetcher.cancel();
        }
    }

    @Override
    public void onLoadFailed(final Exception exception) {
        this.callback.onDataFetcherFailed(
                this.sourceKey,
                exception,
                this.loadData.fetcher,
                DataSource.DATA_DISK_CACHE
        );
    }

    @Override
    public void onDataReady(final Object data) {
        // The source key is passed twice: once as the key of the data and once as the key that was
        // attempted.
        this.callback.onDataFetcherReady(
                this.sourceKey,
                data,
                this.loadData.fetcher,
                DataSource.DATA_DISK_CACHE,
                this.sourceKey
        );
    }
}
