package app.client.trade;

import app.model.Marker;

/**
 * Published on the update stream when a trade session has ended.
 */
public class LogoutEvent implements Marker {}
