/*
 * Empty class whose only role is to implement the MarkerA interface.
 */
package app.trade;

import app.model.MarkerA;

public class DefaultListener implements MarkerA {
}
