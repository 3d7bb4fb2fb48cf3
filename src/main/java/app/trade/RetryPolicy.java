package app.trade;

import f.i.a.a.f.m3;

import java.util.function.Function;

public interface RetryPolicy {

    /**
     * Wraps the function in an m3-built cache. Expiry is set only when configured, and the size
     * limit only when it is above 0.
     */
    RetryPolicy RETRY_DECORATOR = new RetryPolicy() {
        @Override
        public <T, R> Function<T, R> decorate(Function<T, R> callable, CacheConfig config) {
            final m3 builder = m3.D();

            if (config.getExpireAfterWrite() != null) {
                builder.b(config.getExpireAfterWrite());
            }

            final long size = config.getMaximumSize();
            if (size > 0) {
                builder.a(size);
            }

            return builder.a(callable::apply)::get;
        }
    };

    /**
     * By default there is no wrapping: the function is returned unchanged.
     */
    default <T, R> Function<T, R> decorate(Function<T, R> callable, CacheConfig config) {
        return callable;
    }

}
