/*
 * Holds connection settings for a client: a server host and port, a guest login secret, a
 * TrustManagerFactory, and a second host and port for platform settings. It also holds the Netty
 * event loop group and channel factory to use, a RetryPolicy stored as cacheProvider, and a shared
 * AtomicLong counter. All ten fields are final and are set through the nested builder. For four of
 * them the builder records whether a value was given, and build() substitutes a default for each
 * one that was not. equals and hashCode cover all ten fields, while toString masks the secret.
 */
package app.trade;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import javax.net.ssl.TrustManagerFactory;

public final class PriceClientConfig {
    private final String host;
    private final int port;
    private final String guestLoginSecret;
    private final TrustManagerFactory trustManagerFactory;
    private final String platformSettingHost;
    private final int platformSettingPort;

    /**
     * When the builder is never given an event loop group, this field holds the value from
     * defaultEventLoopGroup, which is null.
     */
    private final EventLoopGroup eventLoopGroup;
    /**
     * Each get() is expected to yield a channel; the default NioSocketChannel::new creates a new
     * NIO socket channel on every call.
     */
    private final Supplier<SocketChannel> channelFactory;
    /**
     * When none is given to the builder, this holds RetryPolicy.RETRY_DECORATOR.
     */
    private final RetryPolicy cacheProvider;
    /**
     * Shared by reference. Passing the same AtomicLong to several builders lets those configs
     * share one count, while the default gives each built config its own counter starting at 0.
     */
    private final AtomicLong numberOfPrice;

    PriceClientConfig(String host, int port, String guestLoginSecret, TrustManagerFactory trustManagerFactory, String platformSettingHost, int platformSettingPort, EventLoopGroup eventLoopGroup, Supplier<SocketChannel> channelFactory, RetryPolicy cacheProvider, AtomicLong numberOfPrice) {
        this.host = host;
        this.port = port;
        this.guestLoginSecret = guestLoginSecret;
        this.trustManagerFactory = trustManagerFactory;
        this.platformSettingHost = platformSettingHost;
        this.platformSettingPort = platformSettingPort;
        this.eventLoopGroup = eventLoopGroup;
        this.channelFactory = channelFactory;
        this.cacheProvider = cacheProvider;
        this.numberOfPrice = numberOfPrice;
    }

    /**
     * These default factories are called only from build(), and only for fields whose builder
     * method was never called.
     */
    private static RetryPolicy defaultCacheProvider() {
        return RetryPolicy.RETRY_DECORATOR;
    }

    private static EventLoopGroup defaultEventLoopGroup() {
        return null;
    }

    private static Supplier<SocketChannel> defaultChannelFactory() {
        return NioSocketChannel::new;
    }

    private static AtomicLong defaultNumberOfPrice() {
        // A new counter is created on each call. Two configs built without numberOfPrice therefore
        // hold different AtomicLongs, and because AtomicLong compares by identity they are never
        // equal to each other.
        return new AtomicLong(0);
    }

    public static PriceClientConfigBuilder builder() {
        return new PriceClientConfigBuilder();
    }

    public RetryPolicy getCacheProvider() {
        return cacheProvider;
    }

    public Supplier<SocketChannel> getChannelFactory() {
        return channelFactory;
    }

    public EventLoopGroup getEventLoopGroup() {
        return eventLoopGroup;
    }

    public String getGuestLoginSecret() {
        return guestLoginSecret;
    }

    public String getHost() {
        return host;
    }

    public AtomicLong getNumberOfPrice() {
        return numberOfPrice;
    }

    @Override
    public boolean equals(final Object o) {
        // No canEqual hook is needed because the class is final.
        if (o == this) return true;
        if (!(o instanceof PriceClientConfig)) return false;
        final PriceClientConfig other = (PriceClientConfig) o;
        // Ports compare as plain ints. Every reference field, including the counter and factories,
        // is then compared with its own equals, which is identity for AtomicLong.
        if (this.getPort() != other.getPort()) return false;
        if (this.getPlatformSettingPort() != other.getPlatformSettingPort()) return false;
        final Object this$host = this.getHost();
        final Object other$host = other.getHost();
        if (this$host == null ? other$host != null : !this$host.equals(other$host)) return false;
        final Object this$guestLoginSecret = this.getGuestLoginSecret();
        final Object other$guestLoginSecret = other.getGuestLoginSecret();
        if (this$guestLoginSecret == null ? other$guestLoginSecret != null : !this$guestLoginSecret.equals(other$guestLoginSecret))
            return false;
        final Object this$trustManagerFactory = this.getTrustManagerFactory();
        final Object other$trustManagerFactory = other.getTrustManagerFactory();
        if (this$trustManagerFactory == null ? other$trustManagerFactory != null : !this$trustManagerFactory.equals(other$trustManagerFactory))
            return false;
        final Object this$platformSettingHost = this.getPlatformSettingHost();
        final Object other$platformSettingHost = other.getPlatformSettingHost();
        if (this$platformSettingHost == null ? other$platformSettingHost != null : !this$platformSettingHost.equals(other$platformSettingHost))
            return false;
        final Object this$eventLoopGroup = this.getEventLoopGroup();
        final Object other$eventLoopGroup = other.getEventLoopGroup();
        if (this$eventLoopGroup == null ? other$eventLoopGroup != null : !this$eventLoopGroup.equals(other$eventLoopGroup))
            return false;
        final Object this$channelFactory = this.getChannelFactory();
        final Object other$channelFactory = other.getChannelFactory();
        if (this$channelFactory == null ? other$channelFactory != null : !this$channelFactory.equals(other$channelFactory))
            return false;
        final Object this$cacheProvider = this.getCacheProvider();
        final Object other$cacheProvider = other.getCacheProvider();
        if (this$cacheProvider == null ? other$cacheProvider != null : !this$cacheProvider.equals(other$cacheProvider))
            return false;
        final Object this$numberOfPrice = this.getNumberOfPrice();
        final Object other$numberOfPrice = other.getNumberOfPrice();
        if (this$numberOfPrice == null ? other$numberOfPrice != null : !this$numberOfPrice.equals(other$numberOfPrice))
            return false;
        return true;
    }

    public String getPlatformSettingHost() {
        return platformSettingHost;
    }

    public int getPlatformSettingPort() {
        return platformSettingPort;
    }

    @Override
    public int hashCode() {
        // Uses the same 59-multiplier scheme, with 43 for null. The AtomicLong contributes its
        // identity hash, so incrementing the counter changes neither hashCode nor equals. With
        // both ports 0, the first two steps give (1 * 59 + 0) * 59 + 0 = 3481.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getPort();
        result = result * PRIME + this.getPlatformSettingPort();
        final Object $host = this.getHost();
        result = result * PRIME + ($host == null ? 43 : $host.hashCode());
        final Object $guestLoginSecret = this.getGuestLoginSecret();
        result = result * PRIME + ($guestLoginSecret == null ? 43 : $guestLoginSecret.hashCode());
        final Object $trustManagerFactory = this.getTrustManagerFactory();
        result = result * PRIME + ($trustManagerFactory == null ? 43 : $trustManagerFactory.hashCode());
        final Object $platformSettingHost = this.getPlatformSettingHost();
        result = result * PRIME + ($platformSettingHost == null ? 43 : $platformSettingHost.hashCode());
        final Object $eventLoopGroup = this.getEventLoopGroup();
        result = result * PRIME + ($eventLoopGroup == null ? 43 : $eventLoopGroup.hashCode());
        final Object $channelFactory = this.getChannelFactory();
        result = result * PRIME + ($channelFactory == null ? 43 : $channelFactory.hashCode());
        final Object $cacheProvider = this.getCacheProvider();
        result = result * PRIME + ($cacheProvider == null ? 43 : $cacheProvider.hashCode());
        final Object $numberOfPrice = this.getNumberOfPrice();
        result = result * PRIME + ($numberOfPrice == null ? 43 : $numberOfPrice.hashCode());
        return result;
    }

    public int getPort() {
        return port;
    }

    public TrustManagerFactory getTrustManagerFactory() {
        return trustManagerFactory;
    }

    @Override
    public String toString() {
        // A non-null secret prints as four asterisks and an absent one as null, so the secret text
        // never reaches this output. Every other field prints through its own toString.
        return "PriceClientConfig(host=" + this.getHost() + ", port=" + this.getPort() + ", guestLoginSecret=" + (this.getGuestLoginSecret() == null ? null : "****") + ", trustManagerFactory=" + this.getTrustManagerFactory() + ", platformSettingHost=" + this.getPlatformSettingHost() + ", platformSettingPort=" + this.getPlatformSettingPort() + ", eventLoopGroup=" + this.getEventLoopGroup() + ", channelFactory=" + this.getChannelFactory() + ", cacheProvider=" + this.getCacheProvider() + ", numberOfPrice=" + this.getNumberOfPrice() + ")";
    }

    public static class PriceClientConfigBuilder {
        private String host;
        private int port;
        private String guestLoginSecret;
        private TrustManagerFactory trustManagerFactory;
        private String platformSettingHost;
        private int platformSettingPort;
        /**
         * Each flag separates "never called" from "called with null". For example,
         * eventLoopGroup(null) sets the flag, so build() keeps null instead of the default, and
         * channelFactory(null) likewise yields a null factory rather than NioSocketChannel::new.
         */
        private boolean eventLoopGroupSet;
        private EventLoopGroup eventLoopGroup;
        private boolean channelFactorySet;
        private Supplier<SocketChannel> channelFactory;
        private boolean cacheProviderSet;
        private RetryPolicy cacheProvider;
        private boolean numberOfPriceSet;
        private AtomicLong numberOfPrice;

        PriceClientConfigBuilder() {
        }

        /**
         * The default is chosen by the flag, not by the stored value, so an explicit null
         * survives. Host, ports, secret and trust manager have no defaults: if unset, host is null
         * and the ports are 0.
         */
        public PriceClientConfig build() {
            EventLoopGroup eventLoopGroup = this.eventLoopGroup;
            if (!this.eventLoopGroupSet) eventLoopGroup = PriceClientConfig.defaultEventLoopGroup();
            Supplier<SocketChannel> channelFactory = this.channelFactory;
            if (!this.channelFactorySet) channelFactory = PriceClientConfig.defaultChannelFactory();
            RetryPolicy cacheProvider = this.cacheProvider;
            if (!this.cacheProviderSet) cacheProvider = PriceClientConfig.defaultCacheProvider();
            AtomicLong numberOfPrice = this.numberOfPrice;
            if (!this.numberOfPriceSet) numberOfPrice = PriceClientConfig.defaultNumberOfPrice();
            return new PriceClientConfig(host, port, guestLoginSecret, trustManagerFactory, platformSettingHost, platformSettingPort, eventLoopGroup, channelFactory, cacheProvider, numberOfPrice);
        }

        public PriceClientConfigBuilder host(String host) {
            this.host = host;
            return this;
        }

        public PriceClientConfigBuilder port(int port) {
            this.port = port;
            return this;
        }

        public PriceClientConfigBuilder platformSettingHost(String platformSettingHost) {
            this.platformSettingHost = platformSettingHost;
            return this;
        }

        public PriceClientConfigBuilder guestLoginSecret(String guestLoginSecret) {
            this.guestLoginSecret = guestLoginSecret;
            return this;
        }

        public PriceClientConfigBuilder cacheProvider(RetryPolicy cacheProvider) {
            this.cacheProvider = cacheProvider;
            cacheProviderSet = true;
            return this;
        }

        public PriceClientConfigBuilder platformSettingPort(int platformSettingPort) {
            this.platformSettingPort = platformSettingPort;
            return this;
        }

        public PriceClientConfigBuilder channelFactory(Supplier<SocketChannel> channelFactory) {
            this.channelFactory = channelFactory;
            channelFactorySet = true;
            return this;
        }

        public PriceClientConfigBuilder eventLoopGroup(EventLoopGroup eventLoopGroup) {
            this.eventLoopGroup = eventLoopGroup;
            eventLoopGroupSet = true;
            return this;
        }

        public PriceClientConfigBuilder numberOfPrice(AtomicLong numberOfPrice) {
            this.numberOfPrice = numberOfPrice;
            numberOfPriceSet = true;
            return this;
        }

        public PriceClientConfigBuilder trustManagerFactory(TrustManagerFactory trustManagerFactory) {
            this.trustManagerFactory = trustManagerFactory;
            return this;
        }

        @Override
        public String toString() {
            // The secret is masked here as well. The four defaulted fields carry a $value suffix
            // in their labels and show the collected value, which is null until set, not the
            // default that build() would use.
            return "PriceClientConfig.PriceClientConfigBuilder(host=" + this.host + ", port=" + this.port + ", guestLoginSecret=" + (this.guestLoginSecret == null ? null : "****") + ", trustManagerFactory=" + this.trustManagerFactory + ", platformSettingHost=" + this.platformSettingHost + ", platformSettingPort=" + this.platformSettingPort + ", eventLoopGroup$value=" + this.eventLoopGroup + ", channelFactory$value=" + this.channelFactory + ", cacheProvider$value=" + this.cacheProvider + ", numberOfPrice$value=" + this.numberOfPrice + ")";
        }
    }
}
