package app.client.trade;

import app.model.ClientUpdate;

import java.util.List;

import lombok.Value;

/**
 * Published on the update stream when working, executed or cancelled orders have changed.
 */
@Value
public class OrderUpdateEvent implements ClientUpdate {
    List<String> orderNos;
}
