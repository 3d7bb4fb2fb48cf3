/*
 * Marker implementation with no state or behavior of its own.
 */
package app.trade;

import app.model.Marker;

public class PlaceholderImpl implements Marker {}
