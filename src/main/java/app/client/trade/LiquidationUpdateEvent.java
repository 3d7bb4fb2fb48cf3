package app.client.trade;

import app.model.ClientUpdate;

/**
 * Published on the update stream when the closed-position history has changed.
 */
public class LiquidationUpdateEvent implements ClientUpdate {
}
