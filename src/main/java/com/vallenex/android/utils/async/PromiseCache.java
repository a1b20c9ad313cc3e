/*
 * Keeps one Promise per key, made on demand by create(), and tracks it in two tiers. The mentioned
 * map and its reverse hold every promise handed out and not yet removed. The size-bounded LRU
 * holds only promises whose results exist. The package-level result callbacks look up a promise's
 * key and add it to the LRU, drop it, or mark it recently used. Leaving the LRU makes the promise
 * forget its result fully and passes the key and old value to onEntryRemoved.
 */
package com.vallenex.android.utils.async;

import androidx.collection.LruCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

public abstract class PromiseCache<K, V> {

    private static final String TAG = "PromiseCache";

    /**
     * Holds only fulfilled promises; its capacity is measured in the units returned by sizeOf(V).
     */
    private final LRU lru;
    /**
     * Every live promise by key; this map's monitor also guards mentionedReverse, so the two maps
     * stay in step.
     */
    private final Map<K, Promise<V>> mentioned;
    /**
     * Lets the result callbacks, which only have the promise, find its key; this depends on
     * Promise's equals and hashCode.
     */
    private final Map<Promise<V>, K> mentionedReverse;
    private final String concreteClass;

    public PromiseCache(final int size) {
        lru = new LRU(size);
        mentioned = new HashMap<>();
        mentionedReverse = new HashMap<>();
        concreteClass = getClass().getSimpleName();
    }

    /**
     * The LRU is checked first without taking the lock, then the full map under the lock, so at
     * most one promise is created per key between removals.
     */
    public Promise<V> get(K key) {
        final Promise<V> result = lru.get(key);
        if (result != null) {
            return result;
        }
        synchronized (mentioned) {
            final Promise<V> forgotten = mentioned.get(key);
            if (forgotten != null) {
                return forgotten;
            }
            Promise<V> p = create(key);
            // Links the promise to this cache, through an unchecked cast, so its result
            // notifications reach this instance.
            p.setCache((PromiseCache<Object, V>) this);
            mentioned.put(key, p);
            mentionedReverse.put(p, key);
            return p;
        }
    }

    public int size() {
        return lru.size();
    }

    /**
     * The LRU removal passes the entry to entryRemoved, which forgets the result and calls
     * onEntryRemoved; the promise is then detached from the cache.
     */
    public void remove(final K key) {
        synchronized (mentioned) {
            lru.remove(key);
            final Promise<V> result = mentioned.get(key);
            mentioned.remove(key);
            if (result != null) {
                mentionedReverse.remove(result);
                result.setCache(null);
            }
        }
    }

    /**
     * Clears only the LRU; promises stay in mentioned, so get returns the same promise, now
     * without its result.
     */
    public void evictAll() {
        lru.evictAll();
    }

    /**
     * Drops every promise and detaches each one, so a later get creates a fresh promise.
     */
    public void invalidate() {
        lru.evictAll();
        synchronized (mentioned) {
            for (Promise<V> p : mentioned.values()) {
                p.setCache(null);
            }
            mentioned.clear();
            mentionedReverse.clear();
        }
    }

    /**
     * Throws for a promise that this cache never created, or one that was removed or invalidated.
     */
    private K getKey(final Promise<V> p) {
        final K result;
        synchronized (mentioned) {
            result = mentionedReverse.get(p);
        }
        if (result == null) {
            throw new IllegalArgumentException("Result notification from promise not belonging to this cache");
        }
        return result;
    }

    /**
     * The LRU computes the size on put, so p must already be fulfilled or sizeOf throws.
     */
    void resultAppeared(final Promise<V> p) {
        lru.put(getKey(p), p);
    }

    void resultDisappeared(final Promise<V> p) {
        lru.remove(getKey(p));
    }

    /**
     * The lookup result is discarded; the call only moves the key to most-recently-used.
     */
    void resultAccessed(final Promise<V> p) {
        lru.get(getKey(p));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PromiseCache[mentioned=");
        synchronized (mentioned) {
            sb.append(mentioned.size());
        }
        sb.append(",lru=").append(lru);
        sb.append(']');
        return sb.toString();
    }

    protected abstract int sizeOf(V value);

    protected abstract Promise<V> create(K key);

    protected void onEntryRemoved(K key, V oldValue) {
        // to be overriden
    }

    private class LRU extends LruCache<K, Promise<V>> {

        LRU(int maxSize) {
            super(maxSize);
        }

        /**
         * The fulfilled flag and future are read together under the promise's lock, but get() is
         * called outside that lock.
         */
        @Override
        protected int sizeOf(K key, Promise<V> value) {
            final Future<V> f;
            synchronized (value) {
                if (!value.isFullfilled()) {
                    throw new IllegalStateException("Can't calculate size of unfulfilled promise! Outer class: " + concreteClass);
                }
                f = value.future;
            }
            try {
                final V v = f.get();
                return PromiseCache.this.sizeOf(v);
            } catch (Exception e) {
                throw new IllegalStateException("Unfullfilled promise", e);
            }
        }

        /**
         * When get() fails, v stays null, so onEntryRemoved can receive a null old value.
         */
        @Override
        protected void entryRemoved(boolean evicted, K key, Promise<V> oldValue, Promise<V> newValue) {
            V v = null;
            try {
                v = oldValue.future.get();
            } catch (Exception ignored) {
            }
            // free memory
            oldValue.forgetResult(Promise.Amnesia.FULL);
            PromiseCache.this.onEntryRemoved(key, v);
        }
    }

}
