package app.fx.api;

import app.model.CountSummary;

/**
 * Reply of GET /platform/guest-info: recommended contracts and the watch-list limits.
 */
public interface PlatformInfoRequestReply extends CountSummary {
}
