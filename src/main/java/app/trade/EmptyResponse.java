/*
 * A Response with no fields or behaviour of its own.
 */
package app.trade;

import app.model.Response;

public class EmptyResponse implements Response {

}
