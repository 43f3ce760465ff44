/*
 * Equality, hash and disk digest all combine both keys, so two DataCacheKeys match only when their
 * source keys and their signatures both match.
 */
package data.cache;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * The disk cache key of a source's original data: the source key with the load's signature.
 */
final class DataCacheKey implements Key {
    private final Key sourceKey;
    private final Key signature;

    DataCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataCacheKey && sourceKey.equals(((DataCacheKey) o).sourceKey)
                && signature.equals(((DataCacheKey) o).signature);
    }

    @Override
    public int hashCode() {
        // The 31 multiplier weights sourceKey, so swapping the two keys usually changes the hash.
        return 31 * sourceKey.hashCode() + signature.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The source key goes into the digest before the signature; changing this order changes
        // every disk cache key.
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }
}
