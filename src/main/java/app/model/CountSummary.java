package app.model;

import java.util.List;

/**
 * Platform information: recommended contracts and the watch-list limits.
 */
public interface CountSummary {
    List<String> getMarketRecommand();
    int getMaxWatchList();
    int getMarketSubscription();
}
