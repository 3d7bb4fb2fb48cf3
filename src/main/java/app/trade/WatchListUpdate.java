package app.trade;

import app.model.ClientUpdate;

import lombok.Builder;

/**
 * Published on the update stream when the watch list or its settings have changed.
 */
@Builder
public class WatchListUpdate implements ClientUpdate {
}
