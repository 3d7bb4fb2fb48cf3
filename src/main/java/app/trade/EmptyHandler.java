package app.trade;

import app.model.ItemResult;

/**
 * Reply to a successful cancelOrder; it carries nothing.
 */
public class EmptyHandler implements ItemResult {

}
