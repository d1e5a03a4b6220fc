/*
 * Keeps keyed values in one insertion-ordered map, guarded by the instance lock. ifCacheExist
 * decides freshness and drops a stale key on read; get and getCacheTime go through it. put moves a
 * key to the end, then removes expired entries and after them the oldest ones until the size limit
 * holds.
 */
package com.dratebex.zawagapp.LibsG.General;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache shared by the whole process. Entries expire ttl milliseconds after they were
 * put; when more than maxItems are stored, the oldest entries are dropped first.
 *
 * The first getInstance call creates the cache with its limits; later calls return the same
 * cache, so clear() empties it for every screen.
 */
public class TimedCache {
    private static TimedCache mInstance = null;

    private final int maxItems;
    private final long ttlMs;
    // Insertion order: put() removes and re-adds a key, so the first entry is always the oldest.
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

    private static class CacheItem {
        final Object value;
        final long cacheTime;

        CacheItem(Object value, long cacheTime) {
            this.value = value;
            this.cacheTime = cacheTime;
        }
    }

    private TimedCache(int maxItems, long ttlMs) {
        // A limit of zero or less becomes 1, so the cache always keeps at least the newest entry.
        this.maxItems = maxItems > 0 ? maxItems : 1;
        this.ttlMs = ttlMs;
    }

    public static synchronized TimedCache getInstance(int maxItems, long ttlMs) {
        if (mInstance == null) {
            mInstance = new TimedCache(maxItems, ttlMs);
        }
        return mInstance;
    }

    private boolean isExpired(CacheItem item, long now) {
        // Strictly greater: with ttlMs 1000 and a put at 5000, the entry is fresh at 6000 and
        // expired at 6001; a negative ttl expires every entry at once.
        return now - item.cacheTime > ttlMs;
    }

    private void removeExpired(long now) {
        Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            if (isExpired(it.next().getValue(), now)) {
                it.remove();
            }
        }
    }

    public synchronized boolean ifCacheExist(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            return false;
        }
        if (isExpired(item, System.currentTimeMillis())) {
            items.remove(key);
            return false;
        }
        return true;
    }

    /**
     * Returns the stored value, or null when the key is missing or its entry has expired.
     */
    public synchronized Object get(String key) {
        // ifCacheExist has already removed an expired entry, so the second lookup runs only for a
        // live key, and the lock is held across both.
        return ifCacheExist(key) ? items.get(key).value : null;
    }

    /**
     * Stores the value with the current time, replacing any entry under the same key.
     */
    public synchronized void put(String key, Object value) {
        long now = System.currentTimeMillis();
        items.remove(key);
        items.put(key, new CacheItem(value, now));
        if (items.size() > maxItems) {
            // The expiry scan runs only when the limit is exceeded, and dropping expired entries
            // first spares live ones from eviction.
            removeExpired(now);
        }
        Iterator<String> it = items.keySet().iterator();
        // The iterator walks from oldest to newest: e.g. with maxItems 3 and live entries A, B, C,
        // D, only A is removed, and the key just put is last, so it stays.
        while (items.size() > maxItems && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    /**
     * Epoch milliseconds at which the key was put, or 0 when it is not cached.
     */
    public synchronized long getCacheTime(String key) {
        return ifCacheExist(key) ? items.get(key).cacheTime : 0L;
    }

    public synchronized void remove(String key) {
        items.remove(key);
    }

    public synchronized void clear() {
        items.clear();
    }
}
