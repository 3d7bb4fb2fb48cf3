package app.trade;

import app.model.Handler;

/**
 * Declares no members, so it has exactly the behaviour Handler itself provides.
 */
public class EmptyHandler implements Handler {

}
