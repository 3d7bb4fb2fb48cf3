/*
 * Holds an immutable pair of cache settings, a write expiry and a maximum entry count. Instances
 * are built through the nested builder or copied back into one with toBuilder. The builder records
 * whether a size was given, so build puts in the default of 1 only when none was; the expiry stays
 * null unless it is set. Equality and hashing cover both fields.
 */
package app.trade;

import java.time.Duration;

public final class CacheConfig {

    private final Duration expireAfterWrite;
    private final int maximumSize;

    /**
     * Package-private, so code outside the package gets instances only through the builder.
     */
    CacheConfig(Duration expireAfterWrite, int maximumSize) {
        this.expireAfterWrite = expireAfterWrite;
        this.maximumSize = maximumSize;
    }

    public static CacheConfigBuilder builder() {
        return new CacheConfigBuilder();
    }

    public Duration getExpireAfterWrite() {
        return this.expireAfterWrite;
    }

    public int getMaximumSize() {
        return this.maximumSize;
    }

    /**
     * Size that build uses when setMaximumSize was never called.
     */
    private static int defaultMaximumSize() {
        return 1;
    }

    public CacheConfigBuilder toBuilder() {
        // Copies both fields through the setters, which also sets the size flag, so a rebuilt
        // config keeps this size even when it equals the default.
        return (new CacheConfigBuilder()).setExpireAfterWrite(this.expireAfterWrite).setMaximumSize(this.maximumSize);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof CacheConfig)) {
            return false;
        } else {
            CacheConfig other = (CacheConfig)o;
            if (this.getMaximumSize() != other.getMaximumSize()) {
                return false;
            } else {
                Object this$expireAfterWrite = this.getExpireAfterWrite();
                Object other$expireAfterWrite = other.getExpireAfterWrite();
                if (this$expireAfterWrite == null) {
                    if (other$expireAfterWrite != null) {
                        return false;
                    }
                } else if (!this$expireAfterWrite.equals(other$expireAfterWrite)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Combines the fields with multiplier 59 and uses 43 for a null expiry; size 1 with no expiry
     * gives (1*59+1)*59+43 = 3583.
     */
    public int hashCode() {
        int result = 1;
        result = result * 59 + this.getMaximumSize();
        Object $expireAfterWrite = this.getExpireAfterWrite();
        result = result * 59 + ($expireAfterWrite == null ? 43 : $expireAfterWrite.hashCode());
        return result;
    }

    public String toString() {
        return "CacheConfig(expireAfterWrite=" + this.getExpireAfterWrite() + ", maximumSize=" + this.getMaximumSize() + ")";
    }

    public static class CacheConfigBuilder {
        private Duration expireAfterWrite;
        /**
         * Separates an explicit size, including 0, from an unset one; only the unset case falls
         * back to 1.
         */
        private boolean maximumSizeSet;
        private int maximumSize;

        CacheConfigBuilder() {
        }

        public CacheConfig build() {
            int maximumSize$value = this.maximumSize;
            if (!this.maximumSizeSet) {
                maximumSize$value = CacheConfig.defaultMaximumSize();
            }

            return new CacheConfig(this.expireAfterWrite, maximumSize$value);
        }

        public String toString() {
            return "CacheConfig.CacheConfigBuilder(expireAfterWrite=" + this.expireAfterWrite + ", maximumSize$value=" + this.maximumSize + ")";
        }

        public CacheConfigBuilder setExpireAfterWrite(Duration expireAfterWrite) {
            this.expireAfterWrite = expireAfterWrite;
            return this;
        }

        public CacheConfigBuilder setMaximumSize(int maximumSize) {
            this.maximumSize = maximumSize;
            this.maximumSizeSet = true;
            return this;
        }
    }
}
