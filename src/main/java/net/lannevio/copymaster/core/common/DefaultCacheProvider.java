/*
 * Wraps a mapper in a cache keyed by its argument: a stored result younger than the time to live
 * is returned, otherwise the mapper runs and its result is stored with the call's start time.
 */
package net.lannevio.copymaster.core.common;

import app.trade.CacheConfig;
import app.trade.RetryPolicy;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Memoizes the trading client's mappers: the last maximumSize results, each kept until
 * expireAfterWrite has passed since it was computed.
 */
public class DefaultCacheProvider implements RetryPolicy {

    @Override
    public <T, R> Function<T, R> decorate(Function<T, R> callable, CacheConfig config) {
        // A maximum size of 0 or less still keeps one entry.
        final int size = Math.max(config.getMaximumSize(), 1);
        // Without expireAfterWrite, entries never expire.
        final long ttl = config.getExpireAfterWrite() == null ? Long.MAX_VALUE : config.getExpireAfterWrite().toNanos();
        // Access order moves an entry last on each get, so the least recently read entry is
        // evicted first.
        final Map<T, Object[]> cache = new LinkedHashMap<T, Object[]>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<T, Object[]> eldest) {
                return size() > size;
            }
        };
        return key -> {
            long now = System.nanoTime();
            synchronized (cache) {
                Object[] entry = cache.get(key);
                if (entry != null && now - (Long) entry[1] < ttl) {
                    return (R) entry[0];
                }
            }
            R value = callable.apply(key);
            synchronized (cache) {
                cache.put(key, new Object[]{value, now});
            }
            return value;
        };
    }
}
