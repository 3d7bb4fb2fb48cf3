package app.fx.api;

import app.model.CountSummary;

import java.util.List;

/**
 * Reply of GET /platform/guest-info: recommended contracts and the watch-list limits.
 */
public interface PlatformInfoRequestReply extends CountSummary {
    List<String> getMarketRecommand();

    int getMaxWatchList();

    int getMarketSubscription();
}
