/*
 * Strategy for wrapping a function. The default decorate returns it unchanged, while
 * RETRY_DECORATOR puts a Caffeine cache in front so repeated inputs reuse earlier results.
 */
package app.trade;

import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.function.Function;

public interface RetryPolicy {

    RetryPolicy RETRY_DECORATOR = new RetryPolicy() {
        @Override
        public <T, R> Function<T, R> decorate(Function<T, R> callable, CacheConfig config) {
            final Caffeine<Object, Object> builder = Caffeine.newBuilder();

            if (config.getExpireAfterWrite() != null) {
                builder.expireAfterWrite(config.getExpireAfterWrite());
            }

            final long size = config.getMaximumSize();
            // A size of zero or less leaves the cache without a size bound.
            if (size > 0) {
                builder.maximumSize(size);
            }

            // The returned function calls the cache's get, which runs callable only on a miss for
            // that key.
            return builder.<T, R>build(callable::apply)::get;
        }
    };

    default <T, R> Function<T, R> decorate(Function<T, R> callable, CacheConfig config) {
        return callable;
    }

}
