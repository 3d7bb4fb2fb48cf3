package app.client.trade;

import app.model.MarkerA;

/**
 * Published on the update stream when a trade session is up.
 */
public class LoginEvent implements MarkerA {

}
