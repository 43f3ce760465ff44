/*
 * Caches the map's hash code and resets the cache in each overridden mutator, so the next hashCode
 * call recomputes it after any change made through them.
 */
package io;

public final class CachedHashMap extends androidx.collection.ArrayMap {
    // Cached hash code; 0 means not computed yet. Reset on every mutation.
    private int cachedHash;

    @Override
    public void clear() {
        this.cachedHash = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        // A map whose real hash is 0, such as an empty map, is recomputed on every call, because 0
        // also serves as the "not computed" marker.
        int i = this.cachedHash;
        if (i != 0) {
            return i;
        }
        int hashCode = super.hashCode();
        this.cachedHash = hashCode;
        return hashCode;
    }

    @Override
    public void putAll(androidx.collection.SimpleArrayMap map) {
        this.cachedHash = 0;
        super.putAll(map);
    }

    @Override
    public Object removeAt(int index) {
        this.cachedHash = 0;
        return super.removeAt(index);
    }

    @Override
    public Object setValueAt(int index, Object value) {
        this.cachedHash = 0;
        return super.setValueAt(index, value);
    }

    @Override
    public Object put(Object k, Object v) {
        this.cachedHash = 0;
        return super.put(k, v);
    }
}
