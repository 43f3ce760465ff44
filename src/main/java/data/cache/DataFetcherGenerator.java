package data.cache;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

/**
 * Finds data for a load one source at a time and starts fetching it.
 */
interface DataFetcherGenerator {
    /** Starts the next fetch; false when there is nothing left to try. */
    boolean startNext();

    void cancel();

    interface FetcherReadyCallback {
        /** The fetcher found data for sourceKey. */
        void onDataFetcherReady(Key sourceKey, Object data, DataFetcher fetcher, DataSource dataSource, Key attemptedKey);

        /** The fetcher failed for attemptedKey. */
        void onDataFetcherFailed(Key attemptedKey, Exception exception, DataFetcher fetcher, DataSource dataSource);
    }
}
