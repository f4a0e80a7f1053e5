/*
 * Bounded map in access order: each get or put moves the key to the newest end, and a put that
 * makes the size exceed maxSize drops the oldest entry; e.g. with maxSize 2, put a, put b, get a,
 * put c drops b.
 */
package ctrip.android.schedule.util;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A small cache that keeps the most recently used entries: at most maxSize, the least recently
 * used one dropped first.
 */
public class CacheLRU<K, V> {
    private final LinkedHashMap<K, V> map;

    public CacheLRU(int initialCapacity, final int maxSize) {
        map = new LinkedHashMap<K, V>(initialCapacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    /**
     * Synchronized even though it only reads, because a get reorders the access-ordered map.
     */
    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized Set<K> keySet() {
        // A copy, oldest first, so callers can walk it without the lock while the cache keeps
        // changing.
        return new LinkedHashSet<K>(map.keySet());
    }
}
