package app.client.trade;

import app.model.ClientUpdate;

/**
 * Published on the update stream when the account balance (10,1) has changed.
 */
public class AccountUpdateEvent implements ClientUpdate {
}
