package net.lannevio.copymaster.data.common;

import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * The event loop of a guest price session: one daemon thread that runs its connection and price
 * events.
 */
public class PriceEventHandler extends NioEventLoopGroup {
    public PriceEventHandler() {
        super(1, new DefaultThreadFactory("guest-prices", true));
    }
}
